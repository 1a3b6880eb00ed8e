package de.evmero.epaper.service;

import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Process;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import de.evmero.epaper.config.EPaper;
import de.evmero.epaper.download.CoverFileFetcher;
import de.evmero.xsmag.R;

import java.util.HashMap;

/**
 * Service, das eine ePaper-Version herunterlädt. Es stoppt sich selbst, wenn
 * der Download des Heftes beendet ist oder ein Fehler auftritt.
 */

public class DownloadService extends Service {
    /**
     * Handler, der die Downloads in eigenen Threads startet.
     */
    private DownloadServiceHandler handler;

    /**
     * Looper des Hintergrund-Threads, auf dem der Handler läuft.
     */
    private Looper looper;

    /**
     * NotificationManager, mit dem die Benachrichtigungen zu den Downloads
     * angezeigt werden.
     */
    NotificationManager notificationManager;

    /**
     * Id, die dem nächsten Download zugewiesen wird. Die Id wird für die
     * Steuerung der Benachrichtigungen verwendet: ein existierender Eintrag in
     * der Liste der {@link #progressBuilders} wird mit einem Fortschritt
     * versehen.
     */
    private static int nextNotificationId = 1;

    /**
     * Liste mit weiteren NotificationBuilder, die für die Benachrichtigungen
     * zum Downladfortschritt verwendet werden. Die Id unter dem ein Builder
     * abegelegt ist dient ihrerseits der Steuerung, welcher der Builder
     * verwendet werden muß, wenn der Fortschritt sich geändert hat.
     */
    HashMap progressBuilders = new HashMap();

    /**
     * Schlüssel im Intent und im Nachrichten-Bundle für die Position des zu
     * ladenden Hefts.
     */
    public static final String POSITION = "position";

    /**
     * Schlüssel im Intent und im Nachrichten-Bundle für das zu ladende Heft.
     */
    public static final String EPAPER_PARAM = "ePaper";

    /**
     * Tag für Log-Meldungen.
     */
    private static final String TAG = "DownloadService";

    @Override
    public IBinder onBind(Intent intent)
    {
        // Returning null makes this a started-only service; clients cannot bind and must use
        // startService with the ePaper and position extras.
        Log.d(TAG, "onBind");
        return null;
    }

    @Override
    public void onCreate()
    {
        Log.d(TAG, "onCreate");

        // A dedicated background HandlerThread keeps message handling off the main thread; the
        // handler only spawns worker threads, so it returns quickly.
        HandlerThread thread = new HandlerThread("DownloadServiceStartArguments",
                Process.THREAD_PRIORITY_BACKGROUND);
        thread.start();

        // Read by DownloadServiceHandler and DownloadRunnable from worker threads, so it must be
        // set before the first message is handled.
        notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        looper = thread.getLooper();
        // The handler holds this service so its callbacks can reach progressBuilders and
        // notificationManager.
        handler = new DownloadServiceHandler(this, looper);
    }

    @Override
    public void onDestroy()
    {
        Log.d(TAG, "onDestroy");
        // The next onCreate starts a new thread.
        looper.quit();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId)
    {
        Log.d(TAG, "onStartCommand");

        // arg1 carries startId so the worker can call stopSelf(startId) when its download ends.
        Message downloadMsg = handler.obtainMessage();
        downloadMsg.arg1 = startId;

        // Nach einem Neustart durch das System ist der Intent null.
        if (intent != null && intent.hasExtra(EPAPER_PARAM) && intent.hasExtra(POSITION)) {
            /** 
             * Bundle für diesen Download erzeugen. Der Download erhält seine
             * Notification-Id.
             */

            final int notificationId = nextNotificationId++;
            // The ePaper is passed on unchanged in the bundle; later code calls getDisplayName on
            // it, so a missing or null parcel fails here rather than in the worker.
            EPaper ePaper = intent.getParcelableExtra(EPAPER_PARAM);
            int position = intent.getIntExtra(POSITION, 0);
            Bundle bundle = new Bundle();
            bundle.putInt(POSITION, position);
            bundle.putParcelable(EPAPER_PARAM, ePaper);
            // The notification id travels with the message so progress callbacks find the matching
            // builder in progressBuilders.
            bundle.putInt("notificationId", notificationId);
            downloadMsg.setData(bundle);

            /** 
             * Builder für die Nachricht für diesen ePaper. Damit kann der Balken
             * in der Notification als indeterminate gezeichnet werden.
             */

            NotificationCompat.Builder builder = new NotificationCompat.Builder(this);
            builder.setSmallIcon(R.drawable.ic_stat_av_download);
            // Max 1000 with indeterminate true: the bar animates until the first onProgress call
            // switches it to determinate with the same 1000 scale.
            builder.setProgress(1000, 0, true);

            /** 
             * Cover des ePapers laden und als großes Icon in die
             * Notification einsetzen.
             */

            CoverFileFetcher fetcher = new CoverFileFetcher(ePaper, getFilesDir());

            // The dimension is in pixels; the cast truncates fractional values.
            int imageWidth = (int) getResources().getDimension(android.R.dimen.notification_large_icon_width);
            int imageHeight = (int) getResources().getDimension(android.R.dimen.notification_large_icon_height);

            Log.d("CoverFileFetcher", imageWidth + " : " + imageHeight);

            // decodeFile returns null when the cover file is absent or unreadable; the
            // notification is then shown without a large icon.
            Bitmap coverBitmap = BitmapFactory.decodeFile(fetcher.getCoverFile().getAbsolutePath());
            if (coverBitmap != null) {
                int coverWidth = coverBitmap.getWidth();
                int coverHeight = coverBitmap.getHeight();

                // Float division avoids integer truncation. Example: icon 64x64, cover 200x300
                // gives 0.32 and about 0.213.
                float widthFactor = (float) imageWidth / coverWidth;
                float heightFactor = (float) imageHeight / coverHeight;

                /** 
                 * Auf die Größe des großen Icons skalieren, das
                 * Seitenverhältnis bleibt erhalten.
                 */

                if (heightFactor < widthFactor) {
                    // The smaller factor wins so both sides fit the icon; in the example 200x300
                    // becomes 42x64.
                    builder.setLargeIcon(Bitmap.createScaledBitmap(coverBitmap, (int) (coverWidth * heightFactor),
                            (int) (coverHeight * heightFactor), true));
                } else {
                    builder.setLargeIcon(Bitmap.createScaledBitmap(coverBitmap, (int) (coverWidth * widthFactor),
                            (int) (coverHeight * widthFactor), true));
                }
            }

            builder.setContentTitle(getString(R.string.notification_download_title));
            builder.setContentText(getString(R.string.notification_download_text_start, ePaper.getDisplayName()));

            /**
             * Initialize progress
             */
            notificationManager.notify(notificationId, builder.build());

            /**
             * Put the builder in the hash map so that the progress callbacks
             * can update the notification.
             */

            synchronized (progressBuilders) {
                // Stored under lock because worker threads read the map in onProgress and
                // onFinished; the key is the boxed notification id.
                progressBuilders.put(notificationId, builder);
            }

            // Sent only when all extras exist; a restart with a null intent posts nothing, stops
            // this start request and still returns START_STICKY.
            handler.sendMessage(downloadMsg);
        } else {
            stopSelf(startId);
        }

        /** 
         * START_STICKY: der Service stoppt sich nach jedem Download selbst
         * über stopSelf(startId).
         */

        return START_STICKY;
    }
}
