package app.files.ui;

import android.util.Log;

import com.quarelia.filex.SuperExploperActivity;

/**
 * Sign-in failures are only logged; the activity is not notified.
 */
public final class SignInFailureListener implements pb.e_2 {
    public final SuperExploperActivity activity;

    @Override
    public final void onFailure(Exception e) {
        Log.e("aa", "Unable to sign in: Error - .", e);
    }

    public SignInFailureListener(SuperExploperActivity activity) {
        this.activity = activity;
    }
}
