// Stand-in for the obfuscated DiskLruCache entry of the support code: only its key.
package com.c.a;

public final class e {
   /** The entry's key as the app gave it. */
   public final String a;

   e(String key) {
      this.a = key;
   }
}
