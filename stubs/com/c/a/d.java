// Stand-in for the obfuscated DiskLruCache editor of the support code, handing on to
// com.jakewharton.disklrucache.DiskLruCache.Editor.
package com.c.a;

import com.jakewharton.disklrucache.DiskLruCache;

import java.io.IOException;
import java.io.OutputStream;

public final class d {
   /** The cache this edit belongs to. */
   public final a_2 e;
   /** The entry being edited (its field a is the key). */
   public final e a;
   /** Write errors. Stays false: the wrapped library hides write errors itself and drops the
    *  entry on commit. */
   public boolean c;
   /** Set by the caller once committed. */
   public boolean d;

   private final DiskLruCache.Editor editor;
   private boolean completed;

   d(a_2 cache, e entry, DiskLruCache.Editor editor) {
      this.e = cache;
      this.a = entry;
      this.editor = editor;
   }

   /** Stream for the entry's value. */
   public OutputStream a() throws IOException {
      return editor.newOutputStream(0);
   }

   /** Aborts the edit; does nothing once it was completed. */
   public void b() throws IOException {
      if (!completed) {
         completed = true;
         editor.abort();
      }
   }

   // Commits or aborts once; a later b() is then a no-op (the library would throw).
   void complete(boolean success) throws IOException {
      if (completed) {
         throw new IllegalStateException("edit already completed: " + a.a);
      }
      completed = true;
      if (success) {
         editor.commit();
      } else {
         editor.abort();
      }
   }
}
