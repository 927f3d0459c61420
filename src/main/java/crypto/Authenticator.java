/*
 * Contract for token authenticators: a support check per context, token exchange, and a listener
 * hook.
 */
package crypto;

import java.io.IOException;

import listeners.AuthListener;
import session.SessionSetup;

public interface Authenticator {

    boolean isSupported(AesCmac context);

    MacData authenticate(AesCmac context, byte[] token, SessionSetup callbackFactory) throws IOException;

    void setListener(AuthListener listener);
}
