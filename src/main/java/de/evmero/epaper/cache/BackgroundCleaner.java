/*
 * Deletes files with four fixed names from the activity's files directory, logging each path and
 * whether it exists. BackgroundDrawable keeps its cache files in that same directory, named after
 * resource entry names. So any listed name that matches one of them makes the next drawable for
 * that resource decode the resource again.
 */
package de.evmero.epaper.cache;

import android.app.Activity;
import android.util.Log;

import java.io.File;

public final class BackgroundCleaner {
   private static final String[] backgroundFileNames = new String[]{"splash_port", "splash_land", "back_land", "back_port"};
   private Activity activity;

   public BackgroundCleaner(Activity activity) {
      this.activity = activity;
      Log.i("BackgroundCleaner", "new BackgroundCleaner");
   }

   public final void deleteBackgroundFiles() {
      Log.i("BackgroundCleaner", "BackgroundCleaner run");
      File filesDir = this.activity.getFilesDir();
      for(String name : backgroundFileNames) {
         File file = new File(filesDir, name);
         Log.w("BackgroundCleaner", "Deleting: " + file.getAbsolutePath() + " exists: " + file.exists());
         if(file.exists()) {
            file.delete();
         }
      }

   }
}
