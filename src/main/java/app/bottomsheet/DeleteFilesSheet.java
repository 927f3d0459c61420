/*
 * Confirms and runs the deletion of a list of file items from a bottom sheet. onViewCreated reads
 * the source and destination ids and the items from the arguments, then runs a ConnectTask.
 * onConnectResult fills in the title, names and size and wires the two option rows. Either row
 * leads to a DeleteTask through startDeletion or to a move into the trash folder through
 * deleteIntoRecycleBin, and both end in onFinished, which sends the result to the parent fragment
 * and closes the sheet. Cancelling through the cancel row or the back key stops the running task
 * and reports whatever had finished.
 */
package app.bottomsheet;

import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.quarelia.filex.R;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

import app.factory.FileItemFactory;
import app.files.ui.FileActionUtils;
import app.localstore.MediaStoreFile;
import app.model.FileItem;
import app.model.ItemLabel;
import app.task.ConnectTask;
import app.task.DeleteTask;
import app.task.ExistCheckTask;
import app.task.TransferTask;
import app.util.AppUtils;
import app.util.AppUtils2;
import app.util.FileUtil;
import errors.ErrorReporter;

import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Bottom sheet that confirms the deletion of items and deletes them into the recycle bin or permanently.
 */
public class DeleteFilesSheet extends BottomSheetDialogFragment implements ConnectTask.ConnectListener, TransferTask.TransferListener, ExistCheckTask.ExistCheckListener, DeleteTask.DeleteListener {

    /**
     * Bundle keys used both when onViewCreated reads the arguments and when onSaveInstanceState
     * writes the state.
     */
    private static final String strSrcTypeConst = "srcTypeConst";
    private static final String strSrcIdConst = "srcIdConst";
    private static final String strDestTypeConst = "destTypeConst";
    private static final String strDestIdConst = "destIdConst";
    private static final String strRCBackupConst = "strRCBackupConst";

    /**
     * startDeletion returns early while deleteTask is set, and cancelDeletion reads partial
     * results from whichever of these two tasks is non-null.
     */
    public DeleteTask deleteTask = null;
    public TransferTask moveTask = null;

    public View rootView = null;
    public Bundle args = null;

    public String srcType = null;
    public String srcId = null;
    public String destType = null;
    public String destId = null;
    /**
     * When set, onConnectResult hides the recycle bin row for items that are not on Google Drive
     * and forces the permanent row to be visible.
     */
    public boolean rcBackup = false;

    public ConnectTask loadTask = null;
    /**
     * Read from the arguments in onViewCreated; the first item's type decides which options are
     * shown.
     */
    public ArrayList<FileItem> itemsToDelete = null;
    public Context context = null;
    public TextView errorText = null;
    public ProgressBar progressBar = null;

    /**
     * Handed to each TransferTask built in deleteIntoRecycleBin.
     */
    public ArrayList<FileItem> pendingItems = new ArrayList<>();
    /**
     * Decided in onConnectResult from the first item's type only. It changes the recycle row's
     * text and makes that row run a DeleteTask with the permanent flag set instead of a move.
     */
    public boolean isGoogleDrive = false;
    public static final int NO_FLAG = 0;

