/*
 * Common base for the per-table SQLite helpers. Each database is named after the single table it
 * holds and opened at schema version 7. By default any version change, up or down, drops that
 * table and lets the subclass's onCreate rebuild it empty.
 */
package de.evmero.epaper.config.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

abstract class BaseDBHelper extends SQLiteOpenHelper {

	private String tableName;
	
	public BaseDBHelper(Context context, String dbName) {
        super(context, dbName, null, 7);
        tableName = dbName;
	}
	
    @Override
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        Log.d(BaseDBHelper.class.getSimpleName(), String.format("onDowngrade from %d to %d", oldVersion, newVersion));
        onUpgrade(db, oldVersion, newVersion);
    }
	
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        Log.d(BaseDBHelper.class.getSimpleName(), String.format("onUpgrade from %d to %d", oldVersion, newVersion));
        String sql = String.format("DROP TABLE IF EXISTS %s;", this.tableName);
        Log.d(BaseDBHelper.class.getSimpleName(), sql);
        db.execSQL(sql);
        onCreate(db);
	}
}
