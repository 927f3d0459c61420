/*
 * Callback that receives a billing result together with the list of purchases found.
 */
package billing;

import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;

import java.util.List;

public interface PurchasesCallback {
    void onPurchasesResponse(BillingResult billingResult, List<Purchase> purchases);
}
