/*
 * Cancels the rename dialog. It releases the orientation lock taken when a rename starts, then
 * asks AppUtils to dismiss the dialog after a delay, passing along the name field.
 */
package app.adapters;

import android.view.View;

import app.util.AppUtils;

public final class RenameCancelClickListener implements View.OnClickListener
{
    public final RenameDialogFragment dialog;

    public RenameCancelClickListener(RenameDialogFragment dialog) {
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View view) {
        AppUtils.unlockOrientation(this.dialog.getActivity());
        AppUtils.dismissDialogDelayed(this.dialog.getActivity(), this.dialog.nameEdit, this.dialog);
    }
}
