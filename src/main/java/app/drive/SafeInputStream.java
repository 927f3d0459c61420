/*
 * Buffers the stream that DriveEntry.moveInto uploads; both read overrides defer to
 * BufferedInputStream, so reads behave exactly as they do there.
 */
package app.drive;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Buffered stream whose single-byte and bulk reads pass through.
 */
public final class SafeInputStream extends BufferedInputStream {
   public SafeInputStream(InputStream stream) {
      super(stream);
   }

   @Override
   public final int read() throws IOException {
      return super.read();
   }

   @Override
   public final int read(byte[] buffer, int offset, int length) throws IOException {
      return super.read(buffer, offset, length);
   }
}
