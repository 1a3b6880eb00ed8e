package de.evmero.epaper.billing;

/**
 * Billing Product for a specific EPaper. This holds information
 * about the product.
 */
public final class BillingProduct {
    /**
     * Product Identifier. This is the product name on billing services!
     */
    public String id;

    /**
     * Product title.
     */
    public String title;

    /**
     * Was this product purchased?
     */
    public boolean purchased;

    /**
     * Token of the purchase
     */
    public String purchaseToken;

    /**
     * New products start unpurchased and without a token.
     */
    public BillingProduct(final String id, final String title) {
        this.id = id;
        this.title = title;
        this.purchased = false;
        this.purchaseToken = null;
    }
}
