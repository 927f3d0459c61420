/*
 * Click handler for the copy dialog's cancel button. If a transfer is running, it stops the task
 * and still posts the destination JSON and the items copied so far to the parent. It then closes
 * the dialog whether or not a task existed.
 */
package app.adapters;

import android.os.Bundle;
import android.view.View;

import app.files.ui.FileActionUtils;

public final class CopyCancelListener implements View.OnClickListener {
    public final CopyFilesDialog dialog;

    public CopyCancelListener(CopyFilesDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {

        if (this.dialog.copyTask != null) {
            // cancel(true) allows AsyncTask to interrupt the worker thread.
            this.dialog.copyTask.cancel(true);
            Bundle resultBundle = new Bundle();
            String jsonStr = this.dialog.destItem.json.toString();
            resultBundle.putString("strDestParentConst", jsonStr);

            try {
                // Any failure while packing or posting the result is swallowed, so the dialog
                // still closes below.
                FileActionUtils.putCopyExtras(this.dialog.copiedItems, this.dialog.context, resultBundle);
                this.dialog.getParentFragmentManager().setFragmentResult(CopyFilesDialog.buildRequestKey(), resultBundle);
            } catch (Exception ex) {
            }
            // Cleared so that a later tap goes straight to closing.
            this.dialog.copyTask = null;
        }
        this.dialog.closeDialog();
    }
}
