/*
 * Shows a long toast with a fixed download error text through the service's application context;
 * DownloadRunnable posts it to the main looper after a failed download.
 */
package de.evmero.epaper.service;

import android.widget.Toast;

/** 
 * Kurzes Runnable, das den HinweisToast  für Download-Fehlermeldungen anzeigt.
 */

final class DownloadErrorToast implements Runnable
{
    final DownloadRunnable task;

    DownloadErrorToast(DownloadRunnable task)
    {
        this.task = task;
    }

    @Override
    public final void run()
    {
        Toast.makeText(task.handler.service.getApplicationContext(), "Error while downloading ePaper. Please try again.", Toast.LENGTH_LONG).show();
    }
}
