/*
 * Exercises the download path from start to finish under Robolectric. The magazine screen's
 * actions or menu record a start of DownloadService, and the test builds that service itself from
 * the recorded intent. It then checks the finished archive, the notification, the service's worker
 * thread and the actions that follow. A local HTTP server that cuts its answer short covers the
 * failure side, both for the issue download and for the cover fetch. Each test gets a fresh
 * AppHost that serves the sample content with covers copied in, and stops it afterwards.
 */
package de.evmero.epaper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import de.evmero.epaper.config.EPaper;
import de.evmero.epaper.download.CoverFileFetcher;
import de.evmero.epaper.service.DownloadService;
import de.evmero.xsmag.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URL;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Executors;

@RunWith(RobolectricTestRunner.class)
public class DownloadTest {
    private AppHost host;
    /**
     * Robolectric's notification manager, read through its shadow to see what the service posted.
     */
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
    private ServiceController<DownloadService> runService() {
        // Robolectric does not run started services by itself, so the recorded start intent is
        // replayed: create, then one onStartCommand with flags 0 and start id 1.
        return Robolectric.buildService(DownloadService.class, downloadRequest()).create().startCommand(0, 1);
    }

    /** The service start the app asked for (the billing binding is recorded too). */
    private Intent downloadRequest() {
        // Pops recorded service starts in order until one names DownloadService; earlier entries,
        // including ones without a component, are consumed and dropped.
        Intent intent;
        do {
            intent = shadowOf(host.app).getNextStartedService();
        } while (intent.getComponent() == null
                || !intent.getComponent().getClassName().equals(DownloadService.class.getName()));
        return intent;
    }

    private String notificationText() {
        // Only the first posted notification is read; the result is null while none is posted,
        // which keeps the await below waiting.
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
        // Threads alive before the service starts, so the thread it spawns can be told apart by
        // difference below.
        Set<Thread> before = Thread.getAllStackTraces().keySet();
        ServiceController<DownloadService> service = runService();
        File archive = new File(folder, "xs201401.ep");
        AppHost.await(() -> "XS Magazin - Januar 2014 is ready to read".equals(notificationText()));
        // 615 is the byte size of the sample archive; the same figure shows as "615 B" in the
        // menu's confirmation.
        assertEquals(615, archive.length());
        // The partial .epd file must be gone once the .ep archive is complete.
        assertFalse(new File(folder, "xs201401.epd").exists());
        EPaper paper = AppHost.sampleConfig().products[0];
        // isDownloaded runs on a separate executor thread, and the test blocks on its result.
        assertTrue(Executors.newSingleThreadExecutor().submit(() -> paper.isDownloaded("xsmag")).get());
        // the service's handler thread ends with it
        Thread handlerThread = Thread.getAllStackTraces().keySet().stream().filter(t -> !before.contains(t)
                && t.getName().equals("DownloadServiceStartArguments")).findFirst().get();
        // Destroying the service must also end its worker thread; the join waits at most five
        // seconds before the liveness check.
        service.destroy();
        handlerThread.join(5000);
        assertFalse(handlerThread.isAlive());
        // The finished notification outlives the service and carries a large icon.
        Notification done = shadowOf(notifications).getAllNotifications().get(0);
        assertNotNull(done.getLargeIcon());
        assertEquals(Arrays.asList("Read", "Delete download"), AppHost.actions(activity));

        AppHost.choose("Delete download");
        // Deleting asks first; only the positive button removes the archive, after which the
        // actions fall back to reading online and downloading.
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
        // The confirmation shows the archive size before anything is started.
        assertEquals("Download this issue (615 B)?", shadowOf(ask).getMessage().toString());
        AppHost.press(ask, AlertDialog.BUTTON_POSITIVE);
        // Pressing yes only records a start intent, which carries the paper as a parcelable under
        // "ePaper" and its pager position, 0 here, under "position".
        Intent intent = downloadRequest();
        assertEquals("xs201401", ((EPaper) intent.getParcelableExtra("ePaper")).ident);
        assertEquals(0, intent.getIntExtra("position", -1));
    }

    @Test
    public void cutOffTransfersLeaveNoFileNoNotificationAndNothingOpen() throws Exception {
        EPaper ePaper = AppHost.sampleConfig().products[0];
        // Points the paper's archive at a server that ends the body early, so the transfer fails
        // partway.
        ePaper.zipUrl = cutOff();
        File folder = EPaper.getFile(host.app.getString(R.string.download_folder));
        // Started with an explicit intent rather than through the app's actions, so only the
        // service's error path is involved.
        Robolectric.buildService(DownloadService.class, new Intent(host.app, DownloadService.class)
                .putExtra("ePaper", ePaper).putExtra("position", 0)).create().startCommand(0, 1);
        AppHost.await(() -> ShadowToast.getTextOfLatestToast());
        assertEquals("Error while downloading ePaper. Please try again.", ShadowToast.getTextOfLatestToast());
        // Any progress notification must be withdrawn after the failure.
        AppHost.await(() -> shadowOf(notifications).getAllNotifications().isEmpty());
        assertFalse(new File(folder, "xs201401.epd").exists());
        assertFalse(new File(folder, "xs201401.ep").exists());
        // Besides the missing files, no descriptor of this process may still point at the partial
        // file.
        assertFalse(stillOpen("xs201401.epd"));

        // the start screen's cover fetch: fetched again next time
        ePaper.coverUrl = cutOff();
        CoverFileFetcher covers = new CoverFileFetcher(ePaper, host.app.getFilesDir());
        // Deleted first, so the fetch starts with no cover present.
        covers.getCoverFile().delete();
        try {
            covers.fetchCover();
            fail("expected the cut-off to fail");
        } catch (IOException expected) {
            // told to the config handler, which logs it
        }
        // A failed fetch leaves no cover file behind, so the next start tries again.
        assertFalse(covers.getCoverFile().exists());
        assertFalse(stillOpen(covers.getCoverFile().getName()));
    }

    /** A server that sends 10 of the 1000 bytes it announces, then hangs up. */
    private static URL cutOff() throws IOException {
        // Port 0 lets the system choose a free port; the backlog of 1 and the loopback address
        // limit it to this test's single local connection.
        ServerSocket socket = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
        new Thread(() -> {
            // The try-with-resources closes both sockets after one request, so the server answers
            // exactly once.
            try (ServerSocket server = socket; Socket client = server.accept()) {
                BufferedReader request = new BufferedReader(new InputStreamReader(client.getInputStream()));
                // Reads request lines until the blank line that ends the HTTP headers.
                while (!request.readLine().isEmpty()) {
                    // headers
                }
                client.getOutputStream().write("HTTP/1.1 200 OK\r\nContent-Length: 1000\r\n\r\n0123456789".getBytes());
            } catch (IOException ignored) {
                // the test sees the client's side
            }
        }).start();
        // The socket is already bound and listening, so the caller can connect with this URL
        // before the thread reaches accept.
        return new URL("http://127.0.0.1:" + socket.getLocalPort() + "/cut");
    }

    /** Whether this process still holds the file open (Linux). */
    private static boolean stillOpen(String name) throws IOException {
        // Each entry in /proc/self/fd is a symbolic link to what that descriptor has open; a name
        // match on any link counts as still open.
        for (File fd : new File("/proc/self/fd").listFiles()) {
            try {
                if (Files.readSymbolicLink(fd.toPath()).toString().contains(name)) {
                    return true;
                }
            } catch (IOException gone) {
                // closed meanwhile
            }
        }
        return false;
    }
}
