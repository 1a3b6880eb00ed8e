/*
 * Base for builders of VIEW intents that open a social profile either in an installed app or on
 * the web. Subclasses supply the two URLs and, when package checking is on, the package name.
 */
package de.evmero.epaper.social;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.util.Log;

abstract class BaseSocialIntentStarter {
   private boolean checkPackage;
   String packageName;
   String url;

   public BaseSocialIntentStarter(String url, boolean checkPackage) {
      this.url = url;
      this.checkPackage = checkPackage;
   }

   public BaseSocialIntentStarter(boolean checkPackage) {
      this.checkPackage = checkPackage;
   }

   private boolean isPackageInstalled(Activity activity) throws SocialActionException {
      // Only reached when checkPackage is true, because createIntent short-circuits otherwise.
      if(this.checkPackage && this.packageName == null) {
         throw new SocialActionException("No Package Name configured");
      } else {
         boolean success;
         try {
            activity.getPackageManager().getPackageInfo(this.packageName, 0);
            Log.d("BaseSocialIntentStarter", String.format("Package: %s is installed", this.packageName));
            success = true;
         } catch(NullPointerException e) {
            Log.e("BaseSocialIntentStarter", "Error while checking for external package: " + this.packageName, e);
            success = false;
         } catch(PackageManager.NameNotFoundException e) {
            Log.d("BaseSocialIntentStarter", String.format("Package: %s is not installed", this.packageName));
            success = false;
         }

         return success;
      }
   }

   abstract String getAppUrl();

   abstract String getWebUrl();

   public Intent createIntent(Activity activity) throws SocialActionException {
      if(this.url == null) {
         throw new SocialActionException("Social intent not configured");
      } else {
         // Uses the web URL unless package checking is on and the package is installed. Instances
         // built with the one-argument constructor have no url and always throw here.
         return (!this.checkPackage || !this.isPackageInstalled(activity))?new Intent(Intent.ACTION_VIEW, Uri.parse(this.getWebUrl())):new Intent(Intent.ACTION_VIEW, Uri.parse(this.getAppUrl()));
      }
   }
}
