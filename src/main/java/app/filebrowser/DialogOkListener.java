/*
 * Dialog button listener that, when any button of the dialog is clicked, passes its stored
 * activity to AppUtils.openPremiumActivity.
 */
package app.filebrowser;

import android.app.Activity;
import android.content.DialogInterface;

import app.util.AppUtils;

/**
 * 对话框确认按钮的点击监听。
 */
public final class DialogOkListener implements DialogInterface.OnClickListener {

    public final Activity activity;

    public DialogOkListener(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface d, int which) {
        AppUtils.openPremiumActivity(activity);
    }

}
