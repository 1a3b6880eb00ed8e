package de.evmero.epaper;

import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.content.Intent;

import de.evmero.epaper.config.EPaper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/**
 * The README's start command: starts the content stand-in and the app at StartActivity, prints
 * the app's log and the screen it opens.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    @Test
    public void start() throws Exception {
        // Sends the app's log lines to standard output.
        ShadowLog.stream = System.out;
        AppHost host = new AppHost(AppHost.CONTENT);
        try {
            Activity start = Robolectric.buildActivity(StartActivity.class).setup().get();
            Intent next = AppHost.awaitStarted(start);
            // The class comes from the started intent, so whichever screen StartActivity picked
            // gets built with its extras.
            Activity screen = Robolectric.buildActivity(
                    Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class),
                    next).setup().get();
            System.out.println("== Opened screen: " + screen.getClass().getSimpleName());
            for (android.os.Parcelable paper : next.getParcelableArrayExtra("ePapers")) {
                System.out.println("==   " + ((EPaper) paper).getDisplayName());
            }
            assertNotNull(screen);
        } finally {
            // Stopped in finally, so the server's port is released even when the test fails.
            host.stop();
        }
    }
}
