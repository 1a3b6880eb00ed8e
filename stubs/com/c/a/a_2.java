// Stand-in for the obfuscated DiskLruCache of the support code, handing on to
// com.jakewharton:disklrucache (one value per entry, 10 MiB).
package com.c.a;

import com.jakewharton.disklrucache.DiskLruCache;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public final class a_2 {
   private final DiskLruCache cache;

   private a_2(DiskLruCache cache) {
      this.cache = cache;
   }

   /** Opens (or creates) the cache in dir. */
   public static a_2 a(File dir) throws IOException {
      return new a_2(DiskLruCache.open(dir, 1, 1, 10L * 1024 * 1024));
   }

   /** Snapshot of the entry, or null on a miss. */
   public g a(String key) throws IOException {
      DiskLruCache.Snapshot snapshot = cache.get(diskKey(key));
      return snapshot == null ? null : new g(snapshot);
   }

   /** Editor for the entry, or null while another edit is in progress. */
   public d b(String key) throws IOException {
      DiskLruCache.Editor editor = cache.edit(diskKey(key));
      return editor == null ? null : new d(this, new e(key), editor);
   }

   /** Flushes the journal. */
   public void a() throws IOException {
      cache.flush();
   }

   /** Removes the entry; false if there was none. */
   public boolean c(String key) throws IOException {
      return cache.remove(diskKey(key));
   }

   /** Completes an edit: commits it on success, else aborts it. */
   public static void a(a_2 cache, d editor, boolean success) throws IOException {
      // cache is the editor's owner (editor.e); the wrapped editor knows its cache itself.
      editor.complete(success);
   }

   // The library only takes keys matching [a-z0-9_-]{1,64}, while the app's keys hold file
   // names and sizes of any characters; so each key is stored under the hex SHA-1 of its text.
   private static String diskKey(String key) {
      try {
         byte[] digest = MessageDigest.getInstance("SHA-1").digest(key.getBytes("UTF-8"));
         StringBuilder hex = new StringBuilder(digest.length * 2);
         for (byte b : digest) {
            hex.append(Character.forDigit((b >> 4) & 0xf, 16)).append(Character.forDigit(b & 0xf, 16));
         }
         return hex.toString();
      } catch (NoSuchAlgorithmException e) {
         throw new IllegalStateException(e);
      } catch (UnsupportedEncodingException e) {
         throw new IllegalStateException(e);
      }
   }
}
