/*
 * Handles a tap on a file-list row. It finds the row's name and path, then takes one of three
 * routes: directories are shown in the storage fragment, a failed root lookup shows a notice
 * dialog, and files are opened. A file the app cannot access or write is first copied to a
 * temporary folder and its permissions are fixed; the copy is then opened, and the original path
 * is kept in pendingChangesPath. A directly writable file is opened in place. Database files open
 * through a new DatabaseManager stored in SuperExploperActivity.pendingSession, which stays set
 * only when the open succeeds.
 */
package app.filebrowser;

import android.app.AlertDialog;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.quarelia.filex.R;
import com.quarelia.filex.SuperExploperActivity;

import db.Logger;

import java.io.File;

public final class RowOpenClickListener implements View.OnClickListener {
    public final FileListAdapter storage;

    public RowOpenClickListener(FileListAdapter btnOpen) {
        this.storage = btnOpen;
    }

    @Override
    public void onClick(View v) {
        // The row view's tag must be an Integer position. It is matched against each item's
        // position field, not the list index, so the name stays empty when no item matches.
        final int pos = (Integer) v.getTag();
        final StorageFragment storageFrag = storage.host;
        final FileListAdapter adapter = storageFrag.adapter;
        String baseName = "";
        for (int i = 0; i < adapter.files.size(); i++) {
            if (pos == adapter.files.get(i).position) {
                baseName = adapter.files.get(i).name;
                break;
            }
        }
        final String path = adapter.pathAt(pos);
        StringBuffer sbuff = new StringBuffer("");
        // The root path counts as accessible without asking the helper; for any other path
        // canAccessFile decides.
        boolean accessible = path.equals("/")
                || SqliteMasterHelper.canAccessFile(path, storageFrag.getActivity());
        // Without direct access, the directory test goes through RootUtils, which may write an
        // error text into sbuff. An accessible path is tested with File.isDirectory. A non-empty
        // sbuff together with a non-directory result leads to the notice dialog below.
        final boolean isdirectory = !SqliteMasterHelper.canAccessFile(path, adapter.activity)
                ? RootUtils.hasParentDirectoryEntry(adapter.activity, path, sbuff)
                : new File(path).isDirectory();
        if (isdirectory) {
            final EditText edtStorageTopSearchFilter = (EditText) storageFrag.getView()
                    .findViewById(R.id
                            .edtStorageTopSearchFilter1);
            // suppressSearch is raised before the filter is cleared, so it is already true when
            // the text change is handled. An empty filter is left alone and the flag untouched.
            if(!edtStorageTopSearchFilter.getText().toString().equals("")) {
                storageFrag.suppressSearch = true;
                edtStorageTopSearchFilter.setText("");
            }
            storageFrag.showPath(path);
        } else if (!sbuff.toString().equals("")) {
            AlertDialog.Builder builder = new AlertDialog.Builder(
                    storageFrag.getActivity());
            builder.setTitle("Notice");
            builder.setMessage("Error encountered, may be permission "
                    + "issue or device is not rooted. Click on option "
                    + "Settings from top right menu for advanced "
                    + "configuration/troubleshooting.");
            builder.setPositiveButton("Go to Main",
                    new RootPathClickListener(storageFrag));
            builder.setNegativeButton("Stay here",
                    new CancelClickListener());
            AlertDialog alert = builder.create();
            alert.show();
        } else {
            File file = new File(path);
            boolean writable = file.canWrite();
            // A file that is unreadable or read-only takes the copy route. Only a path that is
            // both accessible and writable is opened in place.
            if (!accessible || !writable) {
                // no direct access: copy the file to a temp location first
                final String tempPath =
                        SqliteMasterHelper.getTempDatabaseDir(storageFrag
                                .getActivity());
                Logger.t("TabStorage(no perm): " + path);
                // A false result stops a database file here, but text-like files go on anyway. The
                // extension test uses a case-sensitive endsWith, so a name such as DATA.CSV counts
                // as a database.
                boolean ok = RootUtils.copySqliteDbFile(baseName,
                        path, tempPath, storageFrag.getActivity());
                if (ok
                        || baseName.endsWith(".xml")
                        || baseName.endsWith(".prop")
                        || baseName.endsWith(".txt")
                        || baseName.endsWith(".csv")) {
                    // pendingChangesPath keeps the original location, while backupPath and
                    // configPath name the temporary copy.
                    storageFrag.pendingChangesPath = path;
                    SqliteMasterHelper.getTempDatabaseDir(storageFrag.getActivity());
                    // The folder name is appended directly to the temp directory string, with no
                    // separator added.
                    storageFrag.backupPath =
                            SqliteMasterHelper.getTempDatabaseDir(storageFrag
                                    .getActivity())
                                    + "normalfile";
                    File backupFile = new File(storageFrag
                            .backupPath);
                    // exists is checked first because mkdirs returns false for a folder that is
                    // already there.
                    if (backupFile.exists()
                            || backupFile.mkdirs()) {
                        // configPath is the copy inside that folder, stored under the row's base
                        // name.
                        storageFrag.configPath = storageFrag.backupPath + "/" + baseName;
                        String home = storageFrag
                                .getActivity()
                                .getApplicationInfo().dataDir;
                        String myfile = home + "/" + "myfile";
                        String cmdGetOwnerGroup = "";
                        // Owner and group are parsed from the listing of a file named myfile in
                        // the app's data directory. Without that file the string stays empty.
                        if (new File(myfile).exists()) {
                            String s = RootUtils.getLsOutput(storageFrag
                                    .getActivity(), home + "/" + "myfile");
                            if (s != null) {
                                Logger.t("tempcopyAndOpen() 1: "
                                        + s);
                            }
                            cmdGetOwnerGroup = RootUtils.getOwnerGroup(s);
                            if (cmdGetOwnerGroup != null) {
                                Logger.t("tempcopyAndOpen() 2: "
                                        + cmdGetOwnerGroup);
                            }
                        }
                        // Unlike the owner lookup, the context lookup runs whether or not myfile
                        // exists. Both values go to fixDatabasePermissions along with the original
                        // and copy paths.
                        String mySeCtx = RootUtils.getSeContext(storageFrag
                                .getActivity(), myfile);
                        Logger.t("tempcopyAndOpen() 2: mySeCtx=" + mySeCtx);

                        String ret12 = SqliteMasterHelper.fixDatabasePermissions(storageFrag.pendingChangesPath,
                                storageFrag.configPath, cmdGetOwnerGroup, storageFrag.getActivity(), mySeCtx);
                        // An empty return means success; any other text ends the click with
                        // nothing shown.
                        if (ret12.equals("")) {
                            String s1 = RootUtils.getLsOutput(storageFrag
                                    .getActivity(), storageFrag.configPath);

                            if (s1 != null) {
                                Logger.t("storage list 0:@@\n" + s1 + "\n@@");
                            }

                            Logger.t("storage tempcopyAndOpen () 5_0: " + path);
                            // Text-like files stop after the permission step; only other
                            // extensions are opened as a database here.
                            if (!baseName.endsWith(".xml")
                                    && !baseName.endsWith(".prop")
                                    && !baseName.endsWith(".txt")
                                    && !baseName.endsWith(".csv")) {
                                // A previous pending session is closed before it is replaced.
                                if (SuperExploperActivity.pendingSession != null) {
                                    SuperExploperActivity.pendingSession.close2();
                                }
                                SuperExploperActivity.pendingSession = new DatabaseManager(storageFrag
                                        .getActivity());
                                boolean isFCEnabled = SqliteMasterHelper.isFcEnabled(storageFrag
                                        .getActivity());
                                boolean isRT = SqliteMasterHelper.isRtEnabled(storageFrag
                                        .getActivity());

                                // The copy at configPath is opened, with the two helper settings
                                // as flags. An empty errorMessage means the open worked.
                                SuperExploperActivity.pendingSession.openDatabase(storageFrag.configPath, isFCEnabled, isRT);
                                if (SuperExploperActivity.pendingSession.errorMessage
                                        .equals("")) {
                                    // History records the original path, while the display is
                                    // opened on the copy.
                                    storageFrag.addToHistory(storageFrag.pendingChangesPath);
                                    StorageFragment.openDatabaseDisplay(storageFrag
                                            .getActivity(), storageFrag.configPath);
                                } else {
                                    Logger.t("tempcopyAndOpen() 5: "
                                            + SuperExploperActivity.pendingSession.errorMessage
                                            + "Click on option Settings from top right menu for advanced configuration/troubleshooting.");
                                    // On failure the message is shown and a listing of the copy is
                                    // logged for diagnosis. pendingSession is then reset to null.
                                    Toast.makeText(
                                            storageFrag
                                                    .getActivity(),
                                            SuperExploperActivity.pendingSession.errorMessage
                                                    + "Click on option Settings from top right menu for advanced configuration/troubleshooting.",
                                            Toast.LENGTH_LONG).show();
                                    Logger.t("tempcopyAndOpen() 6: more on the error>>");
                                    String s2 = RootUtils.getLsOutput(
                                            storageFrag
                                                    .getActivity(),
                                            storageFrag.configPath);
                                    if (s2 != null) {
                                        Logger.t("tempcopyAndOpen() 6 1: "
                                                + s2);
                                    }
                                    Logger.t("<<tempcopyAndOpen() 6: more on the error");

                                    SuperExploperActivity.pendingSession = null;
                                }
                            }
                        }
                    } else {
                        Toast.makeText(storageFrag.getActivity(),
                                "Error writing temp file: "
                                        + storageFrag
                                        .backupPath,
                                Toast.LENGTH_LONG).show();
                    }
                } else {
                    // Reached when the copy failed and the name has none of the four text
                    // extensions.
                    Toast.makeText(
                            storageFrag
                                    .getActivity().getApplicationContext(),
                            path
                                    + " is not a sqlite database/xml/txt/conf/csv"
                                    + " file. Open failed.",
                            Toast.LENGTH_LONG).show();
                }
            } else {
                // Empty strings mark that no temporary copy is in use for this file.
                storageFrag.pendingChangesPath = "";
                storageFrag.backupPath = "";
                Logger.t("TabStorage(has perm): opening " + path);
                if (!baseName.endsWith(".xml")
                        && !baseName.endsWith(".prop")
                        && !baseName.endsWith(".txt")
                        && !baseName.endsWith(".csv")) {
                    // This route builds the manager from the application context.
                    SuperExploperActivity.pendingSession = new DatabaseManager(storageFrag
                            .getActivity().getApplicationContext());
                    boolean isFCEnabled = SqliteMasterHelper.isFcEnabled(storageFrag
                            .getActivity());
                    boolean isRT = SqliteMasterHelper.isRtEnabled(storageFrag
                            .getActivity());
                    // Success needs both a non-null return and an errorMessage that is exactly
                    // empty; a null message counts as failure.
                    if (SuperExploperActivity.pendingSession.openDatabase(path, isFCEnabled, isRT) != null) {
                        String error = SuperExploperActivity.pendingSession.errorMessage;
                        if (error != null && error.equals("")) {
                            storageFrag.addToHistory(path);
                            StorageFragment.openDatabaseDisplay(storageFrag.getActivity(), path);
                            return;
                        }
                    }
                    String error = SuperExploperActivity.pendingSession.errorMessage;
                    // Every failure gets a non-empty message. For example, a null return with an
                    // empty message becomes "unknown error while opening database" followed by the
                    // path.
                    if (error == null || error.equals("")) {
                        SuperExploperActivity.pendingSession.errorMessage =
                                "unknown error while opening database " + path;
                    }
                    SqliteMasterHelper.showAlertDialog("Opening DB (read/write) failed",
                            SuperExploperActivity.pendingSession.errorMessage
                                    + ". If this is file permission related error, try read only mode, long press .. on the database and select open read only. or use a file manager to change its permission as r/w.",
                            storageFrag.getActivity(), false);
                    Logger.t("Opening DB (read/write) failed " + SuperExploperActivity.pendingSession.errorMessage);
                    // The failed session is dropped, so pendingSession is null after any failed
                    // open on this route.
                    SuperExploperActivity.pendingSession = null;
                }
            }
        }
    }
}
