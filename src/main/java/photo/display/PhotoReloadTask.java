/*
 * Runnable that, when run, waits 1000 ms on the running thread's Handler and then reloads the
 * activity's photoAdapter.
 */
package photo.display;

import android.os.Handler;

import com.quarelia.filex.PhotoDisplay.PhotoActivity;

/**
 * Task to reload the photos on the screen after a short delay
 */

public final class PhotoReloadTask implements Runnable {
    public final PhotoActivity activity;

    public PhotoReloadTask(PhotoActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        Handler transitionHandler = new Handler();
        transitionHandler.postDelayed(new Runnable() {
            @Override
            public final void run() {
                // The field is read when the delay ends, so the adapter current at that time is
                // the one reloaded.
                activity.photoAdapter.reload();
            }
        }, 1000);


    }
}
