/*
 * Runnable that shows its message as a long toast using the activity's application context. Run it
 * on a thread with a Looper, normally the UI thread.
 */
package app.files.ui;

import android.widget.Toast;

import com.quarelia.filex.SuperExploperActivity;

public final class ToastMessageRunnable implements Runnable {

    public final SuperExploperActivity activity;
    public final String message;

    public ToastMessageRunnable(SuperExploperActivity a, String message) {
        this.activity = a;
        this.message = message;
    }

    @Override
    public void run() {
        Toast.makeText(activity.getApplicationContext(), message, Toast.LENGTH_LONG).show();
    }
}