    @Override
    public final View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.bottomsheet_deletefiles, container, false);
    }

    @Override
    public final void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        this.rootView = view;

        // Missing arguments leave every id null and itemsToDelete null.
        this.args = this.getArguments();
        if (this.args != null) {
            // A missing key yields an empty string, not null.
            this.srcType = this.args.getString(strSrcTypeConst, "");
            this.srcId = this.args.getString(strSrcIdConst, "");
            this.destType = this.args.getString(strDestTypeConst, "");
            this.destId = this.args.getString(strDestIdConst, "");

            try {
                // If parsing fails, the error is reported and the sheet closes before onConnectResult.
                this.itemsToDelete = FileActionUtils.readCopyObjects(this.args, this.context, null);
            } catch (Exception ex) {
                ErrorReporter.report(ex, this.context, 1);
                AppUtils.dismissDialogSafely(this);
                return;
            }

            this.rcBackup = this.args.getBoolean(strRCBackupConst, false);
        }

        // The ConnectTask starts with an empty item array; the ids go in through setup, and the
        // sheet, as its listener, receives onConnectResult.
        ArrayList<FileItem> accountInfo = new ArrayList();
        this.loadTask = new ConnectTask();
        this.loadTask.setup(this.context, this, this.srcType, this.srcId, this.destType, this.destId);
        this.loadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, accountInfo.toArray(new FileItem[accountInfo.size()]));
    }

    /**
     * The parent listens on this key for both the normal request notice and the final result. It
     * is built from the class's simple name, so every instance shares it.
     */
    public static final String buildRequestKey() {
        return AppUtils.buildRequestKey(DeleteFilesSheet.class.getSimpleName());
    }

    /***
     * Respond to file deletion completion
     */
    @Override
    public final void onFinished(final ArrayList<FileItem> result, final Exception ex) {
        // On failure the sheet stays open with the message shown and any deleteTask left set, so
        // startDeletion will not start another run.
        if (ex != null) {
            this.errorText.setVisibility(View.VISIBLE);
            this.errorText.setText(ex.getLocalizedMessage());
            this.progressBar.setVisibility(View.GONE);
        } else {
            // Order on success: report the items, release the task and the orientation lock, then
            // close the sheet.
            this.reportResult(result, ex);

            this.deleteTask = null;
            AppUtils.unlockOrientation(this.getActivity());

            // close bottom sheet
            AppUtils.dismissDialogSafely(this);
        }
    }

    @Override
    public final void onProgress() {

    }

    @Override
    public final void onConnectResult(ItemLabel from, ItemLabel to, Exception ex) {
        final TextView txtTitle = rootView.findViewById(R.id.txtDeleteFilesTitle);
        final TextView txtNames = rootView.findViewById(R.id.txtDeleteFilesNames);
        final TextView txtDeletePermanently = rootView.findViewById(R.id.txtDeletePermanently);
        final TextView txtRclTitle = rootView.findViewById(R.id.txtRCLFilesMoveToRCLTitle);
        final LinearLayout llMoveToRcl = rootView.findViewById(R.id.llDeleteIntoRecycleBin);
        final LinearLayout llDeletePermanently = rootView.findViewById(R.id.llDeletePermanently);


        this.errorText = this.rootView.findViewById(R.id.txtFilesDeleteError);
        this.progressBar = this.rootView.findViewById(R.id.prgDeleteFiles);
        int totalFileCount = 0;
        int totalFolderCount = 0;
        long totalSize = 0;

        // A connection error returns before the option rows get listeners, so the sheet only shows
        // the message.
        if (ex != null) {
            this.errorText.setVisibility(View.VISIBLE);
            this.errorText.setText(ex.getLocalizedMessage());
            this.progressBar.setVisibility(View.GONE);

            return;
        }
        loadTask = null;
        // Each item receives the source label from the connection. Only files add to totalSize, so
        // folder contents never appear in the size text.
        for (final FileItem item : this.itemsToDelete) {
            item.info = from;
            // isDirectory3() true increments the file count and adds size, false increments
            // folders; totalSize is a long.
            if (item.isFile()) {
                totalFileCount++;
                totalSize += item.getSize();
            } else {
                totalFolderCount++;
            }
        }

        final String fileNames = "[" + FileUtil.getDetailsTitle(this.itemsToDelete) + "]";
        String title = getActivity().getApplicationContext().getString(R.string.delete);

        //build x files, x folders
        if (totalFileCount > 0) {
            // For 2 files and 1 folder the suffix becomes " 2 files , 1 folder"; for a single file
            // it is " 1 file".
            title += " " + totalFileCount + " file";
            if (totalFileCount > 1) {
                title += "s";
            }
        }
        if (totalFolderCount > 0) {
            if (totalFileCount > 0)
                title += " ,";
            title += " " + totalFolderCount + " folder";
            if (totalFolderCount > 1) {
                title += "s";
            }
        }




        txtTitle.setText(title);
        txtNames.setText(fileNames);
        final Window win = getDialog().getWindow();
        win.setBackgroundDrawableResource(android.R.color.transparent);

        // The size is only shown when no folders are selected, because folder sizes are not
        // summed; the string resource is followed by the size and a closing parenthesis.
        if(totalFolderCount == 0) {
            String strSize = AppUtils.formatFileSize(totalSize);
            txtDeletePermanently.setText(getActivity().getApplicationContext().getString(R.string.delete_option1) + " " + strSize + ")");
        }

        // get(0) requires at least one item to delete.
        isGoogleDrive = itemsToDelete.get(0).getType().equals("GOOGLEDRIVE_FILE") || itemsToDelete.get(0).getType().equals("GOOGLEDRIVE_FOLDER");
        if(isGoogleDrive) {
            txtRclTitle.setText(getActivity().getApplicationContext().getString(R.string.delete_option4));
        }
        //implement delete to recyclebin, delete permanently pad click events
        llMoveToRcl.setOnClickListener(new DeleteToRecycleBinClickListener(this));
        llDeletePermanently.setOnClickListener(new DeletePermanentlyClickListener(this));

        // With rcBackup the permanent row is always shown and the recycle row only for Google
        // Drive. Otherwise the recycle row stays only when the first item is SKY_LOCAL_FOLDER,
        // LOCAL_FILE, a MediaStoreFile or a Google Drive item.
        if(rcBackup) {
            if(!isGoogleDrive)
                llMoveToRcl.setVisibility(View.GONE);

            txtDeletePermanently.setVisibility(View.VISIBLE);
            llDeletePermanently.setVisibility(View.VISIBLE);

        } else if (itemsToDelete.get(0).getType().equals("SKY_LOCAL_FOLDER")
                || itemsToDelete.get(0).getType().equals("LOCAL_FILE")
                || itemsToDelete.get(0) instanceof MediaStoreFile
                || isGoogleDrive){}
        else
            llMoveToRcl.setVisibility(View.GONE);

        // The back key goes through DismissKeyListener to cancelDeletion.
        if(getDialog() != null)
            getDialog().setOnKeyListener(new DismissKeyListener(this));
    }

    /**
     * Sends the error text (empty when ex is null) and the items written by putCopyExtras to the
     * parent under buildRequestKey. Nothing is sent once the sheet is detached, and any exception
     * while building the bundle is dropped.
     */
    public final void reportResult(final ArrayList<FileItem> result, Exception ex) {
        final Bundle resultBundle = new Bundle();
        try {
            final String error = (ex!=null)?ex.getLocalizedMessage():"";
            resultBundle.putString("strErrorConst", error);

            FileActionUtils.putCopyExtras(result, this.context, resultBundle);

            //notify the caller
            if (this.isAdded())
                this.getParentFragmentManager().setFragmentResult(buildRequestKey(), resultBundle);

        } catch (Exception e) {
        }

    }

    /**
     * TransferTask reports the end of the recycle bin move here. Only the result list and the
     * error are passed on to onFinished, the same path a delete takes.
     */
    @Override
    public final void onDone(ArrayList items, ArrayList otherItems, long size, ArrayList results, long otherSize, Exception ex, FileItem target) {
        this.onFinished(results, ex);
    }

    @Override
    public final void onAttach(@NonNull Context context) {
        // Kept for onViewCreated and for the tasks; it is only set once the fragment is attached.
        super.onAttach(context);
        this.context = context;
    }

    @Override
    public final void onCancel(@NonNull DialogInterface dialog) {
        super.onCancel(dialog);
        // Releases the orientation lock when the user cancels the dialog.
        AppUtils.unlockOrientation(this.getActivity());
    }


    @Override
    public final void onProgress(long done, long total, float percent) {
    }

    @Override
    public final void onMessage(String message) {
    }

    @Override
    public final void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        // Null fields are skipped. An error while writing the items is ignored, so rcBackup is
        // still saved.
        if (this.srcType != null) {
            outState.putString(strSrcTypeConst, this.srcType);
        }

        if (this.srcId != null) {
            outState.putString(strSrcIdConst, this.srcId);
        }

        if (this.destType != null) {
            outState.putString(strDestTypeConst, this.destType);
        }

        if (this.destId != null) {
            outState.putString(strDestIdConst, this.destId);
        }

        try {
            FileActionUtils.putCopyExtras(this.itemsToDelete, this.context, outState);
        } catch (Exception ex) {
        }

        outState.putBoolean(strRCBackupConst, this.rcBackup);
    }

    public final void deleteIntoRecycleBin(final ArrayList<FileItem> items) throws IOException, JSONException, com.dropbox.core.DbxException {
        // Builds a FileItem for the trash folder from JSON: id is the full trash path, parent_id
        // is its parent path and name is its last segment, all under the root "Storage".
        String recyclePath = AppUtils2.getTrashFolder(getActivity().getApplicationContext()).getFilePath();
        String root = "Storage";
        FileItem targetObject = null;
        // The cancel row is shown before the move starts so the user can stop it.
        this.bindCancelButton();

        JSONObject item = new JSONObject();
        item.put("root_name", root);
        item.put("type", "SKY_LOCAL_RECYCLE_FOLDER");
        item.put("name", AppUtils.getFileName(recyclePath));
        item.put("parent_id", AppUtils.getParentPath(recyclePath));
        item.put("id", recyclePath);
        targetObject = FileItemFactory.fromJson(item);
        targetObject.info = null;
        targetObject.resolve();

        //move the items into the recycle folder
        this.moveTask = new TransferTask();
        this.moveTask.isMove = true;
        this.moveTask.targetFolder = targetObject;
        this.moveTask.setup(targetObject, items,
                null, 0, this.pendingItems, 0,
                true, true,
                true, this,
                getActivity().getApplicationContext());

        this.moveTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, null);
    }

    /**
     * Stops any running task and reports what finished. If a task was partway through an item, an
     * ExistCheckTask runs on that item with the finished list and the sheet as listener, and the
     * method returns without reporting or closing. Otherwise the finished list is reported,
     * orientation is unlocked and the sheet is closed. With no task running, the report carries an
     * empty list.
     */
    public final void cancelDeletion() {
        ArrayList<FileItem> result = new ArrayList();
        AppUtils.cancelTask(this.deleteTask);
        AppUtils.cancelTask(this.moveTask);

        // If both tasks exist and the delete task has no current item, the move task's list
        // replaces the delete task's list.
        if (this.deleteTask != null) {
            result = this.deleteTask.deletedItems;
            Log.i("DeleteFilesAsync", "delete async completed " + result.size());
            if (this.deleteTask.deletingItem != null) {
                // Orientation is locked again while this check runs; the move branch below does
                // not lock it.
                AppUtils.lockOrientation(this.getActivity());
                ExistCheckTask taskExport = new ExistCheckTask();
                taskExport.missingItems = result;
                taskExport.item = this.deleteTask.deletingItem;
                taskExport.listener = this;
                taskExport.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, null);
                return;
            }
        }

        if (this.moveTask != null) {
            result = this.moveTask.resultList;
            Log.i("DeleteFilesAsync", "delete async completed (rcl move) " + result.size());
            if (this.moveTask.currentItem != null) {
                ExistCheckTask existTask = new ExistCheckTask();
                existTask.missingItems = result;
                existTask.item = this.moveTask.currentItem;
                existTask.listener = this;
                existTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, null);
                return;
            }
        }

        //send a response to listener fragment for cleaning up
        reportResult(result, null);

        //unlock
        AppUtils.unlockOrientation(this.getActivity());
        AppUtils.dismissDialogSafely(this);
    }

    /**
     * Starts a DeleteTask on items, with force as its permanent flag, and returns at once while a
     * delete task exists, so repeated taps start only one run. The sheet becomes non-cancellable,
     * and the parent first receives a normal request notice under the same key as the final
     * result. Orientation stays locked until onFinished or cancelDeletion.
     */
    public final void startDeletion(final ArrayList<FileItem> items, boolean force) {
        if (this.deleteTask != null) {
            return;
        }

        // progressBar and the cancel row come from the sheet's views, so this must run after
        // onConnectResult has set them.
        this.progressBar.setVisibility(View.VISIBLE);
        this.bindCancelButton();


        //change UI title
        ((TextView)this.getView().findViewById(R.id.txtDeleteFilesTitle))
                .setText((CharSequence)this.getActivity().getApplicationContext().getString(R.string.title_delete_to2));
        this.setCancelable(false);

        //make it a normal request
        Bundle result = new Bundle();
        result.putString("strReqConst", "strReqTypeNormalConst");
        if (this.isAdded()) {
            this.getParentFragmentManager().setFragmentResult(buildRequestKey(), result);
        }

        AppUtils.lockOrientation(this.getActivity());
        this.deleteTask = new DeleteTask();
        this.deleteTask.setup(items, this);
        this.deleteTask.permanent = force;
        this.deleteTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, null);
    }

    /**
     * Shows the cancel row and routes its tap to cancelDeletion; calling it again only replaces
     * the listener.
     */
    public final void bindCancelButton() {
        final ViewGroup bsCancel = getView().findViewById(R.id.ll_delete_bottomsheet_cancel);
        bsCancel.setVisibility(View.VISIBLE);
        final TextView txtBsCancel = getView().findViewById(R.id.txt_delete_bottomsheet_cancel);
        txtBsCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cancelDeletion();
            }
        });
    }

}
