/*
 * Cancel button handler for the delete confirmation dialog; it does nothing, so dismissing leaves
 * the issue as it is.
 */
package de.evmero.epaper.dialog;

import android.content.DialogInterface;

final class ConfirmCancelListener implements DialogInterface.OnClickListener {
    final ConfirmDeleteDialogFragment fragment;

    ConfirmCancelListener(ConfirmDeleteDialogFragment fragment) {
    	this.fragment = fragment;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
    	// nothing to do on cancel
    }
}
