/*
 * Runs one of several unrelated actions chosen by an integer type, on a target and an argument
 * fixed at construction. Types 0 to 6 have their own cases, and any other value loads a context
 * value named GLAS into a result source. The casts in each case must match the type, or run()
 * throws ClassCastException.
 */
package billing;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;

import java.util.Objects;
import java.util.concurrent.Future;

import adsclient.ClientConfig;
import adsdebug.StringConsumer;
import adsoverlay.OverlayController;

import app.ads.AnalyticsDispatcher;
import app.ads.ConfigFlag;
import app.ads.ConfigFlags;
import app.ads.ContextValueLoader;
import app.ads.DecoderStats;
import app.ads.DecoderStatsEvent;
import app.ads.EventReporter;
import app.ads.FileLauncher;
import app.ads.FutureHelper;
import app.ads.PendingResult;
import app.ads.PlatformInfo;
import app.ads.PlaybackEventTime;
import app.ads.PlayerComponentListener;
import app.ads.ResultSupplier;
import app.ads.ViewHandler;
import billingutil.BillingLog;
import tasks.ResultSource;
import textutil.TextNormalizer;

public final class TaskRunnable implements Runnable {

    public final int type;
    public final Object target;
    public final Object arg;

    public TaskRunnable(Object obj, Object obj1, int i) {
        type = i;
        target = obj;
        arg = obj1;
    }

    @Override
    public final void run() {
        int i = type;
        // Only case 5 uses flag; it starts true and is cleared when either gate is off.
        boolean flag = true;

        switch (i) {
            default:
                Context context = (Context) target;
                ((ResultSource) arg).setResult(ContextValueLoader.load(context, "GLAS"));
                break;
            case 6:
                ResultSupplier supplier = (ResultSupplier) target;
                // Completes the pending result's future with the supplier's value, which is
                // obtained on this thread.
                FutureHelper.complete(((PendingResult) arg).future, supplier.get());
                break;
            case 5:
                ConfigFlag configFlag = ConfigFlags.VIEW_HANDLING;

                Boolean boolean_ = (Boolean) ClientConfig.instance.flagStore.get(configFlag);
                // The view is handled only when both the view-handling config flag and the
                // normalizer settings are enabled.
                if (!boolean_.booleanValue() || !TextNormalizer.settings.enabled) {
                    flag = false;
                }
                if (flag) {
                    View view = (View) arg;
                    ((ViewHandler) target).handle(view);
                }
                break;
            case 4:
                String s = (String) arg;
                ((EventReporter) target).report(s, null);
                break;
            case 3:
                String s2 = (String) arg;
                ((StringConsumer) target).accept(s2);
                break;
            case 2:
                FileLauncher launcher = (FileLauncher) target;
                DecoderStats stats = (DecoderStats) arg;
                Objects.requireNonNull(launcher);
                // Takes the stats' monitor once so that their latest values are visible here.
                synchronized (stats) {
                }
                int sdkInt = PlatformInfo.SDK_INT;
                PlayerComponentListener componentListener = (PlayerComponentListener) launcher.componentListener;
                AnalyticsDispatcher dispatcher = (AnalyticsDispatcher) componentListener.player.analyticsDispatcher;
                PlaybackEventTime eventTime = dispatcher.playingEventTime();
                // Sends the decoder stats as a DecoderStatsEvent with event code 1020 at the
                // dispatcher's playing event time.
                dispatcher.sendEvent(eventTime, 1020, new DecoderStatsEvent(eventTime, stats, 1));
                Objects.requireNonNull(componentListener.player);
                Objects.requireNonNull(componentListener.player);
                break;
            case 1:
                OverlayController controller = (OverlayController) target;
                Drawable drawable = (Drawable) arg;
                // Sets the drawable as the window background of the overlay's activity.
                controller.overlay.activity.getWindow().setBackgroundDrawable(drawable);
                break;
            case 0:
                Future future = (Future) target;
                // A future that has already finished or been cancelled is left alone. Otherwise it
                // is cancelled with interruption allowed and a warning is logged, and then the
                // runnable runs if one was given.
                if (future.isDone() || future.isCancelled()) {
                    return;
                } else {
                    Runnable runnable = (Runnable) arg;
                    future.cancel(true);
                    BillingLog.warn("BillingClient", "Async task is taking too long, cancel it!");
                    if (runnable != null) {
                        runnable.run();
                        return;
                    }
                }
                break;
        }
    }
}
