/*
 * Shared handler instances: supply always throws IllegalStateException, and accept casts its
 * argument to Releasable and releases it. The four constants are separate instances with identical
 * behaviour.
 */
package app.ads;

public final class NoOpHandlers implements ValueSource, ItemConsumer, TaskConsumer {
    public static final NoOpHandlers UNSUPPORTED_SUPPLIER = new NoOpHandlers();

    @Override
    public Object supply() {
        throw new IllegalStateException();
    }

    @Override
    public void accept(Object obj) {
        Releasable owner = (Releasable) obj;
        owner.release();
    }

    public static final NoOpHandlers RELEASE_CALLBACK = new NoOpHandlers();
    public static final NoOpHandlers RELEASE_LISTENER = new NoOpHandlers();
    public static final NoOpHandlers RELEASE_ACTION = new NoOpHandlers();
}
