// Stand-in for the app store's in-app billing service: answers unpaid; only a test's own call
// records a purchase.
package standin;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.android.vending.billing.IInAppBillingService;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public final class StoreService extends IInAppBillingService.Stub {
   private static final int OK = 0;
   private static final int BILLING_UNAVAILABLE = 3;
   private static final int ITEM_NOT_OWNED = 8;

   private final Context context;
   // Owned purchases in buying order: {sku, token, purchase JSON}.
   private final List<String[]> owned = new ArrayList<String[]>();
   private int tokenCounter;

   public StoreService(Context context) {
      this.context = context;
   }

   @Override
   public synchronized int isBillingSupported(int apiVersion, String packageName, String type) {
      // Only API version 3 with type inapp gets OK here, whereas the Play billing service also
      // answers subs.
      return apiVersion == 3 && "inapp".equals(type) ? OK : BILLING_UNAVAILABLE;
   }

   @Override
   public synchronized Bundle getSkuDetails(int apiVersion, String packageName, String type,
         Bundle skusBundle) {
      ArrayList<String> details = new ArrayList<String>();
      ArrayList<String> ids = skusBundle.getStringArrayList("ITEM_ID_LIST");
      if (ids != null) {
         for (String id : ids) {
            // The Play service lists only products set up in the store; here every requested id is
            // answered, with a fixed price and the id as title and description.
            details.add(json("productId", id, "type", "inapp", "price", "0,99 \u20ac",
                  "title", id, "description", id).toString());
         }
      }
      Bundle result = new Bundle();
      result.putInt("RESPONSE_CODE", OK);
      result.putStringArrayList("DETAILS_LIST", details);
      return result;
   }

   @Override
   public synchronized Bundle getBuyIntent(int apiVersion, String packageName, String sku,
         String type, String developerPayload) {
      // Opens the store's purchase screen only; nothing is bought until completePurchase.
      Intent purchase = new Intent("standin.store.PURCHASE")
            .putExtra("sku", sku).putExtra("developerPayload", developerPayload);
      Bundle result = new Bundle();
      result.putInt("RESPONSE_CODE", OK);
      result.putParcelable("BUY_INTENT", PendingIntent.getActivity(context, 0, purchase,
            PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT));
      return result;
   }

   @Override
   public synchronized Bundle getPurchases(int apiVersion, String packageName, String type,
         String continuationToken) {
      ArrayList<String> skus = new ArrayList<String>();
      ArrayList<String> data = new ArrayList<String>();
      ArrayList<String> signatures = new ArrayList<String>();
      for (String[] purchase : owned) {
         skus.add(purchase[0]);
         data.add(purchase[2]);
         // Signatures are empty strings here, unlike the Play service, which signs each purchase's
         // data; continuationToken is ignored and all owned items come in one bundle.
         signatures.add("");
      }
      Bundle result = new Bundle();
      result.putInt("RESPONSE_CODE", OK);
      result.putStringArrayList("INAPP_PURCHASE_ITEM_LIST", skus);
      result.putStringArrayList("INAPP_PURCHASE_DATA_LIST", data);
      result.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", signatures);
      return result;
   }

   @Override
   public synchronized int consumePurchase(int apiVersion, String packageName,
         String purchaseToken) {
      for (int i = 0; i < owned.size(); i++) {
         if (owned.get(i)[1].equals(purchaseToken)) {
            owned.remove(i);
            return OK;
         }
      }
      return ITEM_NOT_OWNED;
   }

   /** The test's own call, standing for the user paying in the store UI: records the purchase
    *  and returns the result data the app gets for request 1001. */
   public synchronized Intent completePurchase(String sku, String developerPayload) {
      String token = "token-" + (++tokenCounter);
      JSONObject purchase = json("productId", sku, "purchaseToken", token,
            "developerPayload", developerPayload, "packageName", context.getPackageName());
      try {
         purchase.put("purchaseState", 0);
      } catch (JSONException e) {
         throw new IllegalStateException(e);
      }
      String data = purchase.toString();
      owned.add(new String[] { sku, token, data });
      return new Intent()
            .putExtra("RESPONSE_CODE", OK)
            .putExtra("INAPP_PURCHASE_DATA", data)
            .putExtra("INAPP_DATA_SIGNATURE", "");
   }

   // A JSON object from name/value pairs.
   private static JSONObject json(String... pairs) {
      JSONObject object = new JSONObject();
      try {
         for (int i = 0; i < pairs.length; i += 2) {
            object.put(pairs[i], pairs[i + 1]);
         }
      } catch (JSONException e) {
         throw new IllegalStateException(e);
      }
      return object;
   }
}
