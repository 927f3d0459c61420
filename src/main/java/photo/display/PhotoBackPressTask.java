/*
 * Runnable that, when run, schedules activity.onBackPressed() 200 ms later on the Handler of the
 * running thread.
 */
package photo.display;

import android.os.Handler;

import com.quarelia.filex.PhotoDisplay.PhotoFullScreenActivity;

/**
 * Task to go back to the previous activity after a short delay
 *
 */

public final class PhotoBackPressTask implements Runnable {
    public final PhotoFullScreenActivity activity;

    public PhotoBackPressTask(PhotoFullScreenActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        // new Handler() binds to the current thread's Looper, so run must be called on a thread
        // that has one.
        Handler transitionHandler = new Handler();
        transitionHandler.postDelayed(new Runnable() {
            @Override
            public final void run() {
                activity.onBackPressed();
            }
        }, 200);


    }
}
