/*
 * Receives billing client connection callbacks for the explorer activity. It logs each outcome and
 * asks the activity to query purchases only after a successful setup.
 */
package app.files.ui;

import android.util.Log;

import com.quarelia.filex.SuperExploperActivity;
import com.android.billingclient.api.BillingResult;

import java.util.Objects;

import com.android.billingclient.api.BillingClientStateListener;

public final class ExplorerBillingListener implements BillingClientStateListener {

    public final SuperExploperActivity activity;

    public ExplorerBillingListener(SuperExploperActivity a) {
        this.activity = a;
    }

    @Override
    public void onBillingSetupFinished(BillingResult result) {
        // Response code 0 is the billing library's OK code. Any other code is only logged.
        if (result.getResponseCode() == 0) {
            Log.i("SEA", "bl setup ok");
            activity.queryPurchases(false);
            return;
        }
        Log.i("SEA", "bl setup res: " + result.getResponseCode());
        Objects.requireNonNull(activity);
    }

    @Override
    public void onBillingServiceDisconnected() {
        // A disconnect is only logged; no reconnect is attempted here.
        Log.i("SEA", "bl setup disconn");
    }
}
