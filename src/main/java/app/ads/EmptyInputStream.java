/*
 * Input stream that is always at its end: every read returns -1.
 */
package app.ads;

import java.io.InputStream;

public final class EmptyInputStream extends InputStream {
    @Override
    public final int read() {
        return -1;
    }
}
