/*
 * Runs one of several unrelated actions chosen by an integer id, on a target and an argument fixed
 * at construction. run() casts both to the types that id expects, so a mismatched pair fails with
 * ClassCastException when it runs. Ids 0 to 6 each have their own case, and any other id delivers
 * a task's exception to a failure listener.
 */
package billing;

import android.content.Context;
import android.graphics.Bitmap;

import java.util.Objects;
import java.util.concurrent.Executor;

import adsclient.ClientConfig;
import adsclient.SwitchTask;
import adsevents.NamedEvent;
import adsruntime.AdsRuntime;
import galranex.AdsRequestTask;

import app.ads.AdWebView;
import app.ads.AdsExecutor;
import app.ads.AnalyticsDispatcher;
import app.ads.AttributionHandler;
import app.ads.ByteSequence;
import app.ads.ByteSequenceOutput;
import app.ads.ConfigFlag;
import app.ads.ConfigFlags;
import app.ads.ErrorReporter;
import app.ads.ImageMessage;
import app.ads.ListenerRelay;
import app.ads.LiteralBytes;
import app.ads.MessageBuilder;
import app.ads.PlatformInfo;
import app.ads.PlaybackEventTime;
import app.ads.PlayerComponentListener;
import app.ads.QueuedRequest;
import app.ads.ReportMessage;
import app.ads.RequestQueue;
import app.ads.ScreenshotRecorder;
import app.files.EnumNames;
import billingutil.ArrayFixedList;
import billingutil.FixedList;
import billingutil.FixedListIterator;
import com.android.billingclient.api.BillingResult;
import tasks.FailureListener;
import tasks.FailureListenerEntry;
import tasks.PendingTask;

public final class DispatchRunnable implements Runnable {

    public final Object target;
    public final Object arg;
    public final int id;

    // This overload takes its two objects in reverse order.
    public DispatchRunnable(Object obj, Object obj1, int i, EnumNames enumnames) {
        id = i;
        target = obj1;
        arg = obj;
    }

    /**
     * Fixed to id 4, whose case only calls resetContent on the view. The about:blank argument is
     * stored, but that case does not read it.
     */
    public DispatchRunnable(AdWebView webView) {
        id = 4;
        target = webView;
        arg = "about:blank";
    }

    public DispatchRunnable(Object obj, Object obj1, int i) {
        id = i;
        target = obj;
        arg = obj1;
    }

