/*
 * Runs the app against a copy of the sample content whose config turns on kiosk mode, then follows
 * the screens that mode opens. The start screen hands over to a grid of covers, a tapped cell
 * opens that paper's detail, and the detail's cover opens the magazine pager at the same position.
 * A second test checks that a successful login from the kiosk sends the user back through the
 * start screen.
 */
package de.evmero.epaper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import de.evmero.xsmag.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;

@RunWith(RobolectricTestRunner.class)
public class KioskActivityTest {
    private AppHost host;
    /**
     * Temporary copy of the sample content, edited before the host serves it.
     */
    private Path content;

    /** Serves the sample content with kiosk="1". */
    @Before
    public void setUp() throws Exception {
        content = Files.createTempDirectory("kiosk");
        // Files.walk lists a directory before its contents, so each folder exists before files are
        // copied into it.
        try (java.util.stream.Stream<Path> files = Files.walk(AppHost.CONTENT.toPath())) {
            for (Path file : (Iterable<Path>) files::iterator) {
                // Mirrors each source path at the same relative place under the temporary folder.
                Path target = content.resolve(AppHost.CONTENT.toPath().relativize(file).toString());
                if (Files.isDirectory(file)) {
                    Files.createDirectories(target);
                } else {
                    Files.copy(file, target, StandardCopyOption.REPLACE_EXISTING);
                }
            }
        }
        Path config = content.resolve("config.xml");
        // Only the exact text kiosk="0" is rewritten; the rest of config.xml stays as it was.
        Files.write(config, new String(Files.readAllBytes(config), StandardCharsets.UTF_8)
                .replace("kiosk=\"0\"", "kiosk=\"1\"").getBytes(StandardCharsets.UTF_8));
        host = new AppHost(content.toFile());
    }

    @After
    public void tearDown() {
        host.stop();
    }

    private static Activity open(Intent intent) throws Exception {
        // Fails plainly when no activity was started, instead of with a null dereference below.
        assertNotNull(intent);
        // The class comes from the intent's component, so whichever screen the app chose is built
        // and run through setup.
        return Robolectric.buildActivity(
                Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent)
                .setup().get();
    }

    @Test
    public void kioskGridLeadsToTheDetailOfTheTappedPaper() throws Exception {
        ActivityController<StartActivity> start = Robolectric.buildActivity(StartActivity.class).setup();
        Activity kiosk = open(AppHost.awaitStarted(start.get()));
        // The start screen is torn down once it has handed over.
        start.pause().stop().destroy();
        assertEquals(KioskActivity.class, kiosk.getClass());
        GridView grid = kiosk.findViewById(R.id.kiosk_grid);
        // One cell for each of the three sample papers.
        assertEquals(3, grid.getAdapter().getCount());
        // the covers are decoded into the cells
        AppHost.await(() -> grid.getChildCount() == 3
                && ((BitmapDrawable) ((ImageView) grid.getChildAt(2)).getDrawable()).getBitmap() != null);

        // Position 1 is the second paper, whose title the detail screen shows.
        grid.performItemClick(null, 1, 0);
        Activity detail = open(shadowOf(kiosk).getNextStartedActivity());
        assertEquals(MagazineDetailActivity.class, detail.getClass());
        assertEquals("XS Magazin - Februar 2014",
                ((TextView) detail.findViewById(R.id.detail_title)).getText().toString());
        ImageView cover = detail.findViewById(R.id.detail_cover);
        AppHost.await(() -> cover.getDrawable());

        cover.performClick();
        Intent magazine = shadowOf(detail).getNextStartedActivity();
        assertEquals(MagazineActivity.class.getName(), magazine.getComponent().getClassName());
        // The magazine opens at the tapped position with the full paper list, not just the chosen
        // paper.
        assertEquals(1, magazine.getIntExtra("position", -1));
        assertEquals(3, magazine.getParcelableArrayExtra("ePapers").length);
    }

    @Test
    public void subscriptionLoginReloadsThroughTheStartScreen() throws Exception {
        Intent intent = new Intent(host.app, KioskActivity.class)
                .putExtra("ePapers", AppHost.sampleConfig().products);
        KioskActivity kiosk = Robolectric.buildActivity(KioskActivity.class, intent).setup().get();
        shadowOf(kiosk).clickMenuItem(R.id.action_login);
        ShadowActivity.IntentForResult login =
                AppHost.await(() -> shadowOf(kiosk).getNextStartedActivityForResult());
        // The login screen is started for a result under request code 1002, which is fed back
        // below with RESULT_OK.
        assertEquals(1002, login.requestCode);
        kiosk.onActivityResult(1002, Activity.RESULT_OK, new Intent());
        Intent next = AppHost.await(() -> shadowOf(kiosk).getNextStartedActivity());
        assertEquals(StartActivity.class.getName(), next.getComponent().getClassName());
    }
}
