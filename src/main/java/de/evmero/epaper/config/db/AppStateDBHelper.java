/*
 * Manages the appstate SQLite database, whose one table stores a version name, version code and
 * start count per row. Constructing the helper opens and closes a writable handle so the table
 * exists at once. readStartCount reads the start count from the first row of a cursor the caller
 * queried. Schema version changes leave the table as it is.
 */
package de.evmero.epaper.config.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

public final class AppStateDBHelper extends BaseDBHelper {

    /**
     * Getting a writable handle runs onCreate on first use, so the table and index exist before
     * any caller queries.
     */
    public AppStateDBHelper(Context context) {
    	super(context, "appstate");
        SQLiteDatabase db = this.getWritableDatabase();
        db.close();
    }

    public static String[] getColumns() {
        return new String[] {"id", "versionname", "versioncode", "startcount"};
    }
    
    /**
     * Returns 0 for an empty cursor, otherwise the first row's value; the cursor must include the
     * startcount column, found by name through getColumns()[3].
     */
    public static int readStartCount(Cursor cursor) {
    	int startCount = 0;
		if (cursor.getCount() != 0) {
			cursor.moveToFirst();	
			startCount = cursor.getInt(cursor.getColumnIndex(getColumns()[3]));			
		}
		return startCount;
    }

    @Override
	public final void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// no-op: the existing table is kept
	}
    
    @Override
	public final void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// no-op: the existing table is kept
	}
    
    @Override
    public final void onCreate(SQLiteDatabase db) {
        String createSql = "CREATE TABLE appstate (id INTEGER PRIMARY KEY AUTOINCREMENT, versionname VARCHAR(20) NOT NULL, versioncode INT NOT NULL, startcount INT NOT NULL );";
        Log.d(AppStateDBHelper.class.getSimpleName(), "onCreate");
        Log.d(AppStateDBHelper.class.getSimpleName(), createSql);
        db.execSQL(createSql);

        String createIndexSql = "CREATE INDEX name_index ON appstate (versionname);";
        Log.d(AppStateDBHelper.class.getSimpleName(), createIndexSql);
        db.execSQL(createIndexSql);
    }

}
