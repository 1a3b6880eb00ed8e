/*
 * Reads the stored app config and every row of the epaper table, and rebuilds each row into an
 * EPaper. It hands an intent with action "ConfigRetrieverHandler" to broadcastManager.a, carrying
 * the array under "epapers" and the config under "appConfig". A ConfigNotFoundException,
 * MalformedURLException or StorageException is only logged, and then no intent is handed on.
 * Cursor and database are opened inside the try and closed in the finally block.
 */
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
import de.evmero.epaper.config.exception.ConfigNotFoundException;
import de.evmero.epaper.config.exception.StorageException;

import java.net.MalformedURLException;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;

public final class EpaperLoaderHandler extends Handler {

    private volatile j broadcastManager;
    private volatile Context context;

    public EpaperLoaderHandler(Looper looper, j broadcastManager, Context context) {
        super(looper);
        this.broadcastManager = broadcastManager;
        this.context = context;
    }

    @Override
    public final void handleMessage(Message msg) {
        // Both database helpers are built anew for each message from the stored context.
        ConfigDBHelper configDbHelper = new ConfigDBHelper(context);
        EPaperDBHelper ePaperDbHelper = new EPaperDBHelper(context);
        // db and cursor start as null so the finally block closes only what was actually opened.
        SQLiteDatabase db = null;
        Cursor cursor = null;
        try {
            // Loaded before the query so a missing config aborts via ConfigNotFoundException without
            // touching the epaper table.
            AppConfigObject config = configDbHelper.loadConfig();

            Log.d("EPaperDBHelper", "started getEpapers()");

            db = ePaperDbHelper.getReadableDatabase();
            // The projection order fixes the column indices 0 to 19 read below; a column added or
            // moved here must be matched in every getX call.
            cursor = db.query(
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
            // On an empty table moveToFirst fails and isAfterLast is true, so the loop is skipped
            // and an empty array is handed on.
            cursor.moveToFirst();
            while(!cursor.isAfterLast()) {
                EPaperBuilder builder = EPaper.getEPaperBuilder();
                // Columns are read by index in projection order; stored flags are 1 or 0, so only
                // the value 1 maps to true.
                builder.setIdent(cursor.getString(0))
                      .setLang(cursor.getString(1))
                      .setTitle(cursor.getString(2))
                      .setSubTitle(cursor.getString(3))
                      .setTeaser(cursor.getString(4))
                      .setNumPages(cursor.getInt(5))
                      .setEnablePreviewUnlocked((cursor.getInt(6) == 1? true : false))
                      .setIssueUrl(cursor.getString(7))
                      .setCoverUrl(cursor.getString(8))
                      .setZipUrl(cursor.getString(9));

                // The three timestamps are epoch milliseconds. Each is written straight into
                // builder.epaper and followed by markSet with the field's name, instead of going
                // through a setter.
                long timestamp = cursor.getLong(10);
                builder.epaper.publishedAt = new Date(timestamp);
                builder.markSet("publishedAt");

                timestamp = cursor.getLong(11);
                builder.epaper.createdAt = new Date(timestamp);
                builder.markSet("createdAt");

                timestamp = cursor.getLong(12);
                builder.epaper.updatedAt = new Date(timestamp);
                builder.markSet("updatedAt");

                builder.setArchiveSize(cursor.getInt(13)).setUnarchiveSize(cursor.getInt(14)).setMustPurchase((cursor.getInt(15) == 1? true : false)).setIssueBrokerIdentifier(cursor.getString(16)).setStoreProductId(cursor.getString(17)).setPreviewPages(cursor.getInt(18)).setHideable((cursor.getInt(19) == 1? true: false));

                // The list is handed on only after the loop, so an exception raised while building
                // any row leaves no partial list.
                epapers.add(builder.build());
                cursor.moveToNext();
            }

            // The list becomes an EPaper array for putExtra; the array is sized from the list, so
            // toArray fills the passed array.
            EPaper[] ePaperArray = epapers.toArray(new EPaper[epapers.size()]);

            /** notify listener of changes */

            Intent intent = new Intent("ConfigRetrieverHandler");
            intent.putExtra("epapers", ePaperArray);
            intent.putExtra("appConfig", config);
            broadcastManager.a(intent);
        } catch (ConfigNotFoundException e) {
            Log.e("ConfigRetrieverHandler", "Could not load app configuration: " + e, e);
        } catch (MalformedURLException e) {
            Log.e("ConfigRetrieverHandler", "Could retrieve ePaper object: " + e, e);
        } catch (StorageException e) {
            Log.e("ConfigRetrieverHandler", "Could retrieve ePaper object: " + e, e);
        } finally {
            // Closed on every path, also when a row fails to build.
            if (cursor != null) cursor.close();
            if (db != null) db.close();
        }
    }
}
