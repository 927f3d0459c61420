/*
 * Wraps a purchase query as a Callable. The constructor captures the client, API version, product
 * type, continuation token and extra bundle, and call() passes them with the app's own package
 * name to the wrapper's service queryPurchases, returning its result.
 */
package billing;

import android.os.Bundle;

import java.util.concurrent.Callable;

public final class BundleCallable implements Callable {

    public final int apiVersion;
    public final String productType;
    public final String continuationToken;
    public final Bundle extraParams;
    public final BillingClientWrapper client;

	/**
	 * The params argument is not stored, so only the other five values reach call().
	 */
	public BundleCallable(BillingClientWrapper svc_, int int_1, String string, String string1, BillingRequestParams params, Bundle bundle1) {
		client = svc_;
		apiVersion = int_1;
		productType = string;
		continuationToken = string1;
		extraParams = bundle1;
	}

	@Override
	public final Object call() {
        BillingClientWrapper svc = client;
        int version = apiVersion;
        String type = productType;
        String token = continuationToken;
        Bundle bundle = extraParams;
        String packageName = svc.context.getPackageName();
        return svc.service.queryPurchases(version, packageName, type, token, bundle);
    }
}
