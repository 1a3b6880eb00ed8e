// Stand-in for the obfuscated exception of the zip support code; wraps zip4j's
// ZipException and the IOExceptions of reading an entry.
package a.a.a.c;

public class a_2 extends Exception {
   private static final long serialVersionUID = 1L;

   public a_2(String message, Throwable cause) {
      super(message, cause);
   }
}
