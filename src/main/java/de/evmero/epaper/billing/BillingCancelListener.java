/*
 * Cancel button of the provider-choice dialog. It reports the cancellation to the manager's
 * callback, so attachCallback must have run first.
 */
package de.evmero.epaper.billing;

import android.content.DialogInterface;

final class BillingCancelListener implements DialogInterface.OnClickListener {
    final BillingManager manager;

    BillingCancelListener(final BillingManager manager) {
        this.manager = manager;
    }

    @Override
    public final void onClick(final DialogInterface dialog, final int which) {
        manager.callback.onCancelled();
    }
}
