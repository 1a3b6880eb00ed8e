/*
 * Handles the cancel button of the magazine action dialog; it keeps a reference to the dialog but
 * does nothing.
 */
package de.evmero.epaper.dialog;

import android.content.DialogInterface;

final class ActionCancelListener implements DialogInterface.OnClickListener {
    final MagazineActionDialogFragment dialog;

    ActionCancelListener(MagazineActionDialogFragment dialog) {
    	this.dialog = dialog;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        // nothing to do on cancel
    }
}
