/*
 * Turns an action id into an Intent by looking up resources named after the entries of two string
 * arrays. Social actions are tried first; if none matches, or one fails with
 * SocialActionException, web actions are searched. A null result means neither produced an intent.
 */
package de.evmero.epaper.social;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.util.Log;

import de.evmero.epaper.WebActivity;
import de.evmero.xsmag.R;

public final class IntentChooser {
   private Activity activity;
   private String packageName;
   private Resources resources;
   private String[] socialActionNames;
   private String[] webActionNames;

   public IntentChooser(Activity activity) {
      this.packageName = activity.getPackageName();
      this.resources = activity.getResources();
      this.activity = activity;
      this.webActionNames = this.resources.getStringArray(R.array.web_intents);
      this.socialActionNames = this.resources.getStringArray(R.array.social_intents);
   }

   private Intent findWebIntent(int actionId) {
      for(String action : this.webActionNames) {
         // For a web entry "about" this looks up the id action_about, and below it the bool
         // action_about_extern and the strings action_about_url and action_about_text.
         // getIdentifier returns 0 for any that are missing.
         int actionIdInt = this.resources.getIdentifier("action_" + action, "id", this.packageName);
         if(actionIdInt != 0 && actionIdInt == actionId) {
            int externId = this.resources.getIdentifier("action_" + action + "_extern", "bool", this.packageName);
            int actionUrl = this.resources.getIdentifier("action_" + action + "_url", "string", this.packageName);
            int actionText = this.resources.getIdentifier("action_" + action + "_text", "string", this.packageName);
            if(externId != 0 && actionUrl != 0 && actionText != 0) {
               boolean isExtern = this.resources.getBoolean(externId);
               String text = this.resources.getString(actionText);
               String url = this.resources.getString(actionUrl);
               // An external action opens the URL with ACTION_VIEW; otherwise WebActivity starts
               // with the text and URL as its "title" and "url" extras.
               return isExtern?new Intent(Intent.ACTION_VIEW, Uri.parse(url)):new Intent(this.activity, WebActivity.class).putExtra("title", text).putExtra("url", url);
            }

            // A misconfigured entry is logged and the search goes on, so a later entry with the
            // same id can still match.
            Log.e("IntentChooser", "misconfiguration of action: " + action);
         }
      }

      return null;
   }

   public final Intent getIntentForAction(int actionId) {
      Intent resultIntent = null;

      try {
         for(String actionName : this.socialActionNames) {
            int actionResId = this.resources.getIdentifier("action_" + actionName, "id", this.packageName);
            if(actionResId != 0 && actionId == actionResId) {
               // The social value comes from the string action_<name>_id and is passed to the
               // starter as its url.
               int socialId = this.resources.getIdentifier("action_" + actionName + "_id", "string", this.packageName);
               if(socialId == 0) {
                  throw new SocialActionException("Found social action match, but no value");
               }

               String idOrUrl = this.resources.getString(socialId);
               // The first matching substring, checked in this order, picks the starter, so a name
               // holding several uses the earliest. A matched name containing none of them keeps
               // scanning and can end in the web fallback.
               if(actionName.contains("facebook")) {
                  resultIntent = new FacebookSocialIntentStarter(idOrUrl).createIntent(this.activity);
                  break;
               }

               if(actionName.contains("google_plus")) {
                  resultIntent = new GooglePlusSocialIntentStarter(idOrUrl).createIntent(this.activity);
                  break;
               }

               if(actionName.contains("twitter")) {
                  resultIntent = new TwitterSocialIntentStarter(idOrUrl).createIntent(this.activity);
                  break;
               }

               if(actionName.contains("youtube")) {
                  resultIntent = new YoutubeSocialIntentStarter(idOrUrl).createIntent(this.activity);
                  break;
               }
            }
         }
      } catch (SocialActionException e) {
         // A thrown configuration error leaves resultIntent null, so the web lookup below still
         // runs.
         Log.e("IntentChooser", "Error while retrieving social intent: " + e.getMessage(), e);
      }

      if(resultIntent == null) {
         Log.d("IntentChooser", "Trying for webIntent");
         resultIntent = this.findWebIntent(actionId);
      }

      return resultIntent;
   }
}
