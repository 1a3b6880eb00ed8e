package de.evmero.epaper.coupling;

import de.evmero.epaper.billing.AbstractBillingConnector;
import de.evmero.epaper.billing.BillingConnector;
import de.evmero.epaper.billing.BillingProduct;
import de.evmero.epaper.billing.ProductMapping;

import java.util.HashMap;
import java.util.List;

/**
 * Purchase status for coupling. Every product starts as not purchased; products that belong to a
 * coupled magazine are marked as purchased by the store connector.
 *
 * Recording and consuming purchases does nothing.
 */
public final class CouplingPurchaseStatus extends AbstractBillingConnector implements BillingConnector{

    private ProductMapping purchaseRequest;

    HashMap purchased;

    CouplingPurchaseStatus(ProductMapping mapping) {
        purchaseRequest = mapping;
        // The initial capacity comes from the SKU count, while the keys are the product ids of the
        // same mapping.
        purchased = new HashMap(mapping.getSkus().size());
        for (String productId : (List<String>) mapping.getProductIds()) {
            // Every known product id starts as false, so hasPurchase answers false until the store
            // connector flips it to true.
            purchased.put(productId, false);
        }
    }

    @Override
    public final void recordPurchase(String sku, String payload) {

    }

    @Override
    public final boolean hasPurchase(String sku) {
        // The key is checked first because an unknown sku has no entry, and unboxing a missing
        // value would fail.
        return purchased.containsKey(sku) && (boolean) purchased.get(sku);
    }

    @Override
    public final void consumePurchase(String sku) {

    }

    @Override
    public final BillingProduct findProductInfo(String sku) {
        // There is no product info for coupled products, so callers get null for every sku.
        return null;
    }
}
