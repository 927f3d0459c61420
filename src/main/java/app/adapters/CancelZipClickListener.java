/*
 * Cancel handler for ZipFileDialog. It cancels a running zip task through the dialog's shared
 * zipTask field and clears that field. It also releases the orientation lock that startZip set,
 * then hands the activity, the name field and the dialog to AppUtils.dismissDialogDelayed.
 */
package app.adapters;

import android.view.View;

import app.util.AppUtils;

public final class CancelZipClickListener implements View.OnClickListener {
    public final ZipFileDialog dialog;

    public CancelZipClickListener(final ZipFileDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public final void onClick(final View v) {
        AppUtils.unlockOrientation(this.dialog.getActivity());

        if ((this.dialog.zipTask != null)
                && !this.dialog.zipTask.isCancelled()) {
            this.dialog.zipTask.cancel(true);
            this.dialog.zipTask = null;
        }

        AppUtils.unlockOrientation(this.dialog.getActivity());
        AppUtils.dismissDialogDelayed(this.dialog.getActivity(),
                this.dialog.nameInput, this.dialog);
    }
}
