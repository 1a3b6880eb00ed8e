/*
 * Checked error for missing social configuration; IntentChooser catches it and falls back to web
 * actions.
 */
package de.evmero.epaper.social;

public final class SocialActionException extends Exception {
   public SocialActionException(String message) {
      super(message);
   }
}
