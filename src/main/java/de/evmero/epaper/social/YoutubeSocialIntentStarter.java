package de.evmero.epaper.social;

/**
 * No app package is checked, so the web URL is always used.
 */
public final class YoutubeSocialIntentStarter extends BaseSocialIntentStarter {
   public YoutubeSocialIntentStarter() {
      super(false);
   }

   public YoutubeSocialIntentStarter(String url) {
      super(url, false);
   }

   @Override
   final String getAppUrl() {
      return this.getWebUrl();
   }

   @Override
   final String getWebUrl() {
      return String.format("https://www.youtube.com/user/%s", this.url);
   }
}
