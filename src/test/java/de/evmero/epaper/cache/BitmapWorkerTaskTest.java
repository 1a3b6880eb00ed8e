/*
 * Tests that issue covers are decoded at a reduced size, put on an ImageView asynchronously and
 * stored in a disk cache, and that loading still works when the cache directory cannot be created.
 * Each test copies a stub PNG into the app's files directory, sets up the disk cache (by
 * startDiskCacheInit or by running DiskCacheInitTask inline) and then calls loadBitmap through the
 * load helper. That helper waits until the view holds the decoded bitmap.
 */
package de.evmero.epaper.cache;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

import de.evmero.epaper.AppHostAccess;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class BitmapWorkerTaskTest {

    /**
     * The cover (120x160) is decoded at the largest power-of-two reduction that still covers the
     * requested size, and cached under name-width-height.
     */
    @Test
    public void coverIsScaledDownAndCachedUnderItsNameAndSize() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        File cover = new File(app.getFilesDir(), "c_xs201401");
        // The stub path is relative, so the tests have to run from the module directory where
        // stubs/ is found.
        Files.copy(new File("stubs/content/covers/xs201401.png").toPath(), cover.toPath());
        BitmapWorkerTask.startDiskCacheInit("kiosk_thumbs", app);

        // For a 30x40 request the bitmap comes back 60 wide, half the 120-pixel cover.
        Bitmap half = load(cover, 30, 40);
        assertEquals(60, half.getWidth());
        // The key is the cover file's name followed by the requested width and height.
        assertTrue(BitmapWorkerTask.diskCache.hasImage("c_xs201401-30-40"));
        // A 60x80 request is a different key, so it is decoded anew and comes back at the full 120
        // width.
        assertEquals(120, load(cover, 60, 80).getWidth());
        assertTrue(BitmapWorkerTask.diskCache.hasImage("c_xs201401-60-80"));
    }

    @Test
    public void coversStillLoadWhenTheCacheDirectoryCannotBeOpened() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        File cover = new File(app.getFilesDir(), "c_xs201402");
        Files.copy(new File("stubs/content/covers/xs201402.png").toPath(), cover.toPath());
        // a plain file stands where the cache directory belongs
        new File(app.getCacheDir(), "blocked_thumbs").createNewFile();
        // Both the internal and the external cache location are blocked, so no cache directory can
        // be opened.
        new File(app.getExternalCacheDir(), "blocked_thumbs").createNewFile();
        // Runs the init synchronously on the test thread so the failed cache setup is finished
        // before loading starts.
        new DiskCacheInitTask(app, "blocked_thumbs").doInBackground();

        assertEquals(60, load(cover, 30, 40).getWidth());
    }

    private static Bitmap load(File cover, int width, int height) throws Exception {
        ImageView view = new ImageView(RuntimeEnvironment.getApplication());
        // loadBitmap returns at once and sets the drawable later.
        BitmapWorkerTask.loadBitmap(cover, view, view.getResources(), width, height);
        // The supplier answers null as long as the view holds no BitmapDrawable or only the
        // TaskDrawable, and the bitmap once the real drawable arrives.
        return AppHostAccess.await(() -> view.getDrawable() instanceof BitmapDrawable
                && !(view.getDrawable() instanceof TaskDrawable)
                ? ((BitmapDrawable) view.getDrawable()).getBitmap() : null);
    }
}
