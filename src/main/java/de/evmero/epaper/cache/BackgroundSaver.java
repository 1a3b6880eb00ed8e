/*
 * Writes the drawable's scaled bitmap to disk as a lossless PNG on its own thread. It writes to
 * the temp file first and renames it to the final cache name only after the stream is closed.
 * Meanwhile, draw sees the temp file and starts no second saver. getCacheFile(false) gives the
 * same path as finalFile.
 */
package de.evmero.epaper.cache;

import android.graphics.Bitmap;
import android.util.Log;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

final class BackgroundSaver implements Runnable {
   final BackgroundDrawable drawable;
   final File finalFile;
   final File tempFile;

   BackgroundSaver(BackgroundDrawable backgroundDrawable, File finalFile, File tempFile) {
      this.drawable = backgroundDrawable;
      this.finalFile = finalFile;
      this.tempFile = tempFile;
   }

   @Override
   public final void run() {
      FileOutputStream outputStream;
      try {
         Log.d("BackgroundDrawable", "Save background image: " + this.finalFile.getAbsolutePath());
         outputStream = new FileOutputStream(this.tempFile);
         this.drawable.scaledBitmap.compress(Bitmap.CompressFormat.PNG, 100, outputStream);
         outputStream.close();
         this.tempFile.renameTo(this.drawable.getCacheFile(false));
      } catch (FileNotFoundException e) {
         Log.e("BackgroundDrawable", "Could not open file output stream to save background image", e);
      } catch (IOException e) {
         Log.e("BackgroundDrawable", "Could not close file output stream", e);
      }

   }
}
