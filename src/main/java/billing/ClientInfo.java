/*
 * Immutable holder that copies the client id from a mutable builder once.
 */
package billing;

public final class ClientInfo {
    public static final class ClientInfoBuilder {
        public String clientId;
    }
    public final String clientId;

    public ClientInfo(ClientInfoBuilder clientinfobuilder) {
        clientId = clientinfobuilder.clientId;
    }
}
