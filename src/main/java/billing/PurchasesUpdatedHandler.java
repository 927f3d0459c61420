package billing;

import android.app.Activity;
import android.util.Log;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.quarelia.filex.FileXPremium;

import java.util.List;

/**
 * Receives the purchases the billing library reports after a billing flow. It only logs them and,
 * on the premium screen, tells the user that a purchase went through. The pro flag is not set
 * here: the home screen sets it from its own purchase query.
 */
public final class PurchasesUpdatedHandler implements PurchasesUpdatedListener {
    public final Activity activity;

    public PurchasesUpdatedHandler(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
        int code = billingResult.getResponseCode();
        Log.i("FileXBilling", "bl purchases updated: " + code + ", "
                + (purchases == null ? "purchases == null" : purchases.size() + " purchases"));
        // A cancelled flow, an error code or a null list ends here with nothing shown to the user.
        if (code != BillingClient.BillingResponseCode.OK || purchases == null)
            return;
        for (Purchase purchase : purchases) {
            // Only PURCHASED counts, so a pending purchase gets no confirmation. Outside the
            // premium screen nothing is shown.
            if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED
                    && activity instanceof FileXPremium) {
                final FileXPremium premium = (FileXPremium) activity;
                // The callback is posted to the UI thread, so showPurchaseDone touches views there
                // whichever thread the callback comes in on.
                premium.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        premium.showPurchaseDone();
                    }
                });
                // One confirmation is shown however many purchased items the list holds.
                return;
            }
        }
    }
}
