/*
 * Stores issue metadata in the epaper SQLite database and answers whether an issue with a given
 * ident is stored. The constructor opens and closes a writable handle so the table and its ident
 * index exist. hasEPaper opens a fresh readable handle on each call and closes it before
 * returning. Schema version changes fall back to the inherited drop-and-recreate, which discards
 * all stored issues.
 */
package de.evmero.epaper.config.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import de.evmero.epaper.config.EPaper;

public final class EPaperDBHelper extends BaseDBHelper {

	public EPaperDBHelper(Context context) {
		super(context, "epaper");
		SQLiteDatabase db = this.getWritableDatabase();
		db.close();
	}
	
	/**
	 * Looks up by ident only; other fields of ePaper are ignored.
	 */
	public final boolean hasEPaper(EPaper ePaper) {
        String ident = ePaper.ident;
        SQLiteDatabase db = this.getReadableDatabase();
        // Limit 1 is enough because only existence matters; the ident index serves this lookup.
        Cursor cursor = db.query("epaper",
                new String[]{"ident"},
                "ident = ?", new String[]{ident}, null, null, null, "1");
        boolean found = cursor.getCount() != 0;
        cursor.close();
        db.close();
        return found;
	}
	
	@Override
	public final void onCreate(SQLiteDatabase db) {
        // Only updatedAt, issueBrokerIdentifier and storeProductId may be NULL; every other column
        // is required. Boolean flags such as mustPurchase and hideable are stored as TINYINT.
        String createSql = "CREATE TABLE epaper (id INTEGER PRIMARY KEY AUTOINCREMENT, "
                + "ident VARCHAR(20) NOT NULL, "
                + "lang VARCHAR(2) NOT NULL, "
                + "title VARCHAR(50) NOT NULL, "
                + "subTitle VARCHAR(80) NOT NULL, "
                + "teaser TEXT NOT NULL, "
                + "numPages INTEGER NOT NULL, "
                + "enablePreviewUnlocked TINYINT NOT NULL, "
                + "issueURL VARCHAR(255) NOT NULL, "
                + "coverURL VARCHAR(255) NOT NULL, "
                + "zipURL VARCHAR(255) NOT NULL, "
                + "publishedAt INTEGER NOT NULL, "
                + "createdAt INTEGER NOT NULL, "
                + "updatedAt INTEGER, "
                + "archiveSize INTEGER NOT NULL, "
                + "unarchiveSize INTEGER NOT NULL, "
                + "mustPurchase TINYINT NOT NULL, "
                + "issueBrokerIdentifier VARCHAR(255), "
                + "storeProductId VARCHAR(255), "
                + "previewPages INTEGER NOT NULL, "
                + "hideable TINYINT NOT NULL);";
        Log.d(EPaperDBHelper.class.getSimpleName(), "onCreate");
        Log.d(EPaperDBHelper.class.getSimpleName(), createSql);
        db.execSQL(createSql);

        String createIndexSql = "CREATE INDEX ident_index ON epaper(ident);";
        Log.d(EPaperDBHelper.class.getSimpleName(), createIndexSql);
        db.execSQL(createIndexSql);
	}
}
