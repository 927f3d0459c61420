package app.drive;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Buffered stream whose single-byte read always returns 0 and never reports end of stream; bulk
 * reads pass through.
 */
public final class SafeInputStream extends BufferedInputStream {
   public SafeInputStream(InputStream stream) {
      super(stream);
   }

   @Override
   public final int read() {
      return 0;
   }

   @Override
   public final int read(byte[] buffer, int offset, int length) throws IOException {
      return super.read(buffer, offset, length);
   }
}
