package de.evmero.epaper.billing;

import android.app.Activity;
import android.content.Intent;

import de.evmero.epaper.config.EPaper;

/**
 * A generic billing provider service. Services like Google or coupling
 * implement this interface.
 */
public interface BillingProviderService {
    /**
     * Loads necessary products for provided e-papers
     *
     * @throws BillingException
     */
    BillingConnector fetchProducts(final ProductMapping productList) throws BillingException;

    /**
     * Start the purchase process for a product.
     *
     * @param product  PurchaseProduct for the product
     */
    void startPurchase(final BillingProduct product, final Activity activity) throws BillingException;

    /**
     * Handle activity result for starting purchase
     *
     * @return true if result was used for the provider
     */
    boolean handleActivityResult(final int requestCode, final int resultCode, final Intent data, final BillingConnector connector) throws BillingException;

    /**
     * Validate an open purchase if it is valid
     *
     * @return true if it is a valid purchase, false otherwise
     */
    boolean isValidPurchase(final String purchaseData);

    /**
     * Do purchase
     *
     * @return true on success, otherwise false
     */
    boolean purchase(final String id, final EPaper ePaper, final BillingConnector billingConnector, final BillingCallback billingCallback);
}
