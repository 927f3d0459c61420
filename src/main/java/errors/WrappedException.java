/*
 * Coded exception built from a numeric code and message, or wrapping a cause.
 */
package errors;

public final class WrappedException extends exceptions.CodedException {

    public WrappedException(long code, String msg) {
        super(code, msg);
    }

    public WrappedException(Throwable cause) {
        super(cause);
    }
}
