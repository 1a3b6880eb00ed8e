package de.evmero.epaper.billing;

/**
 * BillingConnector abstraction on top of various storeConnector implementations (e.g. Google Play or coupling)
 */
public final class CompositeBillingConnector extends AbstractBillingConnector implements BillingConnector {
    /**
     * May hold null entries for services whose product fetch failed.
     */
    private BillingConnector[] connectors;
    private ProductMapping productMapping;

    public CompositeBillingConnector(final ProductMapping fromEPapers, final BillingConnector[] connectors) {
        this.connectors = connectors;
        this.productMapping = fromEPapers;
    }

    /**
     * Mark a purchase as successful
     *
     * @param productTitle   passed to all composite connectors
     * @param purchaseToken passed to all composite connectors
     */
    @Override
    public final void recordPurchase(final String productTitle, final String purchaseToken) {
        for (BillingConnector connector : connectors) {
            // connectors whose products could not be fetched are null
            if (connector != null) {
                connector.recordPurchase(productTitle, purchaseToken);
            }
        }
    }

    /**
     * Check if product is already purchased for any storeConnector
     *
     * @param productTitle product to check
     * @return true if purchased
     */
    @Override
    public final boolean hasPurchase(final String productTitle) {
        // True as soon as any connector reports the purchase.
        boolean result = false;

        for (BillingConnector connector : connectors) {
            if (connector != null && connector.hasPurchase(productTitle)) {
                result = true;

                break;
            }
        }

        return result;
    }

    /**
     * Forward consume product request to all storeConnector systems
     */
    @Override
    public final void consumePurchase(final String productId) {
        for (BillingConnector connector : connectors) {
            if (connector != null) {
                connector.consumePurchase(productId);
            }
        }
    }

    /**
     * Loop through all possible sources to find product data
     *
     * @return a product if found, null otherwise
     */
    @Override
    public final BillingProduct findProductInfo(final String storeProductId) {
        BillingProduct info;

        // Connectors are asked in array order and the first non-null info wins.
        for (BillingConnector connector : connectors) {
            if (connector == null) {
                continue;
            }

            info = connector.findProductInfo(storeProductId);

            if (info != null) {
                return info;
            }
        }

        return null;
    }
}
