package settings;

import android.app.Activity;

/**
 * Rebuilds the settings screen on the main thread after it has handed off to another screen, so
 * the rows reflect the state found on return.
 */
public final class RecreateActivityRunnable implements Runnable {
    public final Activity activity;

    public RecreateActivityRunnable(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        // Skipped once the activity is finishing or destroyed, so a late run never rebuilds a
        // screen that is going away.
        if (!activity.isFinishing() && !activity.isDestroyed())
            activity.recreate();
    }
}
