package app.model;

/** The item asked for is gone from its storage. */
public class ItemNotFoundException extends Exception {
    /**
     * Only the message is kept; no cause is chained.
     */
    public ItemNotFoundException(String message) {
        super(message);
    }
}
