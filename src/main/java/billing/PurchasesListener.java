/*
 * Lets app code implement onPurchasesResponse while being registered as the billing library's
 * PurchasesResponseListener. The default method forwards every library callback to it with the
 * same arguments.
 */
package billing;

import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;

import java.util.List;

public interface PurchasesListener extends PurchasesResponseListener {
    void onPurchasesResponse(BillingResult billingResult, List<Purchase> purchases);

    /** The billing library's callback, passed on under the app's name. */
    @Override
    default void onQueryPurchasesResponse(BillingResult billingResult, List<Purchase> purchases) {
        onPurchasesResponse(billingResult, purchases);
    }
}
