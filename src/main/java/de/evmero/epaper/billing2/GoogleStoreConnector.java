/*
 * Talks to the Google Play in-app billing v3 AIDL service for one package and item type.
 * fetchProducts builds a ProductInventory from the store's product details and current purchases.
 * startPurchase launches the buy flow with request code 1001, whose result handleActivityResult
 * turns into recordPurchase on that inventory. consume removes an owned purchase from the store
 * and the inventory, and runs on a worker thread through ConsumeTask when purchase is asked for
 * "consume". Store calls check RESPONSE_CODE, where 0 means success, and RemoteException and
 * JSONException are wrapped in BillingException.
 */
package de.evmero.epaper.billing2;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.IntentSender;
import android.os.Bundle;
import android.os.RemoteException;
import android.util.Log;

import com.android.vending.billing.IInAppBillingService;

import de.evmero.epaper.AppConfig;
import de.evmero.epaper.billing.BillingCallback;
import de.evmero.epaper.billing.BillingConnector;
import de.evmero.epaper.billing.BillingException;
import de.evmero.epaper.billing.BillingProduct;
import de.evmero.epaper.billing.BillingProviderService;
import de.evmero.epaper.billing.ProductMapping;
import de.evmero.epaper.config.EPaper;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Billing implementation for the billing v3 API.
 * 
 */
public final class GoogleStoreConnector implements BillingProviderService
{

    /**
     * Item type sent with every store call, for example the "inapp" or "subs" strings of SkuTypes.
     */
    private String          itemType;

    private String          packageName;

    private IInAppBillingService service;

    public GoogleStoreConnector(final IInAppBillingService service, final String packageName,
            final String itemType)
    {

        this.service = service;
        this.packageName = packageName;
        this.itemType = itemType;
    }

    /**
     * Generate the pending intent to start the buy process.
     * 
     * @param sku
     * @param payload
     *            to later identify the same purchase.
     * @return the intent.
     * @throws BillingException
     */
    private PendingIntent getBuyIntent(final String sku, final String payload)
            throws BillingException
    {

        try
        {
            // Uses API version 3. The store keeps the payload with the purchase and returns it as
            // developerPayload, which handleActivityResult reads.
            Bundle intentResult = service.getBuyIntent(3, packageName, sku, itemType, payload);
            final int response = intentResult.getInt("RESPONSE_CODE");

            // Any nonzero code aborts before the BUY_INTENT extra is read.
            if (response != 0)
                throw new BillingException("Error while getting buy intent: " + response);

            PendingIntent ret = intentResult.getParcelable("BUY_INTENT");

            return ret;

        } catch (final RemoteException e)
        {
            throw new BillingException("Error while creating buy intent", e);
        }
    }

    /**
     * Ensures that google In-App billing is supported on this android device
     * with this api version.
     * 
     * @throws BillingException
     *             when not supported or services are unavailable.
     */
    private void ensureBillingSupported() throws BillingException
    {

        try
        {
            // billing API version 3
            if (0 != service.isBillingSupported(3, packageName, itemType))
                throw new BillingException("Billing service is not available");
        } catch (final RemoteException e)
        {
            throw new BillingException("Could not connect to billing service!", e);
        }
    }

    @Override
    public final BillingConnector fetchProducts(final ProductMapping catalog)
            throws BillingException
    {

        try
        {
            // Created before the chunked loop, so its map capacity is taken from getSkus() before
            // any entries are removed below.
            ProductInventory ret = new ProductInventory(catalog);

            // Fails fast with BillingException before any query if the service reports billing
            // unsupported for this item type.
            ensureBillingSupported();

            // Querying product information

            final List<String> skus = ((ArrayList) catalog.getSkus());

            final ArrayList<String> details = new ArrayList();

            // Queries details in chunks of at most 19 SKUs per getSkuDetails call, so 45 SKUs give
            // chunks of 19, 19 and 7. Each chunk is removed from skus and the loop ends when the
            // list is empty; an empty catalog makes no call.
            while (skus.size() > 0)
            {

                final int count = Math.min(19, skus.size());
                final List<String> chunk = skus.subList(0, count);
                final ArrayList<String> current = new ArrayList<String>(chunk);
                // removeAll drops every occurrence of the chunk's SKUs, so a duplicate SKU later
                // in the list is queried only once and the list always shrinks.
                skus.removeAll(current);

                final Bundle skuDetails = new Bundle();
                skuDetails.putStringArrayList("ITEM_ID_LIST", current);
                final Bundle querySkuDetails = service.getSkuDetails(3, packageName, itemType, skuDetails);
                final int response = querySkuDetails.getInt("RESPONSE_CODE");

                // One failing chunk aborts the whole fetch, and details gathered from earlier
                // chunks are discarded.
                if (response != 0)
                    throw new BillingException("Could not query for possible products");

                details.addAll(querySkuDetails.getStringArrayList("DETAILS_LIST"));
            }

            // process title / description and save them
            for (final String detailsString : details)
            {
                // Each detail is a JSON string whose productId is the store SKU. The catalog maps
                // that SKU back to the app's product id, which is used as the inventory key, and
                // SKUs with no mapping are skipped.
                final JSONObject detail = new JSONObject(detailsString);
                final String billingSku = detail.getString("productId");
                final String sku = catalog.getProductIdForSku(billingSku);

                // the first mapping for a product id is kept
                if (sku != null && !ret.inventory.containsKey(sku))
                {

                    ret.inventory.put(sku, new BillingProduct(sku, billingSku));
                }
            }

            // Query owned products

            final Bundle purchases = service.getPurchases(3, packageName, itemType, null);

            final int response = purchases.getInt("RESPONSE_CODE");
            if (response != 0)
                throw new BillingException("Problems getting already purchased products!");

            final ArrayList<String> skusExisting = purchases.getStringArrayList("INAPP_PURCHASE_ITEM_LIST");
            final ArrayList<String> purchasesExisting = purchases.getStringArrayList("INAPP_PURCHASE_DATA_LIST");

            // The two lists are parallel: entry i of INAPP_PURCHASE_ITEM_LIST is the SKU whose
            // purchase JSON is entry i of INAPP_PURCHASE_DATA_LIST. The purchaseToken taken from
            // that JSON is what consume later sends.
            for (int i = 0; i < skusExisting.size(); i++)
            {

                final String sku = skusExisting.get(i);
                final String purch = purchasesExisting.get(i);
                final JSONObject x = new JSONObject(purch);
                final String token = x.getString("purchaseToken");
                final String vendorID = catalog.getProductIdForSku(sku);

                // mark owned products in the queried inventory
                if (vendorID != null)
                {

                    final BillingProduct billingProduct = (BillingProduct) ret.inventory.get(vendorID);

                    billingProduct.purchased = true;
                    billingProduct.purchaseToken = token;
                }
            }

            return ret;

        } catch (final RemoteException e)
        {
            throw new BillingException("Error accessing billing service", e);
        } catch (final JSONException e)
        {
            throw new BillingException("Error while decoding JSON", e);
        }
    }

