/*
 * Tests the start screen's work before the magazine screen opens. It loads the config from the
 * host, stores covers and papers, reads the stored papers back when the server's config is not
 * newer, and falls back to them or closes when offline. Other tests drive ConfigUpdateHandler
 * directly in both load modes and check the start counter, the first start's removal of cached
 * backgrounds, and the splash background's scaled cache. start() runs one whole start-screen
 * lifecycle and returns the intent it launched.
 */
package de.evmero.epaper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.HandlerThread;
import android.os.Message;
import android.support.v4.b.j;

import de.evmero.epaper.cache.BackgroundDrawable;
import de.evmero.epaper.config.AppConfigObject;
import de.evmero.epaper.config.EPaper;
import de.evmero.epaper.config.LoadMode;
import de.evmero.epaper.config.ModeSetting;
import de.evmero.epaper.config.db.AppStateDBHelper;
import de.evmero.epaper.config.db.EPaperDBHelper;
import de.evmero.epaper.service.ConfigUpdateHandler;
import de.evmero.xsmag.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.concurrent.atomic.AtomicReference;

@RunWith(RobolectricTestRunner.class)
public class StartActivityTest {
    private AppHost host;

    @Before
    public void setUp() throws Exception {
        host = new AppHost(AppHost.CONTENT);
    }

    @After
    public void tearDown() {
        host.stop();
    }

    /**
     * The start screen must hand over and finish by itself; the lifecycle is then ended so the
     * next start begins fresh.
     */
    private Intent start() throws Exception {
        ActivityController<StartActivity> controller = Robolectric.buildActivity(StartActivity.class).setup();
        Intent next = AppHost.awaitStarted(controller.get());
        assertTrue(controller.get().isFinishing());
        controller.pause().stop().destroy();
        return next;
    }

    /**
     * Display names give the papers a comparable form, since the array comparisons below are on
     * strings.
     */
    private static String[] names(Intent intent) {
        android.os.Parcelable[] papers = intent.getParcelableArrayExtra("ePapers");
        String[] names = new String[papers.length];
        for (int i = 0; i < papers.length; i++) {
            names[i] = ((EPaper) papers[i]).getDisplayName();
        }
        return names;
    }

