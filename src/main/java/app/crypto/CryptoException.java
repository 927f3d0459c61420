package app.crypto;

/** A vault record could not be encrypted or decrypted. */
public class CryptoException extends Exception {
    public CryptoException(String message) {
        super(message);
    }

    /**
     * The underlying security exception is kept as the cause.
     */
    public CryptoException(String message, Throwable cause) {
        super(message, cause);
    }
}
