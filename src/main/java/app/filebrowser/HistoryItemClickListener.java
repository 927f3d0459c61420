/*
 * Opens the database of a history entry when its row is tapped. If the file is both accessible and
 * writable it is opened in place. Otherwise a temp folder is prepared and
 * SqliteMasterHelper.fixDatabasePermissions gets the original and temp paths, plus the owner and
 * SE context read from the app's myfile, before the temp path is opened. The fragment's
 * remotePath, backupPath and tempDbPath are set to show which route was taken.
 * SuperExploperActivity.pendingSession holds the DatabaseManager, or null after a failure.
 */
package app.filebrowser;

import android.view.View;
import android.widget.Toast;

import com.quarelia.filex.SuperExploperActivity;

import db.Logger;

import java.io.File;
import java.util.Objects;

public final class HistoryItemClickListener implements View.OnClickListener {
    public final HistoryAdapter adapter;

    public HistoryItemClickListener(HistoryAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public final void onClick(View view) {

        // HistoryAdapter.onBindViewHolder set this tag to the row position, and it must still
        // index MainActivity.history.
        int tag = (Integer) view.getTag();
        HistoryFragment fragment = this.adapter.fragment;

        Objects.requireNonNull(fragment.historyAdapter);
        String path = MainActivity.history.get(tag).toString();
        // A fresh session is made before either route; the direct route opens it, and the temp
        // route closes and replaces it.
        SuperExploperActivity.pendingSession = new DatabaseManager(fragment.getActivity().getApplicationContext());
        boolean turnOffWal = SqliteMasterHelper.isFcEnabled(fragment.getActivity());
        boolean dontCloseTerminal = SqliteMasterHelper.isRtEnabled(fragment.getActivity());
        boolean canOpenDirectly = true;
        // The root path "/" skips the access check and counts as accessible.
        boolean accessible = path.equals("/") || SqliteMasterHelper.canAccessFile(path, fragment.getActivity());
        boolean writable = new File(path).canWrite();
        // This reduces to accessible && writable, so the temp route runs when either test fails; a
        // readable file without write permission gives accessible true and writable false, and
        // goes to the copy branch.
        canOpenDirectly = !accessible || !writable ? false : canOpenDirectly;
        if (!canOpenDirectly || !writable) {

            // no direct write access: copy the database to a temp folder and open the copy
            Logger.log("hist (no perm): " + path);
            String fpath = path; // db path
            String fdbfilename = (new File(fpath)).getName();
            fragment.remotePath = fpath; // remember original db path

            SqliteMasterHelper.getTempDatabaseDir(fragment.getActivity());
            fpath = SqliteMasterHelper.getTempDatabaseDir(fragment.getActivity());
            // The name is appended without a separator, so the temp dir string must end with one
            // for normalfile to be a subfolder; for example "/t/" becomes "/t/normalfile".
            fpath += "normalfile";
            fragment.backupPath = fpath; // remember temp folder

            // create temp folder
            File newfolder = new File(fpath);
            // An existing folder is reused; if mkdirs fails a toast is shown and the handler stops
            // before any copy.
            if (newfolder.exists() == false) {
                if (newfolder.mkdirs() == false) {
                    Toast.makeText(fragment.getActivity(), "Error writing temp file: " + fpath , Toast.LENGTH_LONG).show(); return;
                }
            }

            // temp db path: [temp folder] + "/" + db file name
            fpath += "/";
            fpath += fdbfilename;
            // For the folder /t/normalfile and a database named notes.db this is
            // /t/normalfile/notes.db.
            fragment.tempDbPath = fpath; // remember temp db path

            // read myfile listing (owner/group) and se context
            String fileVariableInit = "";
            String myExtractedLsResult = "";
            String ownerGroup = "";
            String mySeCtx = "";
            String myFile = fragment.getActivity().getApplicationInfo().dataDir + "/" + "myfile";
            // When myfile is absent, ownerGroup stays empty and is passed on empty; its SE context
            // is still read below.
            if (new java.io.File(myFile).exists()) {
                myFile = fragment.getActivity().getApplicationInfo().dataDir + "/" + "myfile";
                myExtractedLsResult = RootUtils.getLsOutput(fragment.getActivity(), myFile);
                if (myExtractedLsResult != null) {
                    fileVariableInit = "tempcopyAndOpenh() hist 1: " + myExtractedLsResult;
                    Logger.log(fileVariableInit);
                }
                // save db owner:
                ownerGroup = RootUtils.getOwnerGroup(myExtractedLsResult);
                if (ownerGroup != null) {
                    fileVariableInit = "tempcopyAndOpehn() hist  2: " + ownerGroup;
                    Logger.log(fileVariableInit);
                }
            }
            // save myfile se context;

            String destName = fragment.getActivity().getApplicationInfo().dataDir + "/" + "myfile";
            mySeCtx = RootUtils.getSeContext(fragment.getActivity(), destName);
            fileVariableInit = "tempcopyAndOpenh() hist  2: mySeCtx=" + mySeCtx;
            Logger.log(fileVariableInit);
            // An empty result means success; any other result ends the handler at the return below
            // without opening anything.
            String retVal = SqliteMasterHelper.fixDatabasePermissions(fragment.remotePath, fragment.tempDbPath, ownerGroup, fragment.getActivity(), mySeCtx);
            if (retVal.equals("") == true ) { // no error fixing permission
                // stat
                String stat = RootUtils.getLsOutput(fragment.getActivity(), fragment.tempDbPath);
                if (stat != null) {
                    Logger.log("hist storage list 0:@@\n" + stat + "\n@@");
                }
                Logger.log("hist storage tempcopyAndOpenh() 5_0: " + path);
                if (SuperExploperActivity.pendingSession != null) {
                    // Closes the session made at the top before replacing it, so pendingSession
                    // holds only one DatabaseManager.
                    SuperExploperActivity.pendingSession.close2();
                }
                SuperExploperActivity.pendingSession = new DatabaseManager(fragment.getActivity());
                boolean tempTurnOffWal = SqliteMasterHelper.isFcEnabled(fragment.getActivity());
                boolean tempDontCloseTerminal = SqliteMasterHelper.isRtEnabled(fragment.getActivity());
                SuperExploperActivity.pendingSession.openDatabase(fragment.tempDbPath, tempTurnOffWal, tempDontCloseTerminal);

                // A non-empty errorMessage means the open failed: the message is shown, the temp
                // file's listing is logged for diagnosis, and the session is dropped.
                if (SuperExploperActivity.pendingSession.errorMessage.equals("") == false) {
                    Logger.log("tempcopyAndOpenh() 5: " + SuperExploperActivity.pendingSession.errorMessage + "Click on option Settings from top right menu for advanced configuration/troubleshooting.");
                    Toast.makeText(fragment.getActivity(), SuperExploperActivity.pendingSession.errorMessage + "Click on option Settings from top right menu for advanced configuration/troubleshooting.", Toast.LENGTH_LONG).show();
                    Logger.log("tempcopyAndOpenh() 6: more on the error>>");
                    stat = RootUtils.getLsOutput(fragment.getActivity(), fragment.tempDbPath);
                    if (stat != null) {
                        Logger.log("tempcopyAndOpenh() 6 1: " + stat);
                    }
                    Logger.log("<<tempcopyAndOpenh() 6: more on the error");
                    SuperExploperActivity.pendingSession = null;
                } else {
                    fragment.openDatabase(fragment.tempDbPath);
                }

            }

            return;
        }

        // Empty values mark this session as opened in place.
        fragment.remotePath = ""; // nothing to copy back to the original path
        fragment.backupPath = ""; // no temp folder to clean up

        // Success needs both a non-null return and an empty errorMessage; anything else falls
        // through to the error toast.
        if (SuperExploperActivity.pendingSession.openDatabase(path, turnOffWal, dontCloseTerminal) != null) {
            String errorMessage = SuperExploperActivity.pendingSession.errorMessage;
            if (errorMessage != null && errorMessage.equals("")) {
                fragment.openDatabase(path);
                return;
            }
        }

        // Fills in a message so the toast is never empty.
        if (SuperExploperActivity.pendingSession.errorMessage == null || SuperExploperActivity.pendingSession.errorMessage.equals("")) {

            SuperExploperActivity.pendingSession.errorMessage = "unknown error while opening database " + path;
        }

        Toast.makeText(fragment.getActivity().getApplicationContext(), SuperExploperActivity.pendingSession.errorMessage, Toast.LENGTH_LONG).show();
        SuperExploperActivity.pendingSession = null;
    }

}
