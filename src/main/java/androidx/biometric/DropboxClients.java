package androidx.biometric;

import com.dropbox.core.DbxRequestConfig;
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

    private DropboxClients() {
    }

    /**
     * Builds a DbxClientV2 for the stored token. With a refresh token the client refreshes the
     * short-lived access token itself (expiry unknown, so it is refreshed before first use).
     * The account name is left null; reading it needs a network call.
     */
    public static DropboxAccount createAccount(String clientIdentifier, String accessToken, String accountId, String refreshToken) {
        DbxRequestConfig config = DbxRequestConfig.newBuilder(clientIdentifier).build();
        DbxClientV2 client;
        if (refreshToken != null && !refreshToken.equals("")) {
            client = new DbxClientV2(config, new DbxCredential(accessToken, 0L, refreshToken, APP_KEY));
        } else {
            client = new DbxClientV2(config, accessToken);
        }
        return new DropboxAccount(client, accountId, null);
    }
}
