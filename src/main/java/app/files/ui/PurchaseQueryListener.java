/*
 * Checks the owned-subscriptions answer: an OK result with a null or empty list clears the stored
 * pro version, and any other outcome leaves it as it is.
 */
package app.files.ui;

import android.util.Log;

import app.util.AppUtils;

import com.quarelia.filex.FileXPremium;

import java.util.List;

import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.PurchasesResponseListener;

public final class PurchaseQueryListener implements PurchasesResponseListener {
    public final FileXPremium premium;

    public PurchaseQueryListener(FileXPremium view) {
        this.premium = view;
    }

    @Override
    public final void onQueryPurchasesResponse(BillingResult result, List pl) {
        // Only code 0 is acted on, so a failed query never clears the pro version.
        if (result.getResponseCode() == 0) {
            if (pl == null || pl.isEmpty()) {
                Log.i("FileXPremium", "blqup: query " + (pl == null ? "purchases == null" : "purchases empty"));
                AppUtils.clearProVersion(premium.getApplicationContext());
            }
            else {
                Log.i("FileXPremium", "blqup: query purchased");
            }
        }
    }
}
