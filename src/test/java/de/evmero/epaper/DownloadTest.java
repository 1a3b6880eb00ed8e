package de.evmero.epaper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import de.evmero.epaper.config.EPaper;
import de.evmero.epaper.service.DownloadService;
import de.evmero.xsmag.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.net.URL;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DownloadTest {
    private AppHost host;
    private NotificationManager notifications;

    @Before
    public void setUp() throws Exception {
        host = new AppHost(AppHost.CONTENT);
        host.copyCovers();
        notifications = (NotificationManager) host.app.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    @After
    public void tearDown() {
        host.stop();
    }

    /** The host runs the service the app started. */
    private void runService() {
        Robolectric.buildService(DownloadService.class, downloadRequest()).create().startCommand(0, 1);
    }

    /** The service start the app asked for (the billing binding is recorded too). */
    private Intent downloadRequest() {
        Intent intent;
        do {
            intent = shadowOf(host.app).getNextStartedService();
        } while (intent.getComponent() == null
                || !intent.getComponent().getClassName().equals(DownloadService.class.getName()));
        return intent;
    }

    private String notificationText() {
        List<Notification> all = shadowOf(notifications).getAllNotifications();
        return all.isEmpty() ? null
                : all.get(0).extras.getCharSequence(Notification.EXTRA_TEXT).toString();
    }

    @Test
    public void downloadFromTheActionsThenDelete() throws Exception {
        MagazineActivity activity = AppHost.openMagazine(0);
        File folder = EPaper.getFile(activity.getString(R.string.download_folder));
        AppHost.actions(activity);
        AppHost.choose("Download");
        runService();
        File archive = new File(folder, "xs201401.ep");
        AppHost.await(() -> "XS Magazin - Januar 2014 is ready to read".equals(notificationText()));
        assertEquals(615, archive.length());
        assertFalse(new File(folder, "xs201401.epd").exists());
        Notification done = shadowOf(notifications).getAllNotifications().get(0);
        assertNotNull(done.getLargeIcon());
        assertEquals(Arrays.asList("Read", "Delete download"), AppHost.actions(activity));

        AppHost.choose("Delete download");
        AlertDialog confirm = AppHost.await(ShadowAlertDialog::getLatestAlertDialog);
        assertEquals("Delete the download of XS Magazin - Januar 2014?",
                shadowOf(confirm).getMessage().toString());
        AppHost.press(confirm, AlertDialog.BUTTON_POSITIVE);
        assertFalse(archive.exists());
        assertEquals(Arrays.asList("Read online", "Download"), AppHost.actions(activity));
    }

    @Test
    public void downloadFromTheMenuAsksWithTheArchiveSize() throws Exception {
        MagazineActivity activity = AppHost.openMagazine(0);
        shadowOf(activity).clickMenuItem(R.id.action_download);
        AlertDialog ask = AppHost.await(ShadowAlertDialog::getLatestAlertDialog);
        assertEquals("Download this issue (615 B)?", shadowOf(ask).getMessage().toString());
        AppHost.press(ask, AlertDialog.BUTTON_POSITIVE);
        Intent intent = downloadRequest();
        assertEquals("xs201401", ((EPaper) intent.getParcelableExtra("ePaper")).ident);
        assertEquals(0, intent.getIntExtra("position", -1));
    }

    @Test
    public void failedDownloadLeavesNoFileAndNoNotification() throws Exception {
        EPaper ePaper = AppHost.sampleConfig().products[0];
        ePaper.zipUrl = new URL("http://127.0.0.1:8642/archives/missing.ep");
        File folder = EPaper.getFile(host.app.getString(R.string.download_folder));
        Robolectric.buildService(DownloadService.class, new Intent(host.app, DownloadService.class)
                .putExtra("ePaper", ePaper).putExtra("position", 0)).create().startCommand(0, 1);
        AppHost.await(() -> ShadowToast.getTextOfLatestToast());
        assertEquals("Error while downloading ePaper. Please try again.", ShadowToast.getTextOfLatestToast());
        assertTrue(shadowOf(notifications).getAllNotifications().isEmpty());
        assertFalse(new File(folder, "xs201401.epd").exists());
        assertFalse(new File(folder, "xs201401.ep").exists());
    }
}
