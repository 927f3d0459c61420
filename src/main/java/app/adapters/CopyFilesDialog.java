/*
 * Runs a copy or move as a modal progress dialog. onViewCreated reads the source and destination
 * ids from the arguments and starts a ConnectTask. onConnectResult then parses the destination and
 * the selected items, sets the title, locks orientation and starts a TransferTask whose progress,
 * message and completion callbacks update this dialog. When a transfer stops on a name conflict,
 * onDone stores the remaining work in the public fields and shows OverwriteConfirmDialog.
 * CopyResultListener then starts a new TransferTask from those fields. On success, the copied
 * items and the destination JSON are posted to the parent under buildRequestKey.
 */
package app.adapters;

import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.quarelia.filex.R;

import errors.ErrorReporter;
import app.factory.FileItemFactory;
import app.files.ui.FileActionUtils;
import app.model.FileItem;
import app.model.ItemLabel;
import app.task.ConnectTask;
import app.task.TransferTask;
import app.tuple.Triple;
import app.util.AppUtils;

import java.util.ArrayList;

import org.json.JSONObject;

public class CopyFilesDialog extends DialogFragment
        implements TransferTask.TransferListener, ConnectTask.ConnectListener {

    public final String TAG = CopyFilesDialog.class.getSimpleName();
    public FileItem destItem = null;
    public ArrayList<FileItem> selectedItems = null;
    /**
     * Set by onDone when a transfer stops. Entry 0 is the item that hit the conflict, and
     * CopyResultListener hands this list to the next TransferTask.
     */
    public ArrayList<Triple<String, String, FileItem>> pendingOps = null;
    /**
     * Passed to every TransferTask this dialog starts. It is posted to the parent on finish or
     * cancel, and CopyResultListener checks whether it is empty.
     */
    public ArrayList<FileItem> copiedItems = new ArrayList<>();
    public Bundle arguments = null;
    public boolean moveMode = false;
    public boolean overwriteMode = false;
    /**
     * Taken from the conflict prompt's "opRem" flag by CopyResultListener and passed to each later
     * transfer.
     */
    public boolean rememberChoice = false;
    /**
     * Starts at -1 and is passed as -1 to the first TransferTask. onDone replaces it with the
     * task's reported total before any resume.
     */
    public long totalSize = -1L;
    public long copiedSize = 0;
    public TransferTask copyTask = null;
    public Context context = null;
    /**
     * When non-empty, replaces the title that onConnectResult builds from the item counts.
     */
    public String titleOverride = "";
    public View rootView = null;
    public ConnectTask prepareTask = null;
    public String srcType = null;
    public String srcId = null;
    public String destType = null;
    public String destId = null;


    @Override
    public void onProgress(long totalSize, long copiedSize, float progress) {

        // Callbacks can arrive after the view is gone. Without this check, findViewById would be
        // called on null.
        if (getView() == null)
            return;

        TextView progressText = getView().findViewById(R.id.txtCopyFilesStatus);

        String displayTotalSize = AppUtils.formatFileSize(totalSize);
        String displayCopiedSize = AppUtils.formatFileSize(copiedSize);

        // Builds "<completed> copied/total [progress%]". progress is a float, so a quarter done
        // prints as 25.0.
        final String curDisplay = this.context.getResources().getString(R.string.completed) + " " + displayCopiedSize + "/" + displayTotalSize + " [" + progress + "%]";
        progressText.setText(curDisplay);
    }

    @Override
    public void onMessage(String message) {
        if (getView() == null)
            return;

        TextView currentText = getView().findViewById(R.id.txtCopyCurrentFiles);

        final String curDisplay = "Current file: " + message;

        currentText.setText(curDisplay);
    }

    @Override
    public void onDone(ArrayList<FileItem> srcOps,
                       ArrayList<Triple<String, String, FileItem>> pendingOps,
                       long totalSize,
                       ArrayList<FileItem> copiedItems,
                       long copiedSize,
                       Exception ex,
                       FileItem conflict) {


        // A null exception means the transfer finished: the results are posted and the dialog
        // closes. Otherwise the task's state is saved below so a new task can continue from it.
        if (ex == null) {
            Bundle resultBundle = new Bundle();
            String jsonStr = this.destItem.json.toString();
            resultBundle.putString("strDestParentConst", jsonStr);

            try {
                FileActionUtils.putCopyExtras(copiedItems, this.context, resultBundle);
                if (this.isAdded())
                    getParentFragmentManager().setFragmentResult(buildRequestKey(), resultBundle);
            } catch (Exception ex1) {
            }
            this.copyTask = null;
            closeDialog();
            return;
        }

        this.selectedItems = srcOps;
        this.pendingOps = pendingOps;
        this.totalSize = totalSize;
        this.copiedSize = copiedSize;
        // A non-null conflict means the target already exists. pendingOps must then hold at least
        // one entry, because entry 0 is read as the source. The user's answer arrives in
        // CopyResultListener, which is registered with this dialog as its lifecycle owner.
        if (conflict != null) {

            OverwriteConfirmDialog owDialog = new OverwriteConfirmDialog();

            Bundle extras = new Bundle();
            extras.putString("srcJSONStr", pendingOps.get(0).getThird().json.toString());
            extras.putString("destJSONStr", conflict.json.toString());

            owDialog.setArguments(extras);

            if (isAdded()) {
                getParentFragmentManager().setFragmentResultListener(OverwriteConfirmDialog.buildRequestKey(),
                        this, new CopyResultListener(this));

                owDialog.show(getParentFragmentManager(), OverwriteConfirmDialog.buildRequestKey());
            } else {
                // Without a fragment manager the prompt cannot be shown, so the transfer ends
                // here: orientation is unlocked and the dialog is dismissed.
                Log.i(TAG, "host not added dismissing");
                AppUtils.unlockOrientation(getActivity());
                AppUtils.dismissDialogSafely(this);
            }
        } else {
            // Any other error is reported, and this branch leaves the dialog open.
            ErrorReporter.report(ex, this.context, 1);
        }
    }// onDone

    /**
     * Unlocks orientation and dismisses the dialog, ignoring any exception, so it can be called
     * from any callback or listener.
     */
    public final void closeDialog() {
        try {
            if (this.prepareTask != null) {
                if (this.prepareTask.isCancelled()) {
                    this.prepareTask.cancel(true);
                    this.prepareTask = null;
                }
            }
            AppUtils.unlockOrientation(getActivity());
            AppUtils.dismissDialogSafely(this);
        } catch (Exception ex) {
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Kept for resources and for the tasks' setup; the callbacks rely on it once the dialog is
        // attached.
        this.context = context;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        // Releases the orientation lock taken in onConnectResult when the dialog is cancelled by
        // back press or an outside tap.
        AppUtils.unlockOrientation(getActivity());
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NO_TITLE, 0);
    }

    @Override
    public void onStart() {
        super.onStart();
        if (getDialog() == null)
            return;
        getDialog().getWindow().setWindowAnimations(R.style.DialogAnimation);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_copyfiles, container, false);

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        this.rootView = view;

        getDialog().getWindow().setGravity(Gravity.CENTER);
        getDialog().getWindow().setBackgroundDrawableResource(android.R.color.transparent);

        // Without arguments, all four ids stay null and are passed to ConnectTask unchanged. With
        // arguments, any missing key defaults to "".
        this.arguments = getArguments();
        if (this.arguments != null) {
            srcType = this.arguments.getString("srcTypeConst", "");
            srcId = this.arguments.getString("srcIdConst", "");
            destType = this.arguments.getString("destTypeConst", "");
            destId = this.arguments.getString("destIdConst", "");
        }

        ArrayList<FileItem> files = new ArrayList<>();
        this.prepareTask = new ConnectTask();

        this.prepareTask.setup(this.context, this, srcType, srcId, destType, destId);
        // The task is started with an empty FileItem array as its parameters.
        this.prepareTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, files.toArray(new FileItem[files.size()]));
    }

    @Override
    public void onConnectResult(ItemLabel src, ItemLabel dest, Exception ex) {

        this.prepareTask = null;

        // The destination's JSON arrives under "strDestObjJSONConst", and its info is then
        // replaced by the connection's dest label.
        String destStrJSON = this.arguments.getString("strDestObjJSONConst", "");

        try {
            this.destItem = FileItemFactory.fromJson(new JSONObject(destStrJSON));
            this.destItem.info = dest;
            // If parsing fails, the error is reported and the dialog closes before the loop below.
            this.selectedItems = FileActionUtils.readCopyObjects(this.arguments, this.context, src);
        } catch (Exception ex1) {
            ErrorReporter.report(ex1, this.context, 1);
            closeDialog();
            return;
        }

        // A missing "strCutConst" keeps the current moveMode, which is false on first use.
        this.moveMode = this.arguments.getBoolean("strCutConst", this.moveMode);
        this.overwriteMode = this.arguments.getBoolean("strOvConst", false);

        // Counts items by isFile for the title. For example, 3 files and 1 folder give "<title> 3
        // files 1 folder", while a single file gets no plural s.
        int folderCount = 0, fileCount = 0;

        for (FileItem item : this.selectedItems) {
            if (!item.isFile())
                folderCount++;
            else
                fileCount++;
        }

        String title = this.moveMode ? this.context.getString(R.string.MOVING_TITLE_TEXT)
                : this.context.getString(R.string.COPY_TITLE_TEXT);

        if (fileCount > 0) {
            title += " " + fileCount + " file";
            if (fileCount > 1)
                title += "s";
        }

        if (folderCount > 0) {
            title += " " + folderCount + " folder";
            if (folderCount > 1)
                title += "s";
        }

        if (this.titleOverride != null)
            if (!this.titleOverride.equals(""))
                title = this.titleOverride;

        TextView txtCurrentCopyFile = this.rootView.findViewById(R.id.txtCopyFilesTitle);
        txtCurrentCopyFile.setText(title);

        txtCurrentCopyFile = this.rootView.findViewById(R.id.txtCopyCurrentFiles);
        // The status line shows the first selected item's name and path, so selectedItems needs at
        // least one entry.
        title += " [" + this.selectedItems.get(0).getDisplayName()
                + "]\n\nFrom " + this.selectedItems.get(0).getFilePath()
                + "\n\nTo " + this.destItem.getFilePath();
        txtCurrentCopyFile.setText(title);
        txtCurrentCopyFile = this.rootView.findViewById(R.id.txtCopyFilesStatus);
        String curDisplay = this.context.getResources().getString(R.string.completed) + ": .. bytes/.. bytes [0%]";
        txtCurrentCopyFile.setText(curDisplay);
        this.rootView.findViewById(R.id.prgCopyFiles).setVisibility(View.VISIBLE);

        // From here on, the dialog closes only through the cancel button or the task's completion
        // callbacks.
        setCancelable(false);

        FileItem destObject = this.destItem;
        ArrayList<FileItem> selectedObjects = this.selectedItems;
        boolean overwrite = this.overwriteMode;
        boolean remember = this.rememberChoice;
        boolean cut = this.moveMode;

        // Locked for the whole transfer. closeDialog, onCancel and the detached branch of onDone
        // unlock it.
        AppUtils.lockOrientation(getActivity());

        this.copyTask = new TransferTask();
        // The first run passes null pending ops, so the task starts from selectedItems, with
        // totalSize still -1 and copiedSize 0.
        this.copyTask.setup(destObject, selectedObjects,
                null,
                this.totalSize, this.copiedItems, this.copiedSize, overwrite,
                remember,
                cut,
                this,
                this.context);

        this.copyTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, (FileItem[]) null);

        TextView txtViewCancel = this.rootView.findViewById(R.id.txtCopyCancel);
        // Attached only after copyTask exists, so the cancel button always has a task to stop.
        txtViewCancel.setOnClickListener(new CopyCancelListener(this));
    }

    /**
     * CopyCancelListener posts its partial result under the same key.
     */
    public static final String buildRequestKey() {
        return AppUtils.buildRequestKey(CopyFilesDialog.class.getSimpleName());
    }
}
