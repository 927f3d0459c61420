/*
 * Runs one of several unrelated actions chosen by an integer type, on a target and an argument
 * fixed at construction, with casts that must match the chosen type. Types 0 to 2 and 4 to 11 have
 * their own cases. Type 3 and any other value, including the 12 set by the task constructor, fall
 * to the default, which delivers a task's result to a success listener. toString gives a
 * descriptive form only for type 11.
 */
package billing;

import android.os.RemoteException;

import java.util.ArrayList;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;

import adsdebug.DebugLog;
import adsruntime.AdsRuntime;
import galranex.AdsLogger;
import adview.AdLoadRequest;
import adview.AdViewContainer;

import app.ads.AdWebView;
import app.ads.EmittedEventHandler;
import app.ads.ErrorReporter;
import app.ads.EventSink;
import app.ads.FailureAwareFuture;
import app.ads.FutureUtil;
import app.ads.HtmlWebViewHolder;
import app.ads.MessageRelay;
import app.ads.PlayerAdapter;
import app.ads.PlayerEventListener;
import app.ads.PlayerListener;
import app.ads.RemoteCallback;
import app.ads.ResultCallback;
import app.ads.ResultProvider;
import app.ads.ToStringBuilder;
import app.ads.WebViewEventHub;
import app.files.ui.ProductDetailsCallback;
import billingutil.BillingLog;
import com.android.billingclient.api.BillingResult;
import tasks.PendingTask;
import tasks.SuccessListener;
import tasks.SuccessListenerEntry;
import textformat.ToStringEntry;

public final class ResultRunnable implements Runnable {

    public final int type;
    public final Object target;
    public final Object arg;

    public ResultRunnable(Object obj, Object obj1, int i) {
        type = i;
        target = obj;
        arg = obj1;
    }

    public ResultRunnable(tasks.SuccessListenerEntry entry, tasks.PendingTask task) {
        // 12 has no case of its own, so run() reaches the default success-listener branch.
        type = 12;
        target = task;
        arg = entry;
    }

    @Override
    public final void run() {
        switch(type) {
            default: 
                SuccessListenerEntry entry = (SuccessListenerEntry) arg;
                // The listener is read while holding the entry's lock. If it is null, nothing is
                // delivered; otherwise it receives the task's result.
                synchronized(entry.lock) {
                    SuccessListener listener = entry.listener;
                    if(listener != null) {
                        listener.onSuccess(((PendingTask) target).getResult());
                    }

                    return;
                }
            case 11: 
                Future future = (Future) target;
                // A future that can report its own failure is checked first, so its throwable
                // reaches onFailure directly without calling getDone.
                if(future instanceof FailureAwareFuture) {
                    java.lang.Throwable throwable = ((FailureAwareFuture) future).getFailure();
                    if(throwable != null) {
                        ((ResultCallback) arg).onFailure(throwable);
                        return;
                    }
                }

				Object obj;
				try {
					// An ExecutionException is unwrapped so the callback gets the original cause,
					// and any other throwable from getDone is passed on as is. onSuccess runs only
					// when getDone returned without throwing.
					obj = FutureUtil.getDone(future);
				} catch(ExecutionException executionexception) {
					((ResultCallback) arg).onFailure(executionexception.getCause());
					return;
				} catch(java.lang.Throwable failure) {
					((ResultCallback) arg).onFailure(failure);
					return;
				}
				((ResultCallback) arg).onSuccess(obj);
				break;
            case 10:
                ResultProvider provider = (ResultProvider) target;
                RemoteCallback callback = (RemoteCallback) arg;
                try {
                    // A RemoteException from delivering the result is logged and not rethrown, so
                    // the runnable ends normally.
                    callback.onResult(provider.get());
                } catch (RemoteException remoteexception) {
                    DebugLog.error("", remoteexception);
                }
                break;
            case 9:
                ((MessageRelay) target).consumer.accept((String) arg);
                break;
            case 8:
                EmittedEventHandler handler = (EmittedEventHandler) target;
                Object event = arg;
                try {
                    // Any throwable from the handler is recorded under EventEmitter.notify and
                    // logged, so a failing handler does not propagate out of run().
                    handler.handle(event);
                } catch(java.lang.Throwable e) {
                    AdsRuntime.instance.errorTracker.record(e, "EventEmitter.notify");
                    AdsLogger.error("Event emitter exception.", e);
                }
                break;
            case 7:
                ((AdWebView) target).loadContent((String) arg);
                break;
            case 6:
                int i = WebViewEventHub.instanceCount;
                ((EventSink) target).dispatch("onGcacheInfoEvent", (Map) arg);
                break;
            case 5:
                PlayerAdapter adapter = (PlayerAdapter) target;
                String message = (String) arg;
                PlayerListener playerListener = adapter.listener;
                // With no listener set, the message is dropped. Otherwise it is sent as an
                // exception event with what and extra keys.
                if(playerListener != null) {
                    ((PlayerEventListener) playerListener).dispatchEvent("exception", "what", "ExoPlayerAdapter exception", "extra", message);
                }
                break;
            case 4:
                ((HtmlWebViewHolder) target).webView.loadData((String) arg, "text/html", "UTF-8");
                break;
            case 2:
                AdViewContainer adView = (AdViewContainer) target;
                AdLoadRequest adrequest = (AdLoadRequest) arg;
                try {
                    // An IllegalStateException from the load is reported through a sampled
                    // reporter tagged BaseAdView.loadAd instead of being thrown.
                    adView.controller.load(adrequest.payload);
                } catch(java.lang.IllegalStateException illegalstateexception) {
                    ErrorReporter.sampled(adView.getContext()).report(illegalstateexception, "BaseAdView.loadAd");
                }
                break;
            case 1:
                BillingClientWrapper svc = (BillingClientWrapper) target;
                BillingResult result = (BillingResult) arg;
                // The result goes to the broadcast manager's purchases listener with a null
                // purchase list. With no listener set, only a warning is logged.
                if (svc.broadcastManager.purchasesListener != null) {
                    svc.broadcastManager.purchasesListener.onPurchasesResponse(result, null);
                    return;
                } else {
                    BillingLog.warn("BillingClient", "No valid listener is set in BroadcastManager");
                    return;
                }
            case 0:
                BillingClientWrapper billingclientwrapper = (BillingClientWrapper) target;
                BillingResponseListener responseListener = (BillingResponseListener) arg;
                Objects.requireNonNull(billingclientwrapper);
                // Reports a fixed result with codes 24 and 7, then casts the listener to
                // ProductDetailsCallback and hands it a new empty list. A listener of another type
                // causes ClassCastException.
                BillingResult errorResult = com.android.billingclient.api.b_2.k;
                billingclientwrapper.reportResult(BillingResults.create(24, 7, errorResult));
                ArrayList list = new ArrayList<>();
                ProductDetailsCallback detailsCallback = (ProductDetailsCallback) responseListener;
                detailsCallback.onProductDetailsResponse(list);
        }
    }

    @Override
    public final String toString() {
        switch(type) {
            default: 
                return super.toString();
            case 11: 
                // Produces the simple class name plus one appended entry holding the result
                // callback, linked after the builder's current tail.
                ToStringBuilder builder = new ToStringBuilder(ResultRunnable.class.getSimpleName());
                ResultCallback resultCallback = (ResultCallback) arg;
                ToStringEntry entry = new ToStringEntry(5);
                ((ToStringEntry) builder.tail).next = entry;
                builder.tail = entry;
                entry.value = resultCallback;
                return builder.toString();
        }

    }
}
