package androidx.biometric;

import com.dropbox.core.DbxHost;
import com.dropbox.core.DbxRequestConfig;
import com.dropbox.core.http.HttpRequestor;
import com.dropbox.core.http.StandardHttpRequestor;
import com.dropbox.core.oauth.DbxCredential;
import com.dropbox.core.v2.DbxClientV2;

import app.dropbox.DropboxAccount;

/**
 * Project helper (not part of androidx.biometric; the callers name this package): builds the
 * Dropbox client for one linked account. Also known in the decompiled code as z_2.q.
 */
public final class DropboxClients {
    /** Dropbox app key; the AuthActivity callback scheme is "db-" + this key. Placeholder until the real key is set. */
    public static final String APP_KEY = "your-app-key";

    /** Dropbox's hosts and how requests reach them: the real ones unless the start sets others. */
    public static DbxHost host = DbxHost.DEFAULT;
    /**
     * This is static and shared: changing it affects every client built afterwards, not clients
     * that already exist.
     */
    public static HttpRequestor httpRequestor = StandardHttpRequestor.INSTANCE;

    public static DbxRequestConfig requestConfig(String clientIdentifier) {
        // Every client, whichever host it targets, sends its requests through this requestor.
        return DbxRequestConfig.newBuilder(clientIdentifier).withHttpRequestor(httpRequestor).build();
    }

    private DropboxClients() {
    }

    /**
     * Builds a DbxClientV2 for the stored token. With a refresh token the client refreshes the
     * short-lived access token itself (expiry unknown, so it is refreshed before first use); the
     * SDK gives such a client only the real hosts. A token without one is used at {@link #host}.
     * The account name is left null; reading it needs a network call.
     */
    public static DropboxAccount createAccount(String clientIdentifier, String accessToken, String accountId, String refreshToken) {
        DbxRequestConfig config = requestConfig(clientIdentifier);
        DbxClientV2 client;
        // An empty refresh token counts as none. CloudStore reads a missing token as "", so that
        // case takes the plain-token branch.
        if (refreshToken != null && !refreshToken.equals("")) {
            // The app key goes with the refresh token as the client id when the token is
            // refreshed, so it must belong to the app that issued the token.
            client = new DbxClientV2(config, new DbxCredential(accessToken, 0L, refreshToken, APP_KEY));
        } else {
            client = new DbxClientV2(config, accessToken, host);
        }
        return new DropboxAccount(client, accountId, null);
    }
}
