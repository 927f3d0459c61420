/*
 * Runnable that, when run, schedules a DialogFragment dismissal 500 ms later on a Handler of the
 * calling thread's looper. AppUtils.dismissDialogDelayed runs it on the UI thread, so the
 * dismissal happens there too.
 */
package app.util;

import android.os.Handler;
import android.util.Log;

import androidx.fragment.app.DialogFragment;

public final class DismissDelayRunnable implements Runnable {
    public final int delayMillis;
    public final DialogFragment dialog;

    public DismissDelayRunnable(DialogFragment dialog) {
        this.dialog = dialog;
        this.delayMillis = 500;
    }

    @Override
    public void run() {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                try {
                    dialog.dismiss();
                } catch (Exception ex) {
                    // A failed dismissal is logged rather than thrown from the delayed callback.
                    Log.e("l", String.valueOf(ex.getLocalizedMessage()));
                }
            }
        }, delayMillis);
    }
}
