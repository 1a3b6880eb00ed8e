/*
 * Draws a background image scaled to cover the drawable's bounds, and saves the scaled result as a
 * file for later use. The constructor loads a saved file if one exists; otherwise it decodes the
 * resource. On the first draw without a saved image, the original is scaled and cropped to the
 * bounds once, then recycled. When the scaled bitmap matches the bounds it is drawn, and if
 * neither the final nor the temp file exists, a BackgroundSaver thread writes it out. That saver
 * reads scaledBitmap from this object, so the field is shared across threads.
 */
package de.evmero.epaper.cache;

import android.app.Activity;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

public final class BackgroundDrawable extends Drawable {
   private Activity activity;
   /**
    * Set either from the cache file or on the first draw. Once it is set, draw never rescales, and
    * BackgroundSaver compresses this same bitmap.
    */
   Bitmap scaledBitmap;
   private int resourceId;
   private Bitmap originalBitmap;
   /**
    * Per-instance guard that keeps this drawable from starting a second saver thread.
    */
   private boolean saving;

   public BackgroundDrawable(int backgroundResourceId, Activity activity) {
      this.activity = activity;
      this.resourceId = backgroundResourceId;
      Resources resources = activity.getResources();
      // The cache file name comes from the resource entry name, so the same resource always maps
      // to the same file.
      File cacheFile = this.getCacheFile(false);
      if(!cacheFile.exists()) {
         this.originalBitmap = decodeBitmapSafely(resources, backgroundResourceId, 1);
      } else {
         try {
            Log.i("BackgroundDrawable", "Use pre-scaled images from file system");
            FileInputStream inputStream = new FileInputStream(cacheFile);
            try {
               // decodeStream returns null for data it cannot decode, and the check below treats
               // that like a missing file. SkippingInputStream makes each skip the decoder asks
               // for advance the full count unless the stream ends.
               this.scaledBitmap = BitmapFactory.decodeStream(new SkippingInputStream(inputStream));
            } finally {
               inputStream.close();
            }
         } catch (FileNotFoundException e) {
            Log.e("BackgroundDrawable", "Could not load background image", e);
         } catch (IOException e) {
            Log.e("BackgroundDrawable", "Could not close input stream", e);
         }
         // A cached file that cannot be opened or decoded falls back to the resource.
         if(this.scaledBitmap == null) {
            this.originalBitmap = decodeBitmapSafely(resources, backgroundResourceId, 1);
         }
      }

   }

   // Raises the sample size after each OutOfMemoryError, up to 4
   private static Bitmap decodeBitmapSafely(Resources resources, int resourceId, int minSampleSize) {
      Bitmap scaledBitmap = null;

      while(true) {
         BitmapFactory.Options options = new BitmapFactory.Options();
         options.inSampleSize = minSampleSize;

         try {
            Log.i("BackgroundDrawable", "trying to load bitmap safely with sample size of " + minSampleSize);
            // Each retry uses a fresh Options, so an inSampleSize of 2 halves width and height,
            // leaving about a quarter of the pixels.
            scaledBitmap = BitmapFactory.decodeResource(resources, resourceId, options);
            break;
         } catch (OutOfMemoryError e) {
            if(minSampleSize == 4) {
               break;
            }
         } catch (Exception e) {
            // Any other exception ends the loop at once and returns null, which leaves the
            // drawable with nothing to draw.
            break;
         }

         ++minSampleSize;
      }

      return scaledBitmap;
   }

   final File getCacheFile(boolean temp) {
      // For a resource entry named "bg" this gives "bg", or "bg.temp" when temp is true, inside
      // the files directory.
      return new File(this.activity.getFilesDir(), this.activity.getResources().getResourceEntryName(this.resourceId) + (temp?".temp":""));
   }

   @Override
   public final void draw(Canvas canvas) {
      try {
         if(this.scaledBitmap == null) {
            // Nothing could be decoded, so there is nothing to draw.
            if(this.originalBitmap == null) {
               return;
            }
            // Scale the original to cover the bounds, centered
            Rect bounds = this.getBounds();
            int w = bounds.width();
            int h = bounds.height();
            int bmpWidth = this.originalBitmap.getWidth();
            int bmpHeight = this.originalBitmap.getHeight();
            float sX = (float)w / (float)bmpWidth;
            float sY = (float)h / (float)bmpHeight;
            // Picks the larger factor so the image covers both dimensions; the other axis
            // overflows and is cropped. Example: bounds 800x1280 and a bitmap of 1000x1000 give sX
            // 0.8 and sY 1.28, so 1.28 is used for both axes.
            if(!(sX > sY)) {
               sX = sY;
            }

            // Negative padding centers the overflow. In the example the scaled image is 1280 wide,
            // so paddingW is (800 - 1280) / 2 = -240 and paddingH is 0.
            float paddingH = ((float)h - (float)bmpHeight * sX) / 2.0F;
            float paddingW = ((float)w - (float)bmpWidth * sX) / 2.0F;
            Matrix matrix = new Matrix();
            matrix.postTranslate(paddingW, paddingH);
            // preScale applies before the earlier translation, so each point maps to point * sX +
            // padding: it is scaled first and then shifted.
            matrix.preScale(sX, sX);
            this.scaledBitmap = Bitmap.createBitmap(w, h, this.originalBitmap.getConfig());
            Canvas scaledCanvas = new Canvas(this.scaledBitmap);
            Paint paint = new Paint();
            paint.setFilterBitmap(true);
            scaledCanvas.drawBitmap(this.originalBitmap, matrix, paint);
            // The original is no longer needed once scaledBitmap is set, because later draws go
            // straight to the branch below.
            this.originalBitmap.recycle();
         }

         Rect bounds = this.getBounds();
         int w = bounds.width();
         int h = bounds.height();
         // A bitmap from the cache file, or one scaled for earlier bounds, is drawn only when its
         // size equals the current bounds; otherwise nothing is drawn.
         if(w == this.scaledBitmap.getWidth() && h == this.scaledBitmap.getHeight()) {
            Paint paint = new Paint();
            canvas.drawBitmap(this.scaledBitmap, 0.0F, 0.0F, paint);
            File finalCacheFile = this.getCacheFile(false);
            File tmpCacheFile = this.getCacheFile(true);
            if(!this.saving && !finalCacheFile.exists() && !tmpCacheFile.exists()) {
               // The saver creates the temp file only once it runs, so later frames drawn before
               // that check this flag.
               this.saving = true;
               Thread saverThread = new Thread(new BackgroundSaver(this, finalCacheFile, tmpCacheFile));
               saverThread.setPriority(Thread.MAX_PRIORITY);
               saverThread.start();
            }
         } else {
            Log.w("BackgroundDrawable", "Try to draw background image with wrong size");
         }
      } catch (OutOfMemoryError e) {
         Log.e("BackgroundDrawable", "Went out of memory while rescaling background image", e);
      }

   }

   @Override
   public final int getOpacity() {
      // Opacity is reported as unknown, and the alpha and color filter calls below have no effect.
      return PixelFormat.UNKNOWN;
   }

   @Override
   public final void setAlpha(int alpha) {
   }

   @Override
   public final void setColorFilter(ColorFilter cf) {
   }
}
