/*
 * Reports the local config state as extras of an intent with action "LocalConfigStateHandler",
 * handed to broadcastManager.a. The extras say whether a config named after the package exists,
 * give its lastUpdate, and count the rows in the epaper table.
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
import de.evmero.epaper.config.db.ConfigDBHelper;
import de.evmero.epaper.config.db.EPaperDBHelper;
import de.evmero.epaper.config.exception.ConfigNotFoundException;

import java.util.Date;

public final class LocalConfigStateHandler extends Handler {

    private volatile j broadcastManager;
    private Context context;

    public LocalConfigStateHandler(Looper looper, j broadcastManager, Context context) {
        super(looper);
        this.broadcastManager = broadcastManager;
        this.context = context;
    }

    @Override
    public final void handleMessage(Message msg) {
        ConfigDBHelper configDbHelper = new ConfigDBHelper(context);
        // The package name is the config name looked up, so only a config row stored under that
        // name counts.
        boolean hasConfig = configDbHelper.hasConfig(context.getPackageName());
        Log.d("LocalConfigStateHandler", "Package name: " + context.getPackageName() + " exists: " + hasConfig);
        Date lastUpdate = null;
        if (hasConfig) {
            try {
                AppConfigObject appConfig = configDbHelper.loadConfig();
                lastUpdate = appConfig.lastUpdate;
            } catch (ConfigNotFoundException e) {
                Log.e("LocalConfigStateHandler", "Could not get config from Database: " + e, e);
            }
        }

        EPaperDBHelper dbHelper = new EPaperDBHelper(context);
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        // COUNT(*) returns exactly one row, 0 for an empty table, so moveToFirst and getInt(0)
        // always find a value.
        Cursor cursor = db.rawQuery("SELECT COUNT(*) FROM epaper;", null);
        cursor.moveToFirst();
        int count = cursor.getInt(0);
        cursor.close();
        db.close();

        /** notify listener of changes */

        Intent intent = new Intent("LocalConfigStateHandler");
        intent.putExtra("hasConfig", hasConfig);
        intent.putExtra("ePaperCount", count);
        // No date gives 0L, so "lastUpdate" is always a long extra.
        if (lastUpdate != null) {
            intent.putExtra("lastUpdate", lastUpdate.getTime());
        } else {
            intent.putExtra("lastUpdate", 0L);
        }
        broadcastManager.a(intent);
    }
}
