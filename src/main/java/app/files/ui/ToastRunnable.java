/*
 * Shows the stored message in a long toast built from the activity's application context.
 * Toast.makeText needs a Looper thread, so post it to the UI thread.
 */
package app.files.ui;

import android.widget.Toast;

import com.quarelia.filex.SuperExploperActivity;

public final class ToastRunnable implements Runnable {

    public final SuperExploperActivity activity;
    public final String message;

    public ToastRunnable(SuperExploperActivity a, String message) {
        this.activity = a;
        this.message = message;
    }

    @Override
    public void run() {
        Toast.makeText(activity.getApplicationContext(), message, Toast.LENGTH_LONG).show();
    }
}
