package de.evmero.epaper.social;

/**
 * No app package is checked, so the web URL is always used.
 */
public final class TwitterSocialIntentStarter extends BaseSocialIntentStarter {
   public TwitterSocialIntentStarter() {
      super(false);
   }

   public TwitterSocialIntentStarter(String url) {
      super(url, false);
   }

   @Override
   final String getAppUrl() {
      return this.getWebUrl();
   }

   @Override
   final String getWebUrl() {
      return String.format("http://twitter.com/%s", this.url);
   }
}
