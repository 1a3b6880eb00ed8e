package de.evmero.epaper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import de.evmero.epaper.config.AppConfigObject;
import de.evmero.epaper.config.EPaper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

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

    @Test
    public void startLoadsTheConfigAndOpensTheMagazineScreen() throws Exception {
        ActivityController<StartActivity> controller = Robolectric.buildActivity(StartActivity.class).setup();
        Intent next = AppHost.awaitStarted(controller.get());
        assertEquals(MagazineActivity.class.getName(), next.getComponent().getClassName());
        EPaper[] ePapers = (EPaper[]) next.getParcelableArrayExtra("ePapers");
        assertEquals(3, ePapers.length);
        AppConfigObject config = next.getParcelableExtra("appConfig");
        assertEquals("de.evmero.xsmag", config.name);
        assertTrue(controller.get().isFinishing());
    }
}
