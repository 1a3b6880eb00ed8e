/*
 * Outcomes a BillingManager reports: products loaded, choice cancelled, or error.
 */
package de.evmero.epaper.billing;

public interface BillingCallback {
    void onProductsLoaded(final BillingConnector connector);
    void onCancelled();
    void onError();
}
