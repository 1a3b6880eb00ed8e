/*
 * Loads the app configuration described by a ModeSetting from the message bundle, parses it, and
 * stores what is new. For each parsed product the cover is fetched into the files directory, and a
 * row is inserted into the epaper table unless hasEPaper already finds it. The app config gets a
 * config row unless one with its name exists. The outcome goes into an intent with action
 * "ConfigUpdateHandler" that is handed to broadcastManager.a from a finally block. So once the try
 * is entered, each message yields one intent, and it carries hasError true after a
 * ConfigParseException.
 */
package de.evmero.epaper.service;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.b.j;
import android.util.Log;

import de.evmero.epaper.config.AppConfigObject;
import de.evmero.epaper.config.ConfigLoader;
import de.evmero.epaper.config.ConfigParser;
import de.evmero.epaper.config.EPaper;
import de.evmero.epaper.config.LoadMode;
import de.evmero.epaper.config.ModeSetting;
import de.evmero.epaper.config.ParsedConfig;
import de.evmero.epaper.config.db.ConfigDBHelper;
import de.evmero.epaper.config.db.EPaperDBHelper;
import de.evmero.epaper.config.exception.ConfigParseException;
import de.evmero.epaper.download.CoverFileFetcher;

import java.io.IOException;
import java.io.InputStream;

public final class ConfigUpdateHandler extends Handler {

    private volatile Context context;
    private volatile j broadcastManager;

    public ConfigUpdateHandler(Looper looper, j broadcastManager, Context context) {
        super(looper);
        this.broadcastManager = broadcastManager;
        this.context = context;
    }

    @Override
    public final void handleMessage(Message msg) {
        Intent intent = new Intent("ConfigUpdateHandler");
        EPaperDBHelper dbHelper = new EPaperDBHelper(context);
        ConfigDBHelper configDbHelper = new ConfigDBHelper(context);

        // A bundle without "configLoad" gives null here, and the next line then throws before the
        // try, so no intent is handed on.
        ModeSetting config = msg.getData().getParcelable("configLoad");

        ConfigLoader configLoader = new ConfigLoader(config.url, config.mode);
        ConfigParser configParser = new ConfigParser(config.mode);


        try {
            // STREAM hands the parser an open stream; every other mode reads the whole text into a
            // string first. Each branch throws ConfigParseException when the parser's sourceType
            // names the opposite mode, which ends in the hasError intent.
            if (config.mode == LoadMode.STREAM) {
                InputStream stream = configLoader.openStream();
                Log.d("ConfigParser", "Set config stream");
                if (configParser.sourceType == LoadMode.STRING) {
                    throw new ConfigParseException("Config load mode does not match constructor");
                }
                configParser.configStream = stream;
            } else {
                String configString = configLoader.loadString();
                Log.d("ConfigParser", "set config string");
                if (configParser.sourceType == LoadMode.STREAM) {
                    throw new ConfigParseException("Config load mode does not match constructor");
                }
                configParser.configString = configString;
            }

            ParsedConfig parsedConfig = configParser.parse();

            for (EPaper ePaper : parsedConfig.products) {
                // save cover
                /** Sicherstellen, daß das Bild der Ausgabe geladen ist. */

                CoverFileFetcher coverFetcher = new CoverFileFetcher(ePaper, context.getFilesDir());

                // A cover that fails with IOException is only logged, so the product is still
                // stored and the loop goes on with the rest.
                try {
                    coverFetcher.fetchCover();
                } catch (IOException e) {
                    Log.e("ConfigUpdateHandler", "Error while fetching cover: " + e, e);
                }

                /** save ePaper */

                Log.d("ConfigUpdateHandler", String.format ("ePaper from XML %s %b", ePaper, dbHelper.hasEPaper(ePaper)));
                // Existing products are left as they are: a product already known to hasEPaper
                // gets no write, even if its parsed values changed.
                if (!dbHelper.hasEPaper(ePaper)) {
                    // add not yet existing ePaper
                    SQLiteDatabase db = dbHelper.getWritableDatabase();
                    ContentValues values = new ContentValues();
                    values.put("ident", ePaper.ident);
                    values.put("lang", ePaper.language);
                    values.put("title", ePaper.title);
                    values.put("subTitle", ePaper.subTitle);
                    values.put("teaser", ePaper.teaser);
                    values.put("numPages", ePaper.numPages);
                    // Booleans are stored as 1 or 0 and dates as epoch milliseconds from getTime;
                    // EpaperLoaderHandler reads them back with == 1 and new Date(long).
                    values.put("enablePreviewUnlocked", ePaper.enablePreviewUnlocked ? 1 : 0);
                    values.put("issueURL", ePaper.issueUrl.toExternalForm());
                    values.put("coverURL", ePaper.coverUrl.toExternalForm());
                    values.put("zipURL", ePaper.zipUrl.toExternalForm());
                    values.put("publishedAt", ePaper.publishedAt.getTime());
                    values.put("createdAt", ePaper.createdAt.getTime());
                    // updatedAt is optional: a null date stores SQL NULL instead of failing on
                    // getTime.
                    values.put("updatedAt", ePaper.updatedAt != null? ePaper.updatedAt.getTime() : null);
                    values.put("archiveSize", ePaper.archiveSize);
                    values.put("unarchiveSize", ePaper.unarchiveSize);
                    values.put("mustPurchase", ePaper.mustPurchase? 1 : 0);
                    values.put("issueBrokerIdentifier", ePaper.issueBrokerIdentifier);
                    values.put("storeProductId", ePaper.storeProductId);
                    values.put("previewPages", ePaper.previewPages);
                    values.put("hideable", ePaper.hideable? 1 : 0);
                    // The database is opened and closed again for each inserted product.
                    db.insert("epaper", null, values);
                    db.close();
                }
            }

            AppConfigObject appConfig = parsedConfig.config;
            // The config row is keyed by its name and written only once; a later parse with the
            // same name leaves the stored created, modified and updated times unchanged.
            if (!configDbHelper.hasConfig(appConfig.name)) {
                SQLiteDatabase db = configDbHelper.getWritableDatabase();
                ContentValues values = new ContentValues();
                values.put("name", appConfig.name);
                values.put("kiosk", appConfig.kiosk? 1 : 0);
                values.put("created", appConfig.created.getTime());
                values.put("modified", appConfig.modified.getTime());
                values.put("updated", appConfig.lastUpdate.getTime());
                db.insert("config", null, values);
                db.close();
            }

            // Extras are set only after every write has finished, so a parse failure sends no
            // partial config or product list.
            intent.putExtra("hasError", false);
            intent.putExtra("appConfig", parsedConfig.config);
            intent.putExtra("ePapers", parsedConfig.products);
        } catch (ConfigParseException e) {
            Log.e("ConfigUpdateHandler", "Error loading config: " + e, e);
            intent.putExtra("hasError", true);
        } finally {
            broadcastManager.a(intent);
        }
    }
}
