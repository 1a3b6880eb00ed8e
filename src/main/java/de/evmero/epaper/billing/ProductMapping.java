/*
 * Indexes the EPapers that must be purchased into two pairs of lookup tables: ident to store
 * product id (sku) and back, and ident to issue broker identifier and back. Providers read them
 * through getSkus, getProductIds and getProductIdForSku. An EPaper with a repeated key overwrites
 * the earlier entry.
 */
package de.evmero.epaper.billing;

import android.util.Log;

import de.evmero.epaper.config.EPaper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public final class ProductMapping {
    private HashMap idToSku;
    private HashMap skuToId;
    public HashMap titleToId;
    private HashMap idToTitle;

    public ProductMapping(final EPaper[] fromEPapers) {
        this.idToSku = new HashMap(fromEPapers.length);
        this.skuToId = new HashMap(fromEPapers.length);
        this.titleToId = new HashMap(fromEPapers.length);
        this.idToTitle = new HashMap(fromEPapers.length);

        indexProducts(fromEPapers);
    }

    private void indexProducts(final EPaper[] fromEPapers) {
        for (EPaper ePaper : fromEPapers) {
            // Only purchasable EPapers with a non-empty store product id are indexed by sku. For
            // example, ident "a" with sku "s1" gives a→s1 and s1→a.
            if (ePaper.mustPurchase &&
                    !ePaper.storeProductId.equals("")) {
                idToSku.put(ePaper.ident, ePaper.storeProductId);
                skuToId.put(ePaper.storeProductId, ePaper.ident);
            }

            // The broker identifier is indexed separately, so an EPaper can appear in one table
            // pair without the other.
            if (ePaper.mustPurchase &&
                    !ePaper.issueBrokerIdentifier.equals("")) {
                Log.d("ProductList", String.format("%s - %s", ePaper.ident, ePaper.issueBrokerIdentifier));
                idToTitle.put(ePaper.ident, ePaper.issueBrokerIdentifier);
                titleToId.put(ePaper.issueBrokerIdentifier, ePaper.ident);
            }
        }
    }

    /**
     * Returns null for an unknown sku.
     */
    public final String getProductIdForSku(final String sku) {
        return skuToId.containsKey(sku)
                ? (String) skuToId.get(sku)
                : null;
    }

    /**
     * Returns the idents stored behind the broker identifiers, not the identifiers themselves, in
     * HashMap order.
     */
    public final List getProductIds() {
        List arrayList = new ArrayList(titleToId.size());

        for (Object obj : titleToId.values()) {
            String productId = (String)obj;

            arrayList.add(productId);
        }

        return arrayList;
    }

    /**
     * Lists every indexed sku, in HashMap order.
     */
    public final List getSkus() {
        List arrayList = new ArrayList(idToSku.size());

        for (Object obj : idToSku.values()) {
            String productId = (String)obj;

            arrayList.add(productId);
        }

        return arrayList;
    }
}
