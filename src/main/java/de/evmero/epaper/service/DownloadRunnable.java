package de.evmero.epaper.service;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import de.evmero.epaper.config.EPaper;
import de.evmero.epaper.download.ZipFileStatus;
import de.evmero.epaper.network.HttpFetcher;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Runnable, das den Download einer ePaper-Version übernimmt und Fehler
 * dabei abfängt.
 */

final class DownloadRunnable implements Runnable {

    /**
     * Handler, der den Download anstößt.
     */
    final DownloadServiceHandler handler;

    /**
     * Objekt, das den eigentlichen Download startet und den Fortschritt
     * meldet. 
     */
    final ZipFileStatus fetcher;

    /**
     * ePaper, das mit diesem Thread geladen wird.
     */
    final EPaper epaper;
    final int notificationId;

    /**
     * Start-Id des Service-Aufrufs, der diesen Download ausgelöst hat. Sie wird
     * am Ende des Threads an stopSelf() übergeben, damit das Service nicht
     * beendet wird, solange es noch neuere Aufträge gibt.
     */
    final int startId;

    DownloadRunnable(DownloadServiceHandler handler, ZipFileStatus fetcher,
            EPaper ePaper, int notificationId, int startId)
    {
        this.handler = handler;
        this.fetcher = fetcher;
        this.epaper = ePaper;
        this.notificationId = notificationId;
        this.startId = startId;
    }

    @Override
    public final void run()
    {
        boolean downloadOk = true;

        try
        {
            /** Download des Hefts. */

            // Skips if the ePaper is already complete or a partial download exists, then reported
            // as failure.
            if (!fetcher.hasZipFile() && !fetcher.hasUnfinishedDownload()) {
                
                // Creates the download folder on first use.
                if (!fetcher.directory.exists() && !fetcher.directory.isDirectory()) {
                    fetcher.directory.mkdirs();
                }

                HttpFetcher fileFetcher = new HttpFetcher();
                InputStream input = fileFetcher.openStream(fetcher.epaper.zipUrl.toExternalForm());

                /**
                 * Im Destination gleich das ZIP-Archiv anlegen. Unter dem neuen
                 * Namen mit der Endung ".epd" (ePaper Download). Wenn der
                 * Download erfolgreich war, wird der Dateiname in ".ep'
                 * (ePaper) geändert.
                 */
                File targetZip = new File(fetcher.directory, fetcher.epaper.ident + ".epd");

                // Written under the .epd name so an interrupted download never looks complete.
                OutputStream output = new BufferedOutputStream(new FileOutputStream(targetZip));

                // Transfer data
                int bytesRead = 0;
                byte[] data = new byte[1024];

                /**
                 * Fortschrittsmeldungen alle 1% Downloadfortschritt.
                 */
                final double ONE_PERCENT_THRESHOLD = 0.01;

                int loadedBytes = 0;
                float lastP = 0;

                // A reported length of 0, or -1 when the server sends none, falls back to the
                // archive size from the config.
                int totalBytes = fileFetcher.fetchContentLength(fetcher.epaper.zipUrl.toExternalForm());
                if (totalBytes <= 0)
                    totalBytes = fetcher.epaper.archiveSize;
                            
                try {
                    while ((bytesRead = input.read(data)) != -1) {
                        loadedBytes += bytesRead;
                        output.write(data, 0, bytesRead);
                        // With totalBytes 0 progress becomes infinity; a notification at every 1% step
                        // needs a positive total.
                        float progress = (float) loadedBytes / totalBytes;
                        // Example: with 10 MB, an update after each ~100 KB beyond the last report.
                        if (progress - lastP > ONE_PERCENT_THRESHOLD) {
                            fetcher.listener.onProgress(progress, fetcher.bundle);
                            lastP = progress;
                        }
                    }
                } finally {
                    // Closed on failure too, before the catch below deletes the partial file.
                    input.close();
                    output.close();
                }

                Log.d("ZipFileFetcher", String.format("Loaded %d bytes from %s", loadedBytes, fetcher.epaper.zipUrl.toExternalForm()));

                /**
                 * Download vollständig: Datei auf die Endung ".ep" umbenennen.
                 */

                File finishedZip = new File(fetcher.directory, fetcher.epaper.ident + ".ep");
                // The rename result is unchecked; onFinished is called regardless.
                targetZip.renameTo(finishedZip);
                fetcher.listener.onFinished(fetcher.bundle);
            } else {
                Log.e("ZipFileFetcher", "Already downloading: " + fetcher.epaper);
                downloadOk = false;
            }
        } catch (IOException e) {
            /** 
             * Jede der drei, beim Download möglichen Fehler (MalformedURL-,
             * Protocol- und IO-Exception) sind IOExceptions. Egal welcher der
             * Fehler auftritt, wir entsorgen das File mit dem unfertigen
             * Download und geben die Fehlermeldung aus.
             */

            fetcher.deleteUnfinishedDownload();
            Log.e("DownloadService.DownloadServiceHandler", "Error while downloading", e);

            /**
             * Die Fehlermeldung über den Main-Looper anzeigen, da der
             * Download-Thread keinen Looper hat.
             */

            Handler mainHandler = new Handler(Looper.getMainLooper());
            // Toast needs a looper thread, so it is posted to the main thread.
            mainHandler.post(new DownloadErrorToast(this));
            downloadOk = false;
        }

        Log.d("DownloadService.DownloadServiceHandler", "Done downloading " + epaper);
        
        /**
         * Wenn der Download-Vorgang scheitert, müssen wir die Notification
         * löschen.
         */

        if (!downloadOk) {
            // Locked like the progress updates so cancel does not interleave with a notify for the
            // same id.
            synchronized (handler.service.progressBuilders) {
                handler.service.notificationManager.cancel(notificationId);
            }
        }

        // Called on success and failure so every start request is released.
        handler.service.stopSelf(startId);
    }
}
