/*
 * Click handler that passes the owning rename dialog's host activity and its stored errorException
 * to AppUtils.sendErrorReport when tapped.
 */
package app.adapters;

import android.view.View;

import app.util.AppUtils;

public final class ActivityLaunchListener implements View.OnClickListener {
    public final RenameDialogFragment dialog;

    public ActivityLaunchListener(RenameDialogFragment dialog) {
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View view) {
        AppUtils.sendErrorReport(this.dialog.getActivity(), this.dialog.errorException);
    }
}
