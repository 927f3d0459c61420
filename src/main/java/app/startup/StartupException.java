/*
 * Unchecked error raised when startup component discovery or creation fails.
 */
package app.startup;

public final class StartupException extends RuntimeException {
   public StartupException(Throwable cause) {
      super(cause);
   }

   public StartupException() {
      super("Context cannot be null");
   }
}