    @Test
    public void startLoadsTheConfigAndOpensTheMagazineScreen() throws Exception {
        Intent next = start();
        assertEquals(MagazineActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(0, next.getIntExtra("position", -1));
        EPaper[] ePapers = (EPaper[]) next.getParcelableArrayExtra("ePapers");
        assertEquals(3, ePapers.length);
        // The app config travels with the papers as a parcelable extra.
        AppConfigObject config = next.getParcelableExtra("appConfig");
        assertEquals("de.evmero.xsmag", config.name);
        // covers fetched and papers stored
        assertTrue(new File(host.app.getFilesDir(), "c_xs201402").length() > 0);
        assertTrue(new EPaperDBHelper(host.app).hasEPaper(ePapers[2]));
    }

    @Test
    public void storedConfigIsReadBackUnlessTheServerIsNewer() throws Exception {
        String[] first = names(start());
        // Logs are cleared so each phase checks only its own log lines.
        ShadowLog.clear();
        // The server's config is older than the stored one: read back from the database.
        Intent second = start();
        assertTrue(ShadowLog.getLogsForTag("EPaperDBHelper").stream().anyMatch(l -> l.msg.equals("started getEpapers()")));
        assertEquals(MagazineActivity.class.getName(), second.getComponent().getClassName());
        org.junit.Assert.assertArrayEquals(first, names(second));
        // A newer config on the server is downloaded again.
        ShadowLog.clear();
        // Dating config.xml a minute ahead makes the server's copy newer than the stored config,
        // so the start downloads it again ("doUpdate") and skips the database read.
        new File(AppHost.CONTENT, "config.xml").setLastModified(System.currentTimeMillis() + 60000);
        try {
            start();
        } finally {
            // The date is reset a minute into the past in finally, so later starts see the server
            // copy as older even if this start fails.
            new File(AppHost.CONTENT, "config.xml").setLastModified(System.currentTimeMillis() - 60000);
        }
        assertTrue(ShadowLog.getLogsForTag("StartActivity").stream().anyMatch(l -> l.msg.equals("doUpdate")));
        assertFalse(ShadowLog.getLogsForTag("EPaperDBHelper").stream().anyMatch(l -> l.msg.equals("started getEpapers()")));
    }

    @Test
    public void bothLoadModesGiveTheSamePapers() throws Exception {
        assertEquals(3, loadWith(LoadMode.STREAM).length);
        // STREAM and STRING must yield the same papers in the same order.
        org.junit.Assert.assertArrayEquals(names(new Intent().putExtra("ePapers", loadWith(LoadMode.STREAM))),
                names(new Intent().putExtra("ePapers", loadWith(LoadMode.STRING))));
    }

    /**
     * Runs one config load on a fresh HandlerThread and returns the papers from the reply intent.
     */
    private EPaper[] loadWith(int mode) throws Exception {
        final AtomicReference<Intent> result = new AtomicReference<>();
        j manager = j.a(host.app);
        // Stores the reply so the await below can see it from the test thread.
        BroadcastReceiver receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                result.set(intent);
            }
        };
        manager.a(receiver, new IntentFilter("ConfigUpdateHandler"));
        HandlerThread thread = new HandlerThread("load");
        thread.start();
        ConfigUpdateHandler handler = new ConfigUpdateHandler(thread.getLooper(), manager, host.app);
        Message msg = handler.obtainMessage();
        Bundle data = new Bundle();
        // The load request travels as a ModeSetting under "configLoad", with the mode and the
        // config URL from resources.
        data.putParcelable("configLoad", new ModeSetting(mode, host.app.getString(R.string.config_xml_url)));
        msg.setData(data);
        handler.sendMessage(msg);
        // result::get stays null until the reply arrives.
        Intent intent = AppHost.await(result::get);
        manager.a(receiver);
        thread.quit();
        // hasError defaults to true here, so a reply without the flag counts as an error.
        assertFalse(intent.getBooleanExtra("hasError", true));
        return (EPaper[]) intent.getParcelableArrayExtra("ePapers");
    }

    @Test
    public void offlineStartUsesTheStoredPapersOrCloses() throws Exception {
        ConnectivityManager cm = (ConnectivityManager) host.app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network, the start cannot fetch the config.
        shadowOf(cm).setActiveNetworkInfo(null);
        // Nothing stored: the dialog, whose button closes the app.
        ActivityController<StartActivity> controller = Robolectric.buildActivity(StartActivity.class).setup();
        // With nothing stored yet, the start shows a dialog whose positive button finishes the
        // app.
        AlertDialog dialog = AppHost.await(ShadowAlertDialog::getLatestAlertDialog);
        assertEquals(host.app.getString(R.string.startup_could_not_get_config_message),
                shadowOf(dialog).getMessage().toString());
        AppHost.press(dialog, AlertDialog.BUTTON_POSITIVE);
        AppHost.await(controller.get()::isFinishing);
        controller.pause().stop().destroy();

        // With the network back, the online start stores the papers that the offline start after
        // it must reuse.
        shadowOf(cm).setDefaultNetworkActive(true);
        shadowOf(cm).setActiveNetworkInfo(org.robolectric.shadows.ShadowNetworkInfo.newInstance(
                android.net.NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true,
                android.net.NetworkInfo.State.CONNECTED));
        String[] online = names(start());
        shadowOf(cm).setActiveNetworkInfo(null);
        // Stored papers: the toast and the stored papers.
        Intent next = start();
        // Offline with stored papers, the start shows a toast and goes on with those papers.
        assertEquals(host.app.getString(R.string.startup_could_not_update_config), ShadowToast.getTextOfLatestToast());
        org.junit.Assert.assertArrayEquals(online, names(next));
    }

    @Test
    public void closingCountsStartsAndFirstStartCleansBackgrounds() throws Exception {
        // An empty cached background file; the first start must remove it, the second must leave
        // it.
        File background = new File(host.app.getFilesDir(), "splash_land");
        background.createNewFile();
        Robolectric.buildActivity(StartActivity.class).setup().destroy();
        // The count is written by the time the start screen is destroyed, and the first start
        // deletes the background.
        AppHost.await(() -> startCount() == 1);
        assertFalse(background.exists());
        background.createNewFile();
        Robolectric.buildActivity(StartActivity.class).setup().destroy();
        AppHost.await(() -> startCount() == 2);
        assertTrue(background.exists());
    }

    private int startCount() {
        AppStateDBHelper helper = new AppStateDBHelper(host.app);
        Cursor cursor = helper.getReadableDatabase().rawQuery(
                "SELECT SUM(startcount) AS startcount FROM appstate WHERE versionname = ?", new String[]{"0.7.15"});
        int count = AppStateDBHelper.readStartCount(cursor);
        cursor.close();
        helper.close();
        return count;
    }

    @Test
    public void splashBackgroundIsDrawnAndItsScaledCopyCached() throws Exception {
        StartActivity activity = Robolectric.buildActivity(StartActivity.class).setup().get();
        // The 90 by 160 bounds and canvas give the drawable a real size to scale to.
        BackgroundDrawable drawable = new BackgroundDrawable(R.drawable.splash_port, activity);
        drawable.setBounds(0, 0, 90, 160);
        drawable.draw(new Canvas(Bitmap.createBitmap(90, 160, Bitmap.Config.ARGB_8888)));
        File cached = new File(activity.getFilesDir(), "splash_port");
        // The scaled copy is written to the files folder under the resource's name.
        AppHost.await(cached::exists);
        assertTrue(cached.length() > 0);

        // A cached copy that cannot be opened: the resource is scaled and drawn instead.
        assertTrue(cached.delete() && cached.mkdir());
        BackgroundDrawable fallback = new BackgroundDrawable(R.drawable.splash_port, activity);
        fallback.setBounds(0, 0, 90, 160);
        // There is no assertion: drawing must simply finish without an exception by falling back
        // to the resource.
        fallback.draw(new Canvas(Bitmap.createBitmap(90, 160, Bitmap.Config.ARGB_8888)));
    }
}
