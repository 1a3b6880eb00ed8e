/*
 * Builds Facebook intents from a value of three '|'-separated parts: a marker, an id and a page
 * slug. The app URL uses the id and the web URL uses the slug. The app is chosen only when its
 * package is installed.
 */
package de.evmero.epaper.social;

import android.util.Log;

public final class FacebookSocialIntentStarter extends BaseSocialIntentStarter {
   private String facebookId;
   private boolean isPage;
   private String pageSlug;

   public FacebookSocialIntentStarter() {
      super(true);
      this.packageName = "com.facebook.katana";
   }

   public FacebookSocialIntentStarter(String url) {
      super(url, true);
      this.packageName = "com.facebook.katana";
      String firstChar = String.valueOf(url.charAt(0));
      boolean page;
      if("p".equals(firstChar)) {
         page = true;
      } else {
         page = false;
      }

      this.isPage = page;
      Log.d("FacebookSocialIntentStarter", url);
      String[] split = url.split("\\|");
      Log.d("FacebookSocialIntentStarter", "" + split.length);
      if(split.length != 3) {
         Log.e("FacebookSocialIntentStarter", "Facebook link misconfigured");
      } else {
         this.facebookId = split[1];
         this.pageSlug = split[2];
      }

   }

   @Override
   final String getAppUrl() {
      return this.isPage?String.format("fb://page/%s", this.facebookId):String.format("fb://profile/%s", this.facebookId);
   }

   @Override
   final String getWebUrl() {
      return String.format("http://www.facebook.com/%s", this.pageSlug);
   }
}
