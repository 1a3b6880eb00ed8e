/*
 * Positive button handler of the delete confirmation dialog; it forwards the click to the host
 * activity's onConfirmDelete callback.
 */
package de.evmero.epaper.dialog;

import android.content.DialogInterface;

final class ConfirmDeleteClickListener implements DialogInterface.OnClickListener {
    final ConfirmDeleteDialogFragment fragment;

    ConfirmDeleteClickListener(ConfirmDeleteDialogFragment fragment) {
    	this.fragment = fragment;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
    	this.fragment.listener.onConfirmDelete();
    }
}
