/*
 * Adapts a single-sample extractor for PNG images, passing every call except release straight to
 * the delegate.
 */
package app.image;

import java.io.EOFException;

import extractor.Extractor;
import extractor.ExtractorInput;
import extractor.ExtractorOutput;
import extractor.PositionHolder;
import extractor.SingleSampleExtractor;

public final class PngExtractor implements Extractor {
   /**
    * The delegate is built with a fixed constant, 2 and the image/png MIME type.
    */
   public final SingleSampleExtractor delegate = new SingleSampleExtractor(35152, 2, "image/png");

   @Override
   public void init(ExtractorOutput output) {
      delegate.init(output);
   }

   @Override
   public boolean sniff(ExtractorInput input) {
      return delegate.sniff(input);
   }

   @Override
   public void seek(long position, long us) {
      delegate.seek(position, us);
   }

   @Override
   public int read(ExtractorInput input, PositionHolder positionHolder) throws EOFException {
      return delegate.read(input, positionHolder);
   }

   /**
    * Release does nothing and is not forwarded to the delegate.
    */
   @Override
   public void release() {
   }
}
