/*
 * Holds the products fetched by GoogleStoreConnector in a map from app product id to
 * BillingProduct, and tracks their purchase state. fetchProducts fills the map directly through
 * the package-private inventory field. recordPurchase, consumePurchase and the queries below then
 * read and update those same entries.
 */
package de.evmero.epaper.billing2;

import de.evmero.epaper.billing.AbstractBillingConnector;
import de.evmero.epaper.billing.BillingConnector;
import de.evmero.epaper.billing.BillingProduct;
import de.evmero.epaper.billing.ProductMapping;

import java.util.HashMap;

/**
 * Saves the queried product information from the google server.
 * 
 */
public final class ProductInventory extends AbstractBillingConnector implements BillingConnector
{

    ProductMapping  catalog;

    /**
     * Raw map from product id string to BillingProduct; every read casts its values back to
     * BillingProduct.
     */
    HashMap         inventory;

    ProductInventory(final ProductMapping catalog)
    {
        this.catalog = catalog;

        inventory = new HashMap(catalog.getSkus().size());

    }

    @Override
    public final void recordPurchase(final String developerPayload, final String purchaseToken)
    {

        // Ids absent from the map, such as a payload that fetchProducts did not match, are
        // ignored.
        if (inventory.containsKey(developerPayload))
        {

            BillingProduct info = (BillingProduct) inventory.get(developerPayload);
            info.purchaseToken = purchaseToken;
            info.purchased = true;
        }

    }

    @Override
    public final boolean hasPurchase(final String id)
    {

        return inventory.get(id) != null && ((BillingProduct) inventory.get(id)).purchased;
    }

    @Override
    public final void consumePurchase(final String id)
    {

        if (inventory.containsKey(id))
            ((BillingProduct) inventory.get(id)).purchased = false;
    }

    @Override
    public final BillingProduct findProductInfo(final String billingId)
    {

        BillingProduct info = (BillingProduct) inventory.get(billingId);

        return info == null ? null : info;
    }

}
