/*
 * When run, posts a task that fires after delayMillis (1000 ms, fixed by the constructor). The
 * task clears the recent adapter's selection and hides the main screen bottom bar. new Handler()
 * binds to the calling thread's Looper, so run() must be called on a thread that has one, such as
 * the main thread.
 */
package app.files.ui;

import android.os.Handler;

import android.view.View;
import com.quarelia.filex.R;
import com.quarelia.filex.SuperExploperActivity;

public final class HideBottomBarRunnable implements Runnable {
    public final SuperExploperActivity activity;
    public final long delayMillis;

    @Override
    public final void run() {
        new Handler().postDelayed(new Runnable() {
            @Override
            public final void run() {
                HideBottomBarRunnable.this.activity.recentAdapter.clearSelection();
                // GONE, so the bar also frees its layout space.
                HideBottomBarRunnable.this.activity.findViewById(R.id.cardMainScreenBottomBar).setVisibility(View.GONE);
            }
        }, this.delayMillis);
    }

    public HideBottomBarRunnable(SuperExploperActivity activity) {
        this.activity = activity;
        this.delayMillis = 1000L;
    }
}