    @Override
    public final void startPurchase(final BillingProduct product, final Activity act)
            throws BillingException
    {

        ensureBillingSupported();
        // The product id is passed as payload. handleActivityResult reads it back as
        // developerPayload, and recordPurchase uses it as the inventory key.
        final PendingIntent buyIntent = getBuyIntent(product.title, product.id);

        try
        {
            // Request code 1001 is the value handleActivityResult checks, so the activity must
            // forward its onActivityResult here for the purchase to be recorded. The fill-in
            // intent and flag arguments are empty.
            act.startIntentSenderForResult(buyIntent.getIntentSender(), 1001, new Intent(),
                    Integer.valueOf(0), Integer.valueOf(0), Integer.valueOf(0));
        } catch (final IntentSender.SendIntentException e)
        {
            throw new BillingException("Could not send pending buying intent!", e);
        }
    }

    @Override
    public final boolean handleActivityResult(final int requestCode, final int resultCode,
            final Intent data, final BillingConnector manager) throws BillingException
    {

        boolean processed = false;

        // Only results of the buy flow started above are handled; any other request code returns
        // false without reading data.
        if (requestCode == 1001)
        {

            final int responseCode = data.getIntExtra("RESPONSE_CODE", 0);
            final String purchaseData = data.getStringExtra("INAPP_PURCHASE_DATA");

            // Only RESULT_OK records a purchase, so a cancelled flow returns false. A missing
            // productId, purchaseToken or developerPayload field raises JSONException, which is
            // reported as BillingException.
            if (resultCode == Activity.RESULT_OK)
            {
                try
                {
                    final JSONObject purchase = new JSONObject(purchaseData);
                    final String productId = purchase.getString("productId");
                    final String token = purchase.getString("purchaseToken");
                    final String payload = purchase.getString("developerPayload");

                    // With ProductInventory, this marks the product keyed by the payload as
                    // purchased with the new token, and an unknown payload leaves the inventory
                    // unchanged.
                    manager.recordPurchase(payload, token);

                    processed = true;

                } catch (final JSONException e)
                {
                    throw new BillingException("Failed to parse purchase data return", e);
                }
            }
        }

        return processed;
    }

    /**
     * Consumes the product's purchase token at the store. Only when the store answers 0 does it
     * clear purchased through manager.consumePurchase. A nonzero answer returns false with the
     * inventory unchanged, and a remote failure throws.
     */
    final boolean consume(final BillingProduct product, final BillingConnector manager)
            throws BillingException
    {
        boolean ret = false;

        ensureBillingSupported();

        try
        {
            final int response = service.consumePurchase(3, packageName, product.purchaseToken);
            if (response != 0)
            {
                return ret;
            }

            manager.consumePurchase(product.id);

            ret = true;

        } catch (final RemoteException e)
        {
            throw new BillingException("Could not connect to billing API", e);
        }

        return ret;
    }

    @Override
    public final boolean isValidPurchase(final String purchaseString)
    {

        boolean ret = false;

        // Only the string "consume", in any letter case, can be valid, and then only when
        // AppConfig has a public boolean field billingProviderGoogleConsume that reads true. If
        // that field is missing or inaccessible, the exception is logged and false is returned.
        if (purchaseString.toLowerCase().equals("consume"))
        {
            Field field;
            try
            {
                field = AppConfig.class.getField("billingProviderGoogleConsume");
                // The field is read from a new AppConfig instance, so an instance field gives its
                // initial value; for a static field getBoolean ignores the instance.
                ret = field.getBoolean(new AppConfig());

            } catch (final NoSuchFieldException e)
            {
                Log.d("GoogleStoreConnector", "NoSuchFieldException", e);
            } catch (final IllegalAccessException e)
            {
                Log.d("GoogleStoreConnector", "IllegalAccessException", e);
            }
        }

        return ret;
    }

    @Override
    public final boolean purchase(final String purchaseString, final EPaper ePaper,
            final BillingConnector manager, final BillingCallback ui)
    {

        boolean ret = false;

        if (purchaseString.toLowerCase().equals("consume"))
        {

            // The consume runs on a new thread, keeping the binder call off the caller's thread.
            // true is returned at once, before the consume finishes, and the outcome reaches ui
            // through ConsumeTask.
            final Thread task = new Thread(new ConsumeTask(this, manager, ePaper, ui));
            task.start();

            ret = true;
        }

        return ret;
    }

}
