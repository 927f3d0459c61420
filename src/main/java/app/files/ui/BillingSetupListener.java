/*
 * Handles the billing client's connection result. On success with a ready client it sends two
 * independent asynchronous queries: one for the subscription product's details, answered by
 * ProductDetailsCallback, and one for owned subscriptions, answered by PurchaseQueryListener. Both
 * listeners get the same premium screen and write their results to it. Any other result code, and
 * a lost connection, are only logged.
 */
package app.files.ui;

import android.util.Log;

import com.quarelia.filex.FileXPremium;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.QueryPurchasesParams;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class BillingSetupListener implements BillingClientStateListener {
    public final FileXPremium premium;

    public BillingSetupListener(FileXPremium view) {
        this.premium = view;
    }

    @Override
    public final void onBillingSetupFinished(BillingResult result) {
        // 0 is the billing library's OK code; any other code only reaches the log in the else
        // branch, with no retry.
        if (result.getResponseCode() == 0) {
            Log.i("FileXPremium", "bl setup ok");
            // get in app list
            if (premium.billingClient != null && premium.billingClient.isReady()) {
                // verify and clear pro pref if no product
                QueryProductDetailsParams.Builder queryBuilder = QueryProductDetailsParams.newBuilder();
                QueryProductDetailsParams.Product.Builder productBuilder = QueryProductDetailsParams.Product.newBuilder();
                // The id and the "subs" type must match a product the store knows; an unknown
                // product yields an empty details list, which ProductDetailsCallback ignores.
                productBuilder.setProductId("product_id_filex_subscription");
                productBuilder.setProductType("subs");
                List<QueryProductDetailsParams.Product> productList = Collections.singletonList(productBuilder.build());
                if (productList == null || productList.isEmpty()) {
                    throw new IllegalArgumentException("Product list cannot be empty.");
                }
                queryBuilder.setProductList(productList);
                QueryProductDetailsParams query = queryBuilder.build();
                // The callback keeps the premium screen so it can store the details list and post
                // the price label there.
                ProductDetailsCallback callback = new ProductDetailsCallback(premium);
                // query product details; the library answers with an empty list on failure
                premium.billingClient.queryProductDetailsAsync(query, callback);
            }
            else {
                Log.i("FileXPremium", "bl list not ready");
            }
            // verify pro user
            if (premium.billingClient != null && premium.billingClient.isReady()) {
                Log.i("FileXPremium", "bl query");
                // verify and clear pro pref if no purchase
                QueryPurchasesParams.Builder paramsBuilder = QueryPurchasesParams.newBuilder();
                paramsBuilder.setProductType("subs");
                // The readiness check is repeated before this query; neither query waits for the
                // other, so their answers may arrive in either order.
                premium.billingClient.queryPurchasesAsync(paramsBuilder.build(), new PurchaseQueryListener(premium));
            }
        }
        else {
            Log.i("FileXPremium", "bl setup res: " + result.getResponseCode());
        }
    }

    @Override
    public final void onBillingServiceDisconnected() {
        // A lost connection is only logged; nothing in this listener reconnects the client.
        Log.i("FileXPremium", "bl setup disconn");
    }
}
