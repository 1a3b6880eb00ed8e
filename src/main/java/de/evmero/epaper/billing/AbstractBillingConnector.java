package de.evmero.epaper.billing;

import de.evmero.epaper.config.EPaper;

/**
 * Maps ePaper-based lookups onto ident-keyed hasPurchase and findProductInfo.
 */
public abstract class AbstractBillingConnector implements BillingConnector {
    /**
     * Check if the given ePaper has been purchased already
     *
     * @return true if product has been purchased, false otherwise
     */
    @Override
    public final boolean isPurchased(EPaper ePaper) {
        // Purchase state is looked up by the ePaper's ident.
        return hasPurchase(ePaper.ident);
    }

    /**
     * Get information about a product
     *
     * @return Billing product information for ePaper
     */
    @Override
    public final BillingProduct getProductInfo(EPaper ePaper) {
        return findProductInfo(ePaper.ident);
    }
}
