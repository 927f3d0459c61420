/*
 * Reports a fixed billing result with codes 24 and 3 through the client's reportResult. The
 * listener is only null-checked and receives no callback.
 */
package billing;

import com.android.billingclient.api.BillingResult;

import java.util.Objects;

public final class ErrorReportRunnable implements Runnable {

    public final BillingClientWrapper client;
    public final PhotoItemLongClickListener listener;

	public ErrorReportRunnable(BillingClientWrapper svc_, PhotoItemLongClickListener billinglistener_1) {
		client = svc_;
		listener = billinglistener_1;
	}

	@Override
	public final void run() {
		BillingClientWrapper svc = client;
			PhotoItemLongClickListener callback = listener;
		Objects.requireNonNull(svc);
		BillingResult result = com.android.billingclient.api.b_2.k;
		svc.reportResult(BillingResults.create(24, 3, result));
		Objects.requireNonNull(callback);
	}
}
