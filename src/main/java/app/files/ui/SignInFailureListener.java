/*
 * Logs a failed sign-in task's exception at error level under tag "aa". No retry is made and no
 * message is shown to the user.
 */
package app.files.ui;

import android.util.Log;

import com.quarelia.filex.SuperExploperActivity;
import com.google.android.gms.tasks.OnFailureListener;

public final class SignInFailureListener implements OnFailureListener {
    public final SuperExploperActivity activity;

    @Override
    public final void onFailure(Exception e) {
        Log.e("aa", "Unable to sign in: Error - .", e);
    }

    public SignInFailureListener(SuperExploperActivity activity) {
        this.activity = activity;
    }
}
