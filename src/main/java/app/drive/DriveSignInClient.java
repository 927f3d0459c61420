package app.drive;

import android.content.Intent;

import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.tasks.Task;

/**
 * Wraps the Play services GoogleSignInClient used for the Google Drive login.
 */
public final class DriveSignInClient {
    public final GoogleSignInClient client;

    public DriveSignInClient(GoogleSignInClient client) {
        this.client = client;
    }

    /** Signs the previous account out so the account chooser is shown again. */
    public Task<Void> reset() {
        // Sign-out completes asynchronously; the returned Task finishes once it has.
        return client.signOut();
    }

    public Intent getSignInIntent() {
        return client.getSignInIntent();
    }
}
