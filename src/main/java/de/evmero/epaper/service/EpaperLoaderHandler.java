package de.evmero.epaper.service;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.b.j;
import android.util.Log;

import de.evmero.epaper.config.AppConfigObject;
import de.evmero.epaper.config.EPaper;
import de.evmero.epaper.config.EPaperBuilder;
import de.evmero.epaper.config.db.ConfigDBHelper;
import de.evmero.epaper.config.db.EPaperDBHelper;
import de.evmero.epaper.model.exception.AppConfigException;
import de.evmero.epaper.model.exception.EPaperBuildException;

import java.net.MalformedURLException;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;

public final class EpaperLoaderHandler extends Handler {

    /**
     * Volatile fields: the handler is built on one thread and runs on its looper thread.
     */
    private volatile j listener;
    private volatile Context context;

    public EpaperLoaderHandler(Looper looper, j listener, Context context) {
        super(looper);
        this.listener = listener;
        this.context = context;
    }

    @Override
    public final void handleMessage(Message msg) {
        // New helpers per message; results reach the listener only through the broadcast intent.
        ConfigDBHelper configDbHelper = new ConfigDBHelper(context);
        EPaperDBHelper ePaperDbHelper = new EPaperDBHelper(context);
        try {
            // Loaded before the query so a missing config aborts via AppConfigException without
            // touching the epaper table.
            AppConfigObject config = configDbHelper.getConfig();

            Log.d("EPaperDBHelper", "started getEpapers()");

            SQLiteDatabase db = ePaperDbHelper.getReadableDatabase();
            // Column order here fixes the cursor indices 0 to 19 used below; adding or reordering
            // columns must update both.
            Cursor cursor = db.query(
                                "epaper",
                                new String[] {
                                        "ident",
                                        "lang",
                                        "title",
                                        "subTitle",
                                        "teaser",
                                        "numPages",
                                        "enablePreviewUnlocked",
                                        "issueURL",
                                        "coverURL",
                                        "zipURL",
                                        "publishedAt",
                                        "createdAt",
                                        "updatedAt",
                                        "archiveSize",
                                        "unarchiveSize",
                                        "mustPurchase",
                                        "issueBrokerIdentifier",
                                        "storeProductId",
                                        "previewPages",
                                        "hideable"
                                },
                                null, null, null, null, null
                                );
            List<EPaper> epapers = new LinkedList<EPaper>();
            // On an empty table moveToFirst fails and isAfterLast is true, so an empty array is
            // sent.
            cursor.moveToFirst();
            while(!cursor.isAfterLast()) {
                EPaperBuilder ePaper = EPaper.builder();
                EPaperBuilder builder = ePaper.ident(cursor.getString(0))
                      .language(cursor.getString(1))
                      .title(cursor.getString(2))
                      .subTitle(cursor.getString(3))
                      .teaser(cursor.getString(4))
                      .numPages(cursor.getInt(5))
                      .enablePreviewUnlocked((cursor.getInt(6) == 1? true : false))
                      .issueUrl(cursor.getString(7))
                      .coverUrl(cursor.getString(8))
                      .zipUrl(cursor.getString(9));

                // Timestamps are epoch milliseconds; a NULL column reads as 0, giving the epoch
                // date.
                long timestamp = cursor.getLong(10);
                // Dates are set directly on the builder instance and marked set, bypassing setter
                // methods.
                builder.instance.publishedAt = new Date(timestamp);
                builder.markSet("publishedAt");

                timestamp = cursor.getLong(11);
                builder.instance.createdAt = new Date(timestamp);
                builder.markSet("createdAt");

                timestamp = cursor.getLong(12);
                builder.instance.updatedAt = new Date(timestamp);
                builder.markSet("updatedAt");

                builder.archiveSize(cursor.getInt(13)).unarchiveSize(cursor.getInt(14)).mustPurchase((cursor.getInt(15) == 1? true : false)).issueBrokerIdentifier(cursor.getString(16)).storeProductId(cursor.getString(17)).previewPages(cursor.getInt(18)).hideable((cursor.getInt(19) == 1? true: false));

                epapers.add(ePaper.build());
                cursor.moveToNext();
            }
            // Closed only on success; an exception skips these closes.
            cursor.close();
            db.close();

            EPaper[] ePaperArray = epapers.toArray(new EPaper[epapers.size()]);

            /** notify listener of changes */

            j listener = this.listener;
            // Action name reused by listeners; it must match the receiving filter.
            Intent intent = new Intent("ConfigRetrieverHandler");
            intent.putExtra("epapers", ePaperArray);
            intent.putExtra("appConfig", config);
            // On any caught exception no intent is sent, so the listener hears nothing.
            listener.a(intent);
        } catch (AppConfigException e) {
            Log.e("ConfigRetrieverHandler", "Could not load app configuration: " + e, e);
        } catch (MalformedURLException e) {
            Log.e("ConfigRetrieverHandler", "Could retrieve ePaper object: " + e, e);
        } catch (EPaperBuildException e) {
            Log.e("ConfigRetrieverHandler", "Could retrieve ePaper object: " + e, e);
        }
    }
}
