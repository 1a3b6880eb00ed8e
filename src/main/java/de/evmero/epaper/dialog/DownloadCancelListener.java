/*
 * Cancel button handler for the download dialog; it keeps the fragment reference but does nothing
 * when pressed.
 */
package de.evmero.epaper.dialog;

import android.content.DialogInterface;

final class DownloadCancelListener implements DialogInterface.OnClickListener {
    final DownloadDialogFragment fragment;

    DownloadCancelListener(DownloadDialogFragment fragment) {
    	this.fragment = fragment;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
    	// nothing to do on cancel
    }
}
