// Stand-in for the obfuscated zip archive class of the zip support code, handing on to
// zip4j (net.lingala.zip4j.ZipFile).
package a.a.a.a;

import a.a.a.c.a_2;
import a.a.a.e.f;

import net.lingala.zip4j.ZipFile;
import net.lingala.zip4j.exception.ZipException;
import net.lingala.zip4j.model.FileHeader;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class b_2 {
   private final ZipFile zipFile;

   public b_2(File file) {
      this.zipFile = new ZipFile(file);
   }

   /** The entries' headers, as a List of f. */
   public List<f> a() throws a_2 {
      // zip4j treats a missing file as a new, empty archive; reading one is an error here.
      if (!zipFile.getFile().exists()) {
         throw new a_2("Zip file does not exist: " + zipFile.getFile(), null);
      }
      try {
         List<FileHeader> headers = zipFile.getFileHeaders();
         List<f> result = new ArrayList<f>(headers.size());
         for (FileHeader header : headers) {
            result.add(new f(header));
         }
         return result;
      } catch (ZipException e) {
         throw new a_2("Could not read zip entries: " + e.getMessage(), e);
      }
   }

   /** A stream of the entry's uncompressed content; the caller closes it. */
   public InputStream a(f header) throws a_2 {
      try {
         // Looked up again by name so the header belongs to this archive.
         FileHeader zipHeader = zipFile.getFileHeader(header.a());
         if (zipHeader == null) {
            throw new a_2("No such zip entry: " + header.a(), null);
         }
         return zipFile.getInputStream(zipHeader);
      } catch (IOException e) {
         // ZipException is an IOException too.
         throw new a_2("Could not read zip entry " + header.a() + ": " + e.getMessage(), e);
      }
   }
}
