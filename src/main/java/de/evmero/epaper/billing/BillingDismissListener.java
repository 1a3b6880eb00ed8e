/*
 * Runs when the provider-choice dialog is dismissed and reports the dismissal to the manager's
 * callback as a cancellation.
 */
package de.evmero.epaper.billing;

import android.content.DialogInterface;

final class BillingDismissListener implements DialogInterface.OnDismissListener {
    final BillingManager manager;

    BillingDismissListener(final BillingManager manager) {
        this.manager = manager;
    }

    @Override
    public final void onDismiss(final DialogInterface dialog) {
        manager.callback.onCancelled();
    }
}
