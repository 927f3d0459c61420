package settings;

import android.app.Activity;
import android.view.View;

import app.util.AppUtils;

/**
 * Tapping the vault row of the settings screen when the device offers no biometric login: the
 * switch stays off and a snackbar says why.
 */
public final class BioLoginClickListener implements View.OnClickListener {
    public final Activity activity;
    public final View anchor;

    public BioLoginClickListener(Activity activity, View anchor) {
        this.activity = activity;
        this.anchor = anchor;
    }

    @Override
    public void onClick(View v) {
        // This only shows the message. It never touches the switch or opens system settings, so
        // the row stays off.
        AppUtils.showSnackbar(activity, anchor,
                "Biometric login is not available: no fingerprint or face unlock is set up on this device.");
    }
}
