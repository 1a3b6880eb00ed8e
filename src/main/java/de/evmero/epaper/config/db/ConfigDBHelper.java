/*
 * Reads the app configuration from the config SQLite database, where a row holds a name, a kiosk
 * flag and three timestamps. The constructor opens and closes a writable handle so onCreate has
 * run. Each query method then opens its own readable handle and closes it, along with the cursor,
 * before returning or throwing. Version changes use the inherited drop-and-recreate, which empties
 * the table.
 */
package de.evmero.epaper.config.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import de.evmero.epaper.config.AppConfigBuilder;
import de.evmero.epaper.config.AppConfigObject;
import de.evmero.epaper.config.exception.ConfigNotFoundException;

public final class ConfigDBHelper extends BaseDBHelper {

    public ConfigDBHelper(Context context) {
    	super(context, "config");
        SQLiteDatabase db = this.getWritableDatabase();
        db.close();
    }
    
    public final AppConfigObject loadConfig() throws ConfigNotFoundException {
        SQLiteDatabase db = this.getReadableDatabase();
        // The limit "1" means only one row is read, with no ordering, so if several rows exist
        // SQLite decides which one is used.
        Cursor cursor = db.query("config",
                new String[]{"name", "kiosk", "created", "modified", "updated"},
                null, null, null, null, null, "1");
        if (cursor.getCount() == 0) {
            cursor.close();
            db.close();
            throw new ConfigNotFoundException("Could not find config in database");
        }

        cursor.moveToFirst();
        AppConfigBuilder builder = new AppConfigBuilder();
        // Column indexes follow the projection above: 0 name, 1 kiosk, 2 created, 3 modified, 4
        // updated. Kiosk is stored as an integer, and only 1 reads as true.
        builder.setName(cursor.getString(0))
        	   .setKiosk(cursor.getInt(1) == 1)
        	   .setCreatedAt(cursor.getLong(2))
        	   .setModifiedAt(cursor.getLong(3))
        	   .setLastUpdate(cursor.getLong(4));
        AppConfigObject result = builder.build();
        cursor.close();
        db.close();
        return result;
    }

    public final boolean hasConfig(String name) {
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.query("config",
                new String[]{"name"},
                "name = ?", new String[]{name}, null, null, null, "1");
        boolean hasConfig = cursor.getCount() != 0;
        cursor.close();
        db.close();
        return hasConfig;
    }
    
    @Override
    public final void onCreate(SQLiteDatabase db) {
        String createSql = "CREATE TABLE config (id INTEGER PRIMARY KEY AUTOINCREMENT, name VARCHAR(256) NOT NULL, kiosk TINYINT NOT NULL, created INTEGER NOT NULL, modified INTEGER NOT NULL, updated INTEGER NOT NULL);";
        Log.d("AppConfigDBHelper", "onCreate");
        Log.d("AppConfigDBHelper", createSql);
        db.execSQL(createSql);

        String createIndexSql = "CREATE INDEX name_index ON config (name);";
        Log.d("AppConfigDBHelper", createIndexSql);
        db.execSQL(createIndexSql);
    }
    
}
