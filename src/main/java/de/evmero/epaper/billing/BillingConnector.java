package de.evmero.epaper.billing;

import de.evmero.epaper.config.EPaper;

/**
 * Abstraction for connecting to various store systems like Google Play
 */
public interface BillingConnector {
    /**
     * Mark a purchase as successful
     *
     * @param productId   product that was purchased
     * @param purchaseToken token of the purchase
     */
    void recordPurchase(final String productId, final String purchaseToken);

    /**
     * Check if the given ePaper has been purchased already
     *
     * @param ePaper ePaper which should be tested for ownership
     * @return true if product has been purchased, false otherwise
     */
    boolean isPurchased(final EPaper ePaper);

    /**
     * Check if product is already purchased
     *
     * @param storeProductId name of the product to check
     * @return true if purchased
     */
    boolean hasPurchase(final String storeProductId);

    /**
     * Get information about a product
     *
     * @param ePaper ePaper product info should be retrieved for
     * @return Billing product information for ePaper
     */
    BillingProduct getProductInfo(EPaper ePaper);

    /**
     * Forwards a consume request for the given product.
     */
    void consumePurchase(final String productId);

    /**
     * Find product information for a product id
     *
     * @return return BillingProduct or null if no match found
     */
    BillingProduct findProductInfo(final String storeProductId);
}
