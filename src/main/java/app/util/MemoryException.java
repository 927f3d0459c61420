package app.util;

/** The device ran out of memory while working on a (large) file. */
public class MemoryException extends Exception {
    public MemoryException(Throwable cause) {
        // The cause is kept, so the original error stays in the stack trace.
        super("Not enough memory", cause);
    }
}
