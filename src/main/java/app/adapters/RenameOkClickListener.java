/*
 * Handles the rename OK button. It rejects an invalid name or one a sibling already uses;
 * otherwise it starts a RenameTask whose listener is the dialog.
 */
package app.adapters;

import android.os.AsyncTask;
import android.view.View;

import com.quarelia.filex.R;

import app.model.FileItem;
import app.task.RenameTask;
import app.util.AppUtils;
import app.util.FileUtil;

public final class RenameOkClickListener implements View.OnClickListener
{
    public final RenameDialogFragment dialog;

    public RenameOkClickListener(RenameDialogFragment dialog) {
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View view) {
        FileItem source;
        boolean existingFound = false;
        String newErrName, newName = this.dialog.nameEdit.getText().toString();
        // An invalid name is reported inline and nothing else changes, so the user can edit it and
        // retry.
        if (!FileUtil.isValidFileName(newName)) {
            newErrName = "Please give a non empty valid name. A name can not contain any of these letters " + FileUtil.INVALID_FILENAME_MSG;
            this.dialog.showError(newErrName);
            return;
        }
        // The comparison uses equals, so it is exact and case-sensitive; for example, "Notes" does
        // not clash with "notes".
        for (FileItem item : this.dialog.siblingItems) {
            if (!item.getName2().equals(newName)) continue;
            existingFound = true;
            break;
        }
        if (existingFound) {
            this.dialog.finishRename(null, this.dialog.fileItem.isFile() ? new Exception(this.dialog.getActivity().getString(R.string.str_rename_dlg_file_exits)) : new Exception(this.dialog.getActivity().getString(R.string.str_rename_dlg_folder_exits)));
            return;
        }
        RenameDialogFragment renameDialog = this.dialog;
        source = renameDialog.fileItem;
        String renamedTo = renameDialog.nameEdit.getText().toString();
        // The dialog is made non-cancelable and orientation is locked while the task runs.
        // finishRename unlocks orientation on success, and the cancel paths unlock it too.
        renameDialog.setCancelable(false);
        AppUtils.lockOrientation(renameDialog.getActivity());
        renameDialog.progressBar.setVisibility(View.VISIBLE);
        RenameTask renameTask = new RenameTask();
        renameTask.fileItem = source;
        renameTask.newName = renamedTo;
        renameTask.listener = renameDialog;
        renameTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, null);
    }
}
