// Stand-in for the obfuscated zip entry header of the zip support code, wrapping a zip4j
// FileHeader (net.lingala.zip4j.model.FileHeader).
package a.a.a.e;

import net.lingala.zip4j.model.FileHeader;

public class f {
   private final FileHeader header;

   /** Made by the archive (a.a.a.a.b_2) for each entry. */
   public f(FileHeader header) {
      this.header = header;
   }

   /** The entry's file name (its path inside the zip). */
   public String a() {
      return header.getFileName();
   }
}
