// Stand-in for the obfuscated DiskLruCache snapshot of the support code, handing on to
// com.jakewharton.disklrucache.DiskLruCache.Snapshot.
package com.c.a;

import com.jakewharton.disklrucache.DiskLruCache;

import java.io.InputStream;

public final class g {
   /** The value streams; the cache holds one value, at index 0. */
   public final InputStream[] a;

   private final DiskLruCache.Snapshot snapshot;

   g(DiskLruCache.Snapshot snapshot) {
      this.snapshot = snapshot;
      this.a = new InputStream[] { snapshot.getInputStream(0) };
   }

   /** Closes the value streams. */
   public void close() {
      snapshot.close();
   }
}
