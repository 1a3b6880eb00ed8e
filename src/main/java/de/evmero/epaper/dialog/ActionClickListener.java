/*
 * Maps a tapped entry of the magazine action dialog to the matching callback on the dialog's
 * listener.
 */
package de.evmero.epaper.dialog;

import android.content.DialogInterface;

final class ActionClickListener implements DialogInterface.OnClickListener {
    final MagazineAction[] actions;
    final MagazineActionDialogFragment dialog;

    ActionClickListener(MagazineActionDialogFragment dialog, MagazineAction[] actions) {
    	this.dialog = dialog;
    	this.actions = actions;
    }
    
    @Override
    public final void onClick(DialogInterface dialogInterface, int position) {
        // The position indexes the same list the dialog built its labels from, so labels and
        // actions stay aligned; a position outside the array throws.
        MagazineAction action = this.actions[position];
        // Each of the six actions calls exactly one listener method.
        switch (action) {
            case Preview:
            	this.dialog.listener.onPreview();
            	break;
            case Purchase:
                this.dialog.listener.onPurchase();
                break;
            case Download:
                this.dialog.listener.onDownload();
                break;
            case Delete:
                this.dialog.listener.onDelete();
                break;
            case Offline:
                this.dialog.listener.onReadOffline();
                break;
            case Online:
                this.dialog.listener.onReadOnline();
                break;
        }
    }
}
