/*
 * Formats a positive byte count with the largest binary unit it reaches, showing at most one
 * decimal. Units run largest first, so the first size not above the count wins: 1536 gives "1.5
 * KB" and 500 gives "500 B". Counts below 1 throw.
 */
package de.evmero.epaper.cache;

import java.text.DecimalFormat;

public final class FileSizeFormatter {
   private static final String[] units = new String[]{"TB", "GB", "MB", "KB", "B"};
   private static final long[] unitSizes = new long[]{1099511627776L, 1073741824L, 1048576L, 1024L, 1L};

   public static String formatSize(long size) {
      String formatedSize = null;
      if(size < 1L) {
         throw new IllegalArgumentException("Invalid file size: " + size);
      } else {
         for(int i = 0; i < unitSizes.length; ++i) {
            long unitSize = unitSizes[i];
            if(size >= unitSize) {
               formatedSize = units[i];
               double formatNumber = (double)size;
               if(unitSize > 1L) {
                  formatNumber /= (double)unitSize;
               }

               // "#,##0.#" adds grouping and rounds to one decimal, so 1,048,575 bytes becomes
               // "1,024 KB" rather than MB. The separators follow the default locale.
               formatedSize = (new DecimalFormat("#,##0.#")).format(formatNumber) + " " + formatedSize;
               break;
            }
         }

         return formatedSize;
      }
   }
}
