/*
 * Counts app starts per version in the appstate table, on a background thread. On the first start
 * of version name "0.7.15" with code 2, it first deletes stored background images. It sums
 * startcount for that version to detect the first start, then either inserts a row with startcount
 * 1 or increments the existing row.
 */
package de.evmero.epaper;

import android.app.Activity;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import de.evmero.epaper.cache.BackgroundCleaner;
import de.evmero.epaper.config.db.AppStateDBHelper;

final class StartCounterRunnable implements Runnable {
    final StartActivity startActivity;
    final Activity activity;

    StartCounterRunnable(final StartActivity startActivity,
                                final Activity activity) {
        this.startActivity = startActivity;
        this.activity = activity;
    }

    @Override
    public final void run() {
        // reads the current counter of app's version code and name
        int newCount;
        final AppStateDBHelper dbHelper = new AppStateDBHelper(activity.getBaseContext());
        final SQLiteDatabase readableDatabase = dbHelper.getReadableDatabase();
        final String sumQuery = "SELECT SUM(startcount) AS startcount FROM appstate WHERE versioncode = 2 AND versionname = '"
                + "0.7.15" + "'";
        final Cursor cursor = readableDatabase.rawQuery(sumQuery, null);
        newCount = AppStateDBHelper.readStartCount(cursor);
        cursor.close();
        readableDatabase.close();
        // A sum of 0 means this version's first start.
        final boolean startedBefore = newCount != 0;
        // clean background files on the first start of this version
        if (!startedBefore) {
            Log.i("StartActivity", "Cleaning older background images");
            final BackgroundCleaner backgroundCleaner = new BackgroundCleaner(activity);
            // Cleaning happens before the counter is written, so the next start of this version
            // reads a nonzero sum and skips it.
            backgroundCleaner.deleteBackgroundFiles();

        }
        // update start counter
        final SQLiteDatabase writableDatabase = dbHelper.getWritableDatabase();
        final String[] selectionArgs = new String[]{"0.7.15", "2"};
        final Cursor versionCursor = writableDatabase.query("appstate",
                AppStateDBHelper.getColumns(),
                "versionname = ? AND versioncode = ?", selectionArgs, null, null, null, "1");
        // The query is limited to one row, so the count is 0 or 1 and picks between insert and
        // update.
        int nrOfRows = versionCursor.getCount();
        if (nrOfRows == 0) {
            // App Version is first time invoked
            // insert new app version into db
            final ContentValues values = new ContentValues();
            values.put("versionname", "0.7.15");
            values.put("versioncode", 2);
            values.put("startcount", 1);
            // Insert the new row
            writableDatabase.insert("appstate",
                    null,
                    values);
        } else {
            versionCursor.moveToFirst();
            final int startCount = versionCursor.getInt(versionCursor.getColumnIndex("startcount"));
            final ContentValues values = new ContentValues();
            // For example, a row holding startcount 4 is updated to 5; the update's where clause
            // matches every row of this version, not only the one read.
            values.put("startcount", startCount + 1);
            writableDatabase.update("appstate",
                    values,
                    "versionname = ? AND versioncode = ?",
                    selectionArgs);
        }
        versionCursor.close();
        // Each database handle is closed after use, and the readable one is closed before the
        // writable one is opened.
        writableDatabase.close();
        Log.i("StartActivity", "App start counter increased");
    }
}
