/*
 * Background purchase step. It looks up the EPaper's product in the manager's combined connector
 * and starts the purchase with the chosen provider and the manager's activity. The connector
 * exists only after products have loaded; a BillingException is logged and the purchase is
 * dropped.
 */
package de.evmero.epaper.billing;

import android.util.Log;

import de.evmero.epaper.config.EPaper;

final class BillingPurchaseTask implements Runnable {
    final BillingManager manager;
    final BillingProviderService service;
    final EPaper ePaper;

    BillingPurchaseTask(final BillingManager billingManager, final BillingProviderService service, final EPaper ePaper) {
        this.manager = billingManager;
        this.service = service;
        this.ePaper = ePaper;
    }

    @Override
    public final void run() {
        try {
            BillingProduct prod = manager.connector.getProductInfo(ePaper);

            service.startPurchase(prod, manager.activity);
        } catch (BillingException ex) {
            Log.e("BillingManager", "Something went wrong during billing", ex);
        }
    }
}
