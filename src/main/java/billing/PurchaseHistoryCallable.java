/*
 * Wraps a purchase history query as a Callable. call() passes the app's package name, the product
 * type and the continuation token to the wrapper's service and returns its result unchanged.
 */
package billing;

import java.util.concurrent.Callable;

public final class PurchaseHistoryCallable implements Callable {

    public final String productType;
    public final BillingClientWrapper client;
    public final String continuationToken;

	public PurchaseHistoryCallable(BillingClientWrapper svc_, String string, String string1) {
		client = svc_;
		productType = string;
		continuationToken = string1;
	}

	@Override
	public final Object call() {
        BillingClientWrapper svc = client;
			String type = productType;
			String token = continuationToken;
		return svc.service.queryPurchaseHistory(svc.context.getPackageName(), type, token);
	}
}
