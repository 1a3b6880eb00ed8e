/*
 * Runs on a background thread once every configured service has connected. It builds a
 * ProductMapping from the manager's EPapers, asks each connected service for its connector, and
 * wraps them in a CompositeBillingConnector. That connector is stored on the manager and passed to
 * the callback on this same thread.
 */
package de.evmero.epaper.billing;

import android.util.Log;

import java.util.Collection;

final class BillingProductFetcher implements Runnable {
    final BillingManager manager;

    BillingProductFetcher(final BillingManager manager) {
        this.manager = manager;
    }

    @Override
    public final void run() {
        ProductMapping mapping = new ProductMapping(manager.products);

        BillingConnector[] connectors = new BillingConnector[manager.connectedServices.size()];

        int counter = 0;

        for (BillingProviderService service : (Collection<BillingProviderService>) manager.connectedServices.values()) {
            try {
                connectors[counter] = service.fetchProducts(mapping);
            } catch (BillingException ex) {
                Log.e("BillingManager", "Something went wrong while fetching available products", ex);
            }

            // The counter advances even after a failure, leaving that slot null; the composite
            // connector skips null slots.
            counter++;
        }

        manager.connector = new CompositeBillingConnector(mapping, connectors);
        manager.callback.onProductsLoaded(manager.connector);
    }
}
