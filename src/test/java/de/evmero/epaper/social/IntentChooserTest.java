/*
 * Robolectric tests of the intent IntentChooser returns for each menu action id. setUp builds a
 * started Activity, intentFor asks a fresh chooser, and assertView checks a view intent's action
 * and URL. One test installs a package between two calls, so the same id is checked without and
 * with that app present.
 */
package de.evmero.epaper.social;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;

import de.evmero.epaper.WebActivity;
import de.evmero.xsmag.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class IntentChooserTest {
    private Activity activity;

    @Before
    public void setUp() {
        // setup() runs the activity through create, start and resume, so the chooser gets a live
        // context and package manager.
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    private Intent intentFor(int actionId) {
        return new IntentChooser(activity).getIntentForAction(actionId);
    }

    private static void assertView(String url, Intent intent) {
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals(url, intent.getDataString());
    }

    @Test
    public void socialActionsOpenTheProfile() {
        assertView("http://twitter.com/xsmagazin", intentFor(R.id.action_twitter));
        assertView("http://www.facebook.com/xsmagazin", intentFor(R.id.action_facebook));

        PackageInfo facebook = new PackageInfo();
        facebook.packageName = "com.facebook.katana";
        shadowOf(activity.getPackageManager()).installPackage(facebook);
        assertView("fb://page/123456789", intentFor(R.id.action_facebook));
    }

    @Test
    public void webActionsOpenInAppOrOutside() {
        Intent imprint = intentFor(R.id.action_imprint);
        assertEquals(WebActivity.class.getName(), imprint.getComponent().getClassName());
        assertEquals("Imprint", imprint.getStringExtra("title"));
        assertEquals("http://127.0.0.1:8642/imprint.html", imprint.getStringExtra("url"));

        assertView("http://127.0.0.1:8642/index.html", intentFor(R.id.action_shop));
        // An unmapped action id such as settings yields null, not an intent.
        assertNull(intentFor(R.id.action_settings));
    }

    @Test
    public void misconfiguredFacebookLinkGivesNullSlug() throws Exception {
        // The input "p|x" makes the starter build the slug "null", so the URL ends in /null.
        assertView("http://www.facebook.com/null", new FacebookSocialIntentStarter("p|x").createIntent(activity));
    }
}
