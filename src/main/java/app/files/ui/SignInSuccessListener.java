/*
 * After a successful Google sign-in, logs the account email and saves a "GDRIVE" CloudAccount for
 * it through CloudStore, using the application context. Only then does it ask the activity to open
 * Google Drive for that email, so the account is stored before the drive view opens.
 */
package app.files.ui;

import android.util.Log;

import com.quarelia.filex.SuperExploperActivity;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.tasks.OnSuccessListener;

import androidx.activity.CloudStore;

public final class SignInSuccessListener implements OnSuccessListener<GoogleSignInAccount> {
    public final SuperExploperActivity activity;

    @Override
    public final void onSuccess(GoogleSignInAccount account) {
        String email = account.getEmail();
        Log.d("SEA", "Signed in as " + email);
        // The same email value is passed in three argument positions of the CloudAccount
        // constructor.
        CloudStore.saveAccount(new CloudAccount("GDRIVE", email, email, 0, "", email), activity.getApplicationContext());
        activity.openGoogleDrive(email);
    }

    public SignInSuccessListener(SuperExploperActivity superExploperActivity) {
        this.activity = superExploperActivity;
    }
}
