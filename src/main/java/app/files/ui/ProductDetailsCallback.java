/*
 * Receives the subscription product's details, stores the whole list on the premium screen, and
 * builds a price label from the first offer's first pricing phase, which SetTextRunnable then sets
 * on the UI thread.
 */
package app.files.ui;

import android.util.Log;
import android.widget.Toast;

import com.quarelia.filex.FileXPremium;
import com.quarelia.filex.R;

import java.util.ArrayList;
import java.util.List;

import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.ProductDetailsResponseListener;

public final class ProductDetailsCallback implements ProductDetailsResponseListener {
    public final FileXPremium premium;
    public final boolean showToast;

    public ProductDetailsCallback(FileXPremium view) {
        this.premium = view;
        this.showToast = false;
    }

    @Override
    public final void onProductDetailsResponse(BillingResult result, List pl1) {
        // Only the first product is read, and an empty list changes nothing.
        if (pl1.size() > 0) {
            String s = "bl list " + pl1.get(0).toString();
            // The list is stored before the offer checks, so it is kept even when no price label
            // can be built.
            premium.productDetailsList = pl1;

            String price = "";

            // The raw list's element is cast to ProductDetails; a product with no offers ends the
            // call here.
            List<ProductDetails.SubscriptionOfferDetails> pl2 = ((ProductDetails) pl1.get(0)).getSubscriptionOfferDetails();
            if (pl2 == null || pl2.size() < 1) return;
            List<ProductDetails.PricingPhase> pl3 = pl2.get(0).getPricingPhases().getPricingPhaseList();
            if (pl3.size() < 1) return;

            price = pl3.get(0).getFormattedPrice();

            s += " " + pl3.get(0).toString();

            // A billing period of P1Y, one year in ISO 8601, picks the yearly label; any other
            // period, P1M for example, picks the monthly one.
            String priceView = premium.getResources().getString(R.string.in_app_purchase_details1)
                    + " " + price + " " + ((pl3.get(0).getBillingPeriod().equals("P1Y")) ? premium.getResources().getString(R.string.in_app_purchase_yearly) : premium.getResources().getString(R.string.in_app_purchase_monthly));

            // showToast is final and set to false by the only constructor, so this toast is not
            // shown.
            if (showToast) Toast.makeText(this.premium
                    .getApplicationContext(), s, Toast.LENGTH_LONG).show();

            Log.i("FileXPremium", "bl list " + s);

            // runOnUiThread ensures the view is touched only on the UI thread, whichever thread
            // delivers this callback.
            premium.runOnUiThread(new SetTextRunnable(this, priceView));
        }
    }

    }
