/*
 * Performs HTTP requests through one shared OkHttpClient, opening each as an HttpURLConnection
 * from a fresh OkUrlFactory. It offers a HEAD query for the content length, a download that
 * buffers the whole body into a byte array, and a call that hands the open body stream to the
 * caller.
 */
package de.evmero.epaper.network;

import android.util.Log;

import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.OkUrlFactory;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;

public final class HttpFetcher {
   private OkHttpClient client;

   public HttpFetcher() {
      this.client = new OkHttpClient();
   }

   public final int fetchContentLength(String url) {
      Log.d("HTTPFetcher", "Get content length");

      int contentLength;
      try {
         URL urlObj = new URL(url);
         HttpURLConnection connection = (new OkUrlFactory(this.client)).open(urlObj);
         connection.setRequestMethod("HEAD");
         // A HEAD request carries no body, so only headers are read. The result is -1 when the
         // server gives no length, and 0 for a malformed URL or a rejected method.
         contentLength = connection.getContentLength();
      } catch (MalformedURLException e) {
         Log.w("HTTPFetcher", "Url error for getting request size: " + url, e);
         return 0;
      } catch (ProtocolException e) {
         Log.w("HTTPFetcher", "ProtocolException for " + url, e);
         return 0;
      }

      return contentLength;
   }

   public final byte[] downloadBytes(URL url) throws IOException {
      HttpURLConnection connection = (new OkUrlFactory(this.client)).open(url);
      InputStream rawInputStream = null;

      byte[] buffer;
      try {
         rawInputStream = connection.getInputStream();
         ByteArrayOutputStream byteBuffer = new ByteArrayOutputStream();
         buffer = new byte[1024];

         while(true) {
            // Reads 1 KB at a time into a growing buffer until the stream ends; the same buffer
            // variable then holds the whole body as the result.
            int bytesRead = rawInputStream.read(buffer);
            if(bytesRead == -1) {
               buffer = byteBuffer.toByteArray();
               break;
            }

            byteBuffer.write(buffer, 0, bytesRead);
         }
      } finally {
         if(rawInputStream != null) {
            rawInputStream.close();
         }

      }

      return buffer;
   }

   /**
    * Returns the live body stream; the caller owns it and must close it. Any failure is rethrown
    * as it is through sneakyThrow.
    */
   public final InputStream openStream(String url) throws IOException {
      try {
         Log.d("HTTPFetcher", "Load stream " + url);
         URL urlObj = new URL(url);
         HttpURLConnection connection = (new OkUrlFactory(this.client)).open(urlObj);
         return connection.getInputStream();
      } catch (Throwable error) {
         // sneakyThrow never returns; the throw here only tells the compiler that this path ends.
         // With T set to RuntimeException, checked errors such as IOException pass out unchanged.
         throw HttpFetcher.<RuntimeException>sneakyThrow(error);
      }
   }

   // Rethrows any throwable, checked ones included, without declaring it
   @SuppressWarnings("unchecked")
   private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
      // The cast to T is erased at run time, so the throwable is thrown as its own type without
      // any check.
      throw (T) thrown;
   }
}
