/*
 * Handles a choice in the provider-choice dialog. The clicked index picks the service from the
 * array built alongside the labels, and the purchase of the stored EPaper then starts on a
 * background thread.
 */
package de.evmero.epaper.billing;

import android.content.DialogInterface;
import android.util.Log;

import de.evmero.epaper.config.EPaper;

final class BillingProviderClickListener implements DialogInterface.OnClickListener {
    final BillingManager manager;
    final BillingProviderService[] services;
    final EPaper ePaper;

    BillingProviderClickListener(final BillingManager manager, final BillingProviderService[] services, final EPaper ePaper) {
        this.manager = manager;
        this.services = services;
        this.ePaper = ePaper;
    }

    @Override
    public final void onClick(final DialogInterface dialog, final int which) {
        Log.i("BillingManager", "selected: " + which);

        manager.purchaseWithProvider(services[which], ePaper);
    }
}
