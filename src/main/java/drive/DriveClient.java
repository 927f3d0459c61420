package drive;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.Scope;
import com.google.api.client.googleapis.extensions.android.gms.auth.GoogleAccountCredential;
import com.google.api.client.http.HttpRequestInitializer;
import com.google.api.client.http.javanet.NetHttpTransport;
import com.google.api.client.json.gson.GsonFactory;
import com.google.api.services.drive.Drive;
import com.google.api.services.drive.DriveScopes;

import java.io.IOException;
import java.util.Collections;

import app.drive.DriveFileRef;
import app.drive.DriveSignInClient;

/**
 * Google Drive access: the sign-in client for the login screen, and the Drive v2 service for a
 * signed-in account.
 */
public final class DriveClient {
    /**
     * The sign-in client is created once per DriveClient, from the first activity passed to
     * getClient.
     */
    public DriveSignInClient signInClient = null;

    /** Where the Drive API is reached; Google's own root unless set otherwise. */
    public static String rootUrl = Drive.DEFAULT_ROOT_URL;

    /** Gives an account's access token; when null, Play services (GoogleAccountCredential) does. */
    public static TokenSource tokenSource = null;

    public interface TokenSource {
        String getToken(String accountName) throws IOException;
    }

    public DriveClient() {
    }

    /** The sign-in client asks for the email and full Drive access. */
    public DriveSignInClient getClient(Activity activity) {
        if (signInClient == null) {
            GoogleSignInOptions options = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                    .requestEmail()
                    .requestScopes(new Scope(DriveScopes.DRIVE))
                    .build();
            signInClient = new DriveSignInClient(GoogleSignIn.getClient(activity, options));
        }
        return signInClient;
    }

    /**
     * Builds the Drive service for a signed-in account (email). The token is fetched on first use,
     * so this must run off the main thread before any request is executed.
     */
    public static DriveFileRef buildDriveRef(Context context, String accountName, String applicationName) {
        // The application context is used so the credential does not hold on to an activity.
        GoogleAccountCredential credential = GoogleAccountCredential.usingOAuth2(context.getApplicationContext(), Collections.singleton(DriveScopes.DRIVE));
        credential.setSelectedAccountName(accountName);
        // tokenSource is copied into a local, so a later change to the static field does not
        // affect a service that is already built.
        final TokenSource tokens = tokenSource;
        // With a TokenSource, every request that is built calls getToken and sets a Bearer header.
        // An IOException from getToken therefore fails that request.
        HttpRequestInitializer initializer = tokens == null ? credential
                : request -> request.getHeaders().setAuthorization("Bearer " + tokens.getToken(accountName));
        Drive service = new Drive.Builder(new NetHttpTransport(), GsonFactory.getDefaultInstance(), initializer)
                .setRootUrl(rootUrl)
                .setApplicationName(applicationName)
                .build();
        return new DriveFileRef(service, accountName);
    }
}
