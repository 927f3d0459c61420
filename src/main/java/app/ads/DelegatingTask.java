/*
 * A single callback class whose behaviour is chosen by kind; value and owner hold whatever objects
 * that kind casts them to. Kind 1 reports a URL built from an AdEventReporter. Kind 2 runs a batch
 * of futures in sequence for an AdapterChain. Kind 3 stores a loaded web view on a NativeAdLoader
 * and creates a session for its pending slot. Kind 4 marks native assets as loaded. Every other
 * kind forwards to the listener of a TaskGraph runner. toString is special only for kind 7, and
 * isAvailable reads value as a galranex ServiceState.
 */
package app.ads;

import java.util.List;

public class DelegatingTask implements ResultCallback {

    // Selects which callback behaviour this instance carries out
    public final int kind;
    public final Object value;
    public final Object owner;

    /**
     * Kind 0 falls through to the default branches, so value must be a GraphTask and owner a
     * TaskGraph.
     */
    public DelegatingTask(Object value, Object owner) {
        this.kind = 0;
        this.value = value;
        this.owner = owner;
    }

    /**
     * Kind 3 with a fixed name string as value, which onSuccess later passes to createSession.
     */
    public DelegatingTask(NativeAdLoader loader) {
        this.kind = 3;
        this.value = "Google";
        this.owner = loader;
    }

    public final boolean isAvailable() {
        Object obj = this.value;
        return ((galranex.ServiceState) obj).isReady();
    }

    @Override
    public final void onFailure(Throwable th) {
        switch (this.kind) {
            case 1: {
                AdEventReporter eventReporter = (AdEventReporter) this.owner;
                UrlReporter urlReporter = eventReporter.reporter;
                UrlBuilder urlBuilder = eventReporter.urlBuilder;
                AdResponse response = eventReporter.response;
                AdConfig config = eventReporter.config;
                List list = eventReporter.trackingUrls();
                // On failure the URL is built with a null result, whereas onSuccess passes the
                // returned string in that slot.
                urlReporter.report(urlBuilder.build(response, config, false, (String) this.value, null, list));
                return;
            }
            case 2:
                ((ResultCallback) this.value).onFailure(th);
                // The wrapped callback hears of the failure first, and only then is the chain
                // finished.
                AdapterChain.finish((AdapterChain) this.owner);
                return;
            case 3: {
                Flag flag = Flags.omidNativeDisplayFlag;
                // The exception is reported only when the flag is on; otherwise the failure is
                // silently dropped.
                if ((Boolean) client.ClientConfig.instance.flags.get(flag)) {
                    runtime.AdRuntime.instance.errorReporter.reportException(th, "omid native display exp");
                }
                return;
            }
            // Kind 4 ignores failures entirely.
            case 4:
                return;
            default:
                ((TaskGraph) this.owner).runner.listener.onTaskFailed((GraphTask) this.value, th);
                return;
        }
    }

    @Override
    public final void onSuccess(Object obj) {
        switch (this.kind) {
            case 1: {
                AdEventReporter eventReporter = (AdEventReporter) this.owner;
                String name = (String) this.value;
                String result = (String) obj;
                eventReporter.reporter.report(eventReporter.urlBuilder.build(eventReporter.response, eventReporter.config, false, name, result, eventReporter.trackingUrls()));
                return;
            }
            case 2: {
                List list = ((FutureBatch) obj).futures;
                ResultCallback callback = (ResultCallback) this.value;
                AdapterChain chain = (AdapterChain) this.owner;
                // The futures run in list order. Each earlier link is wrapped in catching, so any
                // Throwable from it is handed to a CallbackAdapter before the next ChainStep is
                // applied. For example, three futures give three catch-then-transform links that
                // start from an immediate null.
                if (list != null && !list.isEmpty()) {
                    futures.ChainableFuture chained = FutureUtil.immediate(null);
                    for (futures.ChainableFuture next : (List<futures.ChainableFuture>) list) {
                        chained = FutureUtil.transform(FutureUtil.catching(chained, Throwable.class, new CallbackAdapter(callback, 2), chain.executor), new ChainStep(chain, callback, next, 0), chain.executor);
                    }
                    // The completion task is attached to the last link only, so it runs after
                    // every step.
                    FutureUtil.addCallback(chained, new billing.CompletionTask(chain, callback, 5, null), chain.executor);
                } else {
                    // A null or empty batch skips chaining and runs a CallbackRunnable directly on
                    // the chain executor.
                    chain.executor.execute(new CallbackRunnable(callback, 5));
                }
                return;
            }
            case 3: {
                NativeAdLoader loader = (NativeAdLoader) this.owner;
                AdWebView adView = (AdWebView) obj;
                NativeAdState state = loader.state;
                // The web view is stored while holding the state's lock.
                synchronized (state) {
                    state.adView = adView;
                }
                NativeAdLoader currentLoader = (NativeAdLoader) this.owner;
                SessionSlot slot = currentLoader.state.pendingSession();
                OmidSession session = currentLoader.createSession((String) this.value, true);
                // A pending slot with no session to receive is cancelled without interrupting;
                // when no slot is pending, the session is not used.
                if (session != null && slot != null) {
                    slot.setSession(session);
                } else if (slot != null) {
                    slot.cancel(false);
                }
                return;
            }
            // The assets are flagged as loaded before the listener is notified with value as the
            // name.
            case 4:
                ((NativeAdAssets) obj).loaded = true;
                ((NativeAdListenerProxy) this.owner).listener.notifyLoaded((String) this.value);
                return;
            default:
                ((TaskGraph) this.owner).runner.listener.onTaskSucceeded((GraphTask) this.value);
                return;
        }
    }

    @Override
    public final String toString() {
        switch (this.kind) {
            case 7:
                // Kind 7 holds a Class in value and a ValueAdapter in owner; for example, a String
                // class prints Factory[typeHierarchy=java.lang.String,adapter=...].
                return new StringBuilder("Factory[typeHierarchy=").append(((Class) this.value).getName())
                        .append(",adapter=").append((json.ValueAdapter) this.owner).append("]").toString();
            default:
                return super.toString();
        }
    }

    /**
     * General constructor. Its argument order is owner then value, the reverse of the two-argument
     * constructor, and the marker is not stored.
     */
    public DelegatingTask(Object owner, Object value, int kind, app.Marker marker) {
        this.kind = kind;
        this.value = value;
        this.owner = owner;
    }
}
