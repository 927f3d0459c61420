/*
 * Base binder stub for response listeners, built with a null descriptor.
 */
package app.ads;

public abstract class AbstractResponseStub extends BinderStub implements ResponseListener {
    public static final int DEFAULT_FLAGS = 0;

    protected AbstractResponseStub() {
        super(null);
    }
}
