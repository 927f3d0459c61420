package standin;

import java.io.IOException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

/**
 * Stands in for Google's sign-in service as the app reaches it through Play services
 * (GoogleAccountCredential.getToken, GoogleAuthUtil): gives an access token for an account that is on
 * this device. The Drive stand-in (DriveServer) takes only the tokens given here.
 */
public final class DriveSignIn implements drive.DriveClient.TokenSource {
    private static final Set<String> accounts = new HashSet<>();
    private static final Map<String, String> tokens = new HashMap<>();

    /** Puts a Google account on the device. */
    public static synchronized void addAccount(String accountName) {
        accounts.add(accountName);
    }

    @Override
    public String getToken(String accountName) throws IOException {
        synchronized (DriveSignIn.class) {
            if (!accounts.contains(accountName)) {
                throw new IOException("No Google account " + accountName + " on this device");
            }
            // A token, once given, never expires here, unlike a Google access token.
            if (!tokens.containsKey(accountName)) {
                tokens.put(accountName, "ya29." + UUID.randomUUID());
            }
            return tokens.get(accountName);
        }
    }

    public static synchronized boolean isIssued(String token) {
        return tokens.containsValue(token);
    }
}
