package app.stream;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/** Copies a stream to another. */
public final class StreamCopier {
    private StreamCopier() {
    }

    /** Copies everything from in to out (neither is closed); returns the byte count. */
    public static long copy(InputStream in, OutputStream out) throws IOException {
        // Copies in 64 KiB chunks. read may return fewer bytes, so only the bytes actually read
        // are written.
        byte[] buffer = new byte[65536];
        long total = 0;
        int read;
        while ((read = in.read(buffer)) != -1) {
            out.write(buffer, 0, read);
            total += read;
        }
        // Flushed but not closed, so buffered output reaches out before returning.
        out.flush();
        return total;
    }
}
