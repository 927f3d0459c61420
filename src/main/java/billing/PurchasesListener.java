package billing;

import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;

import java.util.List;

/**
 * Receives a billing result together with the purchases it covers.
 */
public interface PurchasesListener {
    void onPurchasesResponse(BillingResult billingResult, List<Purchase> purchases);
}
