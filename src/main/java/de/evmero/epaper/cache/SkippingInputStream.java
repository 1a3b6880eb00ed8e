package de.evmero.epaper.cache;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Makes skip advance the full n bytes unless end of stream comes first.
 */
final class SkippingInputStream extends FilterInputStream {
   public SkippingInputStream(InputStream inputStream) {
      super(inputStream);
   }

   // Keeps skipping until n bytes are passed; reads one byte when the stream skips none
   @Override
   public final long skip(long n) throws IOException {
      long totalSkipped;
      long skipped;
      for(totalSkipped = 0L; totalSkipped < n; totalSkipped += skipped) {
         skipped = this.in.skip(n - totalSkipped);
         if(skipped == 0L) {
            // A stream may skip 0 bytes without being at the end; reading one byte tells the two
            // apart.
            if(this.read() < 0) {
               break;
            }

            skipped = 1L;
         }
      }

      return totalSkipped;
   }
}
