/*
 * Stores bitmaps in a DiskLruCache capped at 10 MiB, compressed as JPEG at quality 80, each under
 * the SHA-1 hex of its key. The constructor picks a cache directory and opens the cache. getBitmap
 * and hasImage look entries up through diskKey and close the snapshot afterwards. writeBitmap
 * fills value 0 of an editor that the caller obtains and finishes. Every lookup and write goes
 * through diskCache, so each one needs the open in the constructor to have succeeded.
 */
package de.evmero.epaper.cache;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Environment;
import android.util.Log;

import com.jakewharton.disklrucache.DiskLruCache;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public final class DiskLruImageCache {
   private Bitmap.CompressFormat compressFormat;
   DiskLruCache diskCache;
   private int quality;

   public DiskLruImageCache(Context context, String uniqueName) {
      this.compressFormat = Bitmap.CompressFormat.JPEG;
      this.quality = 80;
      boolean externalStorageAvailable = Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
      File outputDirectory;
      // The internal cache is used only when external storage is not mounted and is either
      // removable or on a release before Gingerbread, where it is treated as removable. External
      // storage that is unmounted but not removable still goes to the external branch.
      if(!externalStorageAvailable && (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD? Environment.isExternalStorageRemovable():true)) {
         outputDirectory = context.getCacheDir();
      } else {
         if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
            outputDirectory = context.getExternalCacheDir();
         } else {
            // Before Froyo there is no getExternalCacheDir, so the same app-specific path is built
            // by hand.
            String cachePath = "/Android/data/" + context.getPackageName() + "/cache/";
            outputDirectory = new File(Environment.getExternalStorageDirectory().getPath() + cachePath);
         }
      }

      // uniqueName lets separate caches share the chosen directory in their own subfolders.
      File cacheDir = new File(outputDirectory.getPath() + File.separator + uniqueName);

      try {
         // If opening fails, diskCache stays null and DiskCacheInitTask does not use this cache.
         this.diskCache = DiskLruCache.open(cacheDir, 1, 1, 10L * 1024 * 1024);
      } catch (IOException e) {
         Log.e("DiskLruImageCache", "Could not create disk cache: " + e, e);
      }

   }

   public final Bitmap getBitmap(String key) {
      Bitmap bitmap = null;
      DiskLruCache.Snapshot snapshot = null;
      try {
         snapshot = this.diskCache.get(diskKey(key));
         if(snapshot == null) {
            // A miss returns null, as do IO failures and data that BitmapFactory cannot decode.
            return bitmap;
         }

         InputStream in = snapshot.getInputStream(0);
         if(in != null) {
            BufferedInputStream buffIn = new BufferedInputStream(in, 8192);
            bitmap = BitmapFactory.decodeStream(buffIn);
         }
      } catch (IOException e) {
         Log.w("DiskLruImageCache", "Could not get image with key: " + key, e);
      } finally {
         if(snapshot != null) {
            snapshot.close();
         }

      }

      return bitmap;
   }

   final boolean writeBitmap(Bitmap bitmap, DiskLruCache.Editor editor) throws IOException {
      OutputStream bitmapStream = null;
      boolean success;
      try {
         bitmapStream = new BufferedOutputStream(editor.newOutputStream(0), 8192);
         // Returns whatever compress reports. Committing or aborting the editor is left to the
         // caller.
         success = bitmap.compress(this.compressFormat, this.quality, bitmapStream);
      } finally {
         if(bitmapStream != null) {
            bitmapStream.close();
         }

      }

      return success;
   }

   public final boolean hasImage(String key) {
      boolean success = false;
      DiskLruCache.Snapshot snapshot = null;
      try {
         snapshot = this.diskCache.get(diskKey(key));
         if(snapshot != null) {
            success = true;
         }
      } catch (IOException e) {
         Log.w("DiskLruImageCache", "Could not check existence: " + key, e);
      } finally {
         if(snapshot != null) {
            snapshot.close();
         }

      }

      return success;
   }

   /**
    * The cache only takes keys of [a-z0-9_-]{1,64}, while the keys hold file names and sizes of
    * any characters; so each key is stored under the hex SHA-1 of its text.
    */
   static String diskKey(String key) {
      try {
         byte[] digest = MessageDigest.getInstance("SHA-1").digest(key.getBytes("UTF-8"));
         StringBuilder hex = new StringBuilder(digest.length * 2);
         for (byte b : digest) {
            // Each byte becomes two hex digits, high nibble first; masking with 0xf drops the sign
            // extension, so byte -1 (0xff) gives "ff". SHA-1's 20 bytes yield 40 characters,
            // inside the 64-character limit.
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
