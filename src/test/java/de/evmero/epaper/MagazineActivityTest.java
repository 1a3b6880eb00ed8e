/*
 * Checks which reading and file actions the magazine pager offers for each paper. It reads them
 * both from the options menu and from the list AppHost.actions returns, and checks that they
 * follow the current page and the files in the download folder. Paid papers stay limited to
 * preview and purchase; a downloaded archive allows reading and deleting; a partial download
 * beside it withdraws both. A further test opens the web pages and the settings screen from the
 * menu, and checks the back key and up navigation there.
 */
package de.evmero.epaper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.preference.PreferenceFragment;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.Menu;
import android.webkit.WebView;
import android.widget.ImageView;

import de.evmero.epaper.config.EPaper;
import de.evmero.xsmag.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MagazineActivityTest {
    private AppHost host;

    @Before
    public void setUp() throws Exception {
        host = new AppHost(AppHost.CONTENT);
        host.copyCovers();
    }

    @After
    public void tearDown() {
        host.stop();
    }

    /**
     * Returns the titles of the visible items among a fixed set of ids, in that set's order, so
     * comparisons with expected lists depend on order as well as content.
     */
    private static List<String> visibleActions(Menu menu) {
        List<String> visible = new java.util.ArrayList<>();
        for (int id : new int[]{R.id.action_read_offline, R.id.action_read_online, R.id.action_download,
                R.id.action_delete, R.id.action_preview, R.id.action_purchase, R.id.action_consume,
                R.id.action_refresh}) {
            if (menu.findItem(id).isVisible()) {
                visible.add(menu.findItem(id).getTitle().toString());
            }
        }
        return visible;
    }

    @Test
    public void pagerOpensAtThePositionAndFollowsPageChanges() throws Exception {
        MagazineActivity activity = AppHost.openMagazine(1);
        // Position 1 opens the second sample paper.
        assertEquals("xs201402", activity.getEPaper().ident);
        ViewPager pager = activity.findViewById(R.id.pager);
        ImageView cover = AppHost.await(() -> pager.findViewById(R.id.magazineCoverImage));
        // Waits until the pager has built the page and drawn its cover before the actions are
        // read.
        AppHost.await(cover::getDrawable);
        // the paid paper is locked: preview and purchase, in the dialog and in the menu
        assertEquals(Arrays.asList("Preview", "Buy"), AppHost.actions(activity));
        Menu menu = shadowOf(activity).getOptionsMenu();
        // Menu and action list must agree for the same paper.
        AppHost.await(() -> visibleActions(menu).equals(Arrays.asList("Preview", "Buy")));

        // Paging changes the current paper and, with it, both the menu and the action list.
        pager.setCurrentItem(0);
        assertEquals("xs201401", activity.getEPaper().ident);
        AppHost.await(() -> visibleActions(menu).equals(Arrays.asList("Read online", "Download")));
        assertEquals(Arrays.asList("Read online", "Download"), AppHost.actions(activity));

        // a config without papers opens the screen with none current
        Intent none = new Intent(host.app, MagazineActivity.class).putExtra("ePapers", new EPaper[0]);
        assertNull(Robolectric.buildActivity(MagazineActivity.class, none).setup().get().getEPaper());
    }

    @Test
    public void actionsFollowTheLocalFiles() throws Exception {
        MagazineActivity activity = AppHost.openMagazine(0);
        Menu menu = shadowOf(activity).getOptionsMenu();
        File folder = EPaper.getFile(activity.getString(R.string.download_folder));
        // The files below are created empty; only their names decide the actions.
        folder.mkdirs();
        // downloaded archive
        File archive = new File(folder, "xs201401.ep");
        archive.createNewFile();
        // Each file change is followed by updateMenuState so the actions are worked out again.
        activity.updateMenuState();
        AppHost.await(() -> visibleActions(menu).equals(Arrays.asList("Read", "Delete download")));
        assertEquals(Arrays.asList("Read", "Delete download"), AppHost.actions(activity));
        // partial download next to it
        File partial = new File(folder, "xs201401.epd");
        // A .epd beside a complete .ep takes precedence: reading the download and deleting are
        // both withdrawn, leaving only reading online.
        partial.createNewFile();
        activity.updateMenuState();
        AppHost.await(() -> visibleActions(menu).equals(Arrays.asList("Read online")));
        assertEquals(Arrays.asList("Read online"), AppHost.actions(activity));
        // a paid, locked paper offers no file actions whatever lies there
        new File(folder, "xs201403.ep").createNewFile();
        ((ViewPager) activity.findViewById(R.id.pager)).setCurrentItem(2);
        AppHost.await(() -> visibleActions(menu).equals(Arrays.asList("Preview", "Buy")));
        assertEquals(Arrays.asList("Preview", "Buy"), AppHost.actions(activity));
    }

    @Test
    public void loginAndReloadThroughTheStartScreen() throws Exception {
        MagazineActivity activity = AppHost.openMagazine(0);
        shadowOf(activity).clickMenuItem(R.id.action_login);
        ShadowActivity.IntentForResult login =
                AppHost.await(() -> shadowOf(activity).getNextStartedActivityForResult());
        // The same login round trip as in the kiosk: request code 1002, then RESULT_OK leads to
        // the start screen.
        assertEquals(1002, login.requestCode);
        activity.onActivityResult(1002, Activity.RESULT_OK, new Intent());
        Intent next = AppHost.await(() -> shadowOf(activity).getNextStartedActivity());
        assertEquals(StartActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void webPagesAndSettingsOpenFromTheMenu() throws Exception {
        MagazineActivity activity = AppHost.openMagazine(0);
        shadowOf(activity).clickMenuItem(R.id.action_twitter);
        // The first link item opens its address as the data of the started intent.
        assertEquals("http://twitter.com/xsmagazin",
                shadowOf(activity).getNextStartedActivity().getDataString());
        shadowOf(activity).clickMenuItem(R.id.action_shop);
        assertEquals(Intent.ACTION_VIEW, shadowOf(activity).getNextStartedActivity().getAction());

        shadowOf(activity).clickMenuItem(R.id.action_imprint);
        Intent imprint = shadowOf(activity).getNextStartedActivity();
        // The imprint intent is run through WebActivity to check its title, URL and settings.
        ActivityController<WebActivity> web = Robolectric.buildActivity(WebActivity.class, imprint).setup();
        assertEquals("Imprint", web.get().getTitle().toString());
        WebView webView = web.get().findViewById(R.id.webView);
        assertEquals("http://127.0.0.1:8642/imprint.html", shadowOf(webView).getLastLoadedUrl());
        assertTrue(webView.getSettings().getJavaScriptEnabled());
        // With history to go back to, the back key steps the WebView back once and the screen
        // stays open.
        shadowOf(webView).setCanGoBack(true);
        assertTrue(web.get().onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertEquals(1, shadowOf(webView).getGoBackInvocations());
        assertFalse(web.get().isFinishing());
        // The home (up) item finishes the screen instead.
        shadowOf(web.get()).clickMenuItem(android.R.id.home);
        assertTrue(web.get().isFinishing());

        shadowOf(activity).clickMenuItem(R.id.action_settings);
        Intent settings = shadowOf(activity).getNextStartedActivity();
        SettingsActivity screen = Robolectric.buildActivity(SettingsActivity.class, settings).setup().get();
        // The settings screen hosts a PreferenceFragment in the content view.
        PreferenceFragment fragment = (PreferenceFragment) screen.getFragmentManager()
                .findFragmentById(android.R.id.content);
        assertNotNull(fragment.findPreference("coupling"));
        // An unknown key gives null, so the lookup above does not just return any preference.
        assertNull(fragment.findPreference("missing"));
    }
}
