/*
 * On click, sends an error report for the ZipFileDialog's stored error through AppUtils, using the
 * dialog's activity.
 */
package app.adapters;

import android.view.View;

import app.util.AppUtils;

public final class ShowKeyboardClickListener implements View.OnClickListener
{
    public final ZipFileDialog dialog;

    public ShowKeyboardClickListener(ZipFileDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View view) {

        AppUtils.sendErrorReport(dialog.getActivity(), dialog.error);
    }
}
