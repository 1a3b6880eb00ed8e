/*
 * Download button handler; it forwards the click to the host activity's onDownload callback
 * through the fragment's listener field.
 */
package de.evmero.epaper.dialog;

import android.content.DialogInterface;

final class DownloadClickListener implements DialogInterface.OnClickListener {
    final DownloadDialogFragment fragment;

    DownloadClickListener(DownloadDialogFragment fragment) {
    	this.fragment = fragment;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
    	this.fragment.listener.onDownload();
    }
}