    @Override
    public final void run() {
        switch (id) {
            default:
                // The listener is read while holding the entry's lock. A null listener means
                // nothing is delivered.
                FailureListenerEntry entry = (FailureListenerEntry) arg;
                synchronized (entry.lock) {
                    FailureListener listener = entry.listener;
                    if(listener != null) {
                        PendingTask task = (PendingTask) target;
                        Exception exception = task.getException();
                        // Throws NullPointerException with the message null reference if the task
                        // holds no exception, before the listener is called.
                        Objects.requireNonNull(exception, "null reference");
                        listener.onFailure(exception);
                    }

                    return;
                }
            case 6:
                ListenerRelay relay = (ListenerRelay) target;
                String s = (String) arg;
                Objects.requireNonNull(relay);
                int sdkInt = PlatformInfo.SDK_INT;
                // Reaches the analytics dispatcher through the relay's component listener and its
                // player. The string argument is then sent as a NamedEvent with event code 1012 at
                // the dispatcher's reading event time.
                AnalyticsDispatcher dispatcher = (AnalyticsDispatcher) ((PlayerComponentListener) relay.componentListener).player.analyticsDispatcher;
                PlaybackEventTime eventTime = dispatcher.readingEventTime();
                dispatcher.sendEvent(eventTime, 1012, new NamedEvent(eventTime, s));
                break;
            case 5:
                boolean flag;
                ErrorReporter reporter;
                AttributionHandler handler = (AttributionHandler) target;
                java.lang.Throwable throwable = (java.lang.Throwable) arg;
                Objects.requireNonNull(handler);
                ConfigFlag configFlag = ConfigFlags.UNSAMPLED_ATTRIBUTION;
                // The unsampled-attribution flag picks the reporter. True stores an unsampled
                // reporter on the handler and tags the report AttributionReporting. False stores a
                // sampled one and tags it AttributionReportingSampled.
                flag = ((Boolean) ClientConfig.instance.flagStore.get(configFlag)).booleanValue();
                if (flag) {
                    reporter = ErrorReporter.unsampled(handler.context);
                    handler.unsampledReporter = reporter;
                    reporter.report(throwable, "AttributionReporting");
                } else {
                    reporter = ErrorReporter.sampled(handler.context);
                    handler.sampledReporter = reporter;
                    reporter.report(throwable, "AttributionReportingSampled");
                }
                break;
            case 4:
                AdWebView webView = (AdWebView) target;
                webView.resetContent();
                break;
            case 3:
                ScreenshotRecorder recorder = (ScreenshotRecorder) target;
                Bitmap bitmap = (Bitmap) arg;
                Objects.requireNonNull(recorder);
                LiteralBytes empty = ByteSequence.EMPTY;
                ByteSequenceOutput output = new ByteSequenceOutput();
                Bitmap.CompressFormat compressformat = Bitmap.CompressFormat.PNG;
                // Compresses the bitmap as PNG into an in-memory byte output. PNG is lossless, so
                // the quality value 0 has no effect.
                bitmap.compress(compressformat, 0, output);
                // The image message is built and set on the recorder's report builder while
                // holding the recorder's lock, so it does not interleave with other code that
                // takes the same lock.
                synchronized (recorder.lock) {
                    MessageBuilder reportBuilder = recorder.reportBuilder;
                    MessageBuilder imageBuilder = ImageMessage.newBuilder();
                    ByteSequence bytes = output.toByteSequence();
                    // Each setter below writes to the builder's instance directly, so copyOnWrite
                    // is called before each one.
                    imageBuilder.copyOnWrite();
                    ImageMessage.setData((ImageMessage) imageBuilder.instance, bytes);
                    imageBuilder.copyOnWrite();
                    ImageMessage.applyImageType((ImageMessage) imageBuilder.instance);
                    imageBuilder.copyOnWrite();
                    ImageMessage.applyImageSource((ImageMessage) imageBuilder.instance);
                    ImageMessage image = (ImageMessage) imageBuilder.build();
                    reportBuilder.copyOnWrite();
                    ReportMessage.setImage((ReportMessage) reportBuilder.instance, image);
                    return;
                }
            case 2:
                QueuedRequest request;
                request = (QueuedRequest) target;
                RequestQueue requestQueue = (RequestQueue) arg;
                try {
                    // put can wait for the queue to accept the request. If the thread is
                    // interrupted, the request is not queued and the thread's interrupt flag is
                    // set again so that code further up can still see it.
                    requestQueue.pending.put(request);
                    break;
                } catch(java.lang.InterruptedException interruptedexception) {
                    java.lang.Thread.currentThread().interrupt();
                }
                break;
            case 1:
                AdsRequestTask requestTask = (AdsRequestTask) target;
                Executor executor = (AdsExecutor) arg;
                Objects.requireNonNull(requestTask);
                AdsRuntime runtime = AdsRuntime.instance;
                // If the shared request cache has no entry for this context, options and key, the
                // entry is stored and nothing else runs. Only an already cached request is handed
                // to the executor, as a SwitchTask built with 1.
                if(!runtime.requestCache.contains(requestTask.context, requestTask.options, requestTask.key)) {
                    Context context = requestTask.context;
                    runtime.requestCache.store(context, requestTask.options, requestTask.key);
                    return;
                } else {
                    SwitchTask switchTask = new SwitchTask(requestTask, 1);
                    executor.execute(switchTask);
                    return;
                }
            case 0:
                BillingResult result;
                BillingClientWrapper wrapper = (BillingClientWrapper) target;
                PurchasesListener purchasesListener = (PurchasesListener) arg;
                Objects.requireNonNull(wrapper);
                // Reports a fixed billing result with codes 24 and 9 through the wrapper, then
                // gives the listener the same result with an empty purchase list.
                result = com.android.billingclient.api.b_2.k;
                wrapper.reportResult(BillingResults.create(24, 9, result));
                FixedListIterator emptyIterator = FixedList.EMPTY_ITERATOR;
                purchasesListener.onPurchasesResponse(result, ArrayFixedList.EMPTY);
                break;
            }
    }
}
