package de.evmero.epaper.social;

/**
 * No app package is checked, so the web profile URL is always used.
 */
public final class GooglePlusSocialIntentStarter extends BaseSocialIntentStarter {
   public GooglePlusSocialIntentStarter() {
      super(false);
   }

   public GooglePlusSocialIntentStarter(String url) {
      super(url, false);
   }

   @Override
   final String getAppUrl() {
      return this.getWebUrl();
   }

   @Override
   final String getWebUrl() {
      return String.format("https://plus.google.com/u/0/+%s", this.url);
   }
}
