package de.evmero.epaper.service;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import de.evmero.epaper.config.EPaper;
import de.evmero.epaper.download.DownloadListener;
import de.evmero.epaper.download.ZipFileStatus;
import de.evmero.xsmag.R;

import java.text.DecimalFormat;

/**
 * Handler, der die Downloads initialisiert. Für jeden Download startet der
 * Handler einen neuen Thread, der diesen durchführt.
 */

final class DownloadServiceHandler extends Handler implements DownloadListener {

    /**
     * Referenz auf das Service, das den Downloadhandler auf sich registriert
     * hat. Der Handler aktualisiert über dieses Service die Benachrichtigungen.
     */

    final DownloadService service;

    public DownloadServiceHandler(DownloadService service, Looper looper)
    {
        super(looper);
        this.service = service;
    }

    @Override
    public final void onProgress(float progress, Bundle bundle) {
        // Bundle keys must match those set in handleMessage; a missing builder makes the next line
        // throw.
        int notificationId = bundle.getInt("notificationId");
        EPaper ePaper = bundle.getParcelable("ePaper");

        synchronized (service.progressBuilders) {
            NotificationCompat.Builder builder = (NotificationCompat.Builder) service.progressBuilders.get(notificationId);
            // Progress 0..1 scales to 0..1000; 0.456 gives 456.
            builder.setProgress(1000, (int) (1000 * progress), false);

            // Pattern ## prints whole percent, rounding; 0.456 shows 46%.
            DecimalFormat format = new DecimalFormat("##");
            builder.setContentText(String.format(service.getString(R.string.notification_download_text_progress), ePaper.getDisplayName(), format.format(progress * 100) + '%'));
            service.notificationManager.notify(notificationId, builder.build());
        }
    }

    @Override
    public final void onFinished(Bundle bundle) {
        Log.i("DownloadService.DownloadServiceHandler", "onDone");

        int notificationId = bundle.getInt("notificationId");
        EPaper ePaper = bundle.getParcelable("ePaper");

        synchronized (service.progressBuilders) {
            NotificationCompat.Builder builder = (NotificationCompat.Builder) service.progressBuilders.get(notificationId);
            // Max 0 removes the progress bar for the finished state.
            builder.setProgress(0, 0, false);
            builder.setContentText(service.getString(R.string.notification_download_text_done, ePaper.getDisplayName()));
            builder.setSmallIcon(R.drawable.ic_stat_read);
            service.notificationManager.notify(notificationId, builder.build());
        }
    }

    /**
     * Starten des Downloads des Hefts, das als Parameter übergeben wurde. Hierzu
     * wird ein neuer Hintergrundthread erzeugt, der den Download übernimmt.
     */

    @Override
    public final void handleMessage(Message msg) {
        Bundle bundle = msg.getData();

        EPaper ePaper = bundle.getParcelable("ePaper");
        int position = bundle.getInt("position");
        int notificationId = bundle.getInt("notificationId");
        Bundle updateParameters = new Bundle();
        updateParameters.putInt("notificationId", notificationId);
        updateParameters.putParcelable("ePaper", ePaper);

        Log.d("DownloadService.DownloadServiceHandler", "Try to download " + ePaper);
        // The start id goes to the worker so stopSelf stops the service only after the newest
        // request.
        int startId = msg.arg1;
        
        ZipFileStatus fetcher = new ZipFileStatus(ePaper, EPaper.getFile(service.getString(R.string.download_folder)));

        try
        {
            /** make it itself listening to status update messages */
            fetcher.listener = this;
        }
        catch (ClassCastException e)
        {
            // Assigning this cannot fail a cast at run time; the catch only reports and rethrows.
            final String message = toString() + " must implement UpdateListener";
            Log.e("ZipFileFetcher", message);
            throw new ClassCastException(message);
        }

        /** Add info to add to status update messages */
        fetcher.bundle = updateParameters;

        // Download in einem eigenen Thread mit niedriger Priorität starten.
        Thread worker = new Thread(new DownloadRunnable(this, fetcher, ePaper, notificationId, startId));
        // Each message gets its own thread, so several downloads can run in parallel.
        worker.setPriority(Thread.MIN_PRIORITY);
        worker.start();
    }
}
