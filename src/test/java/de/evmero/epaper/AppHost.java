package de.evmero.epaper;

import static org.robolectric.Shadows.shadowOf;

import android.accounts.AccountManager;
import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;

import de.evmero.epaper.config.ConfigParser;
import de.evmero.epaper.config.LoadMode;
import de.evmero.epaper.config.ParsedConfig;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.concurrent.Callable;

import standin.ContentServer;
import standin.StoreService;

/**
 * What the device gives the app here: the content server, the store's billing service for the
 * billing intent, and the account type's authenticator.
 */
final class AppHost {
    /**
     * Relative to the working directory, so the tests have to run from the module root.
     */
    static final File CONTENT = new File("stubs/content");

    final ContentServer server;
    final StoreService store;
    final Application app = RuntimeEnvironment.getApplication();

    AppHost(File content) throws IOException {
        server = ContentServer.start(content, ContentServer.PORT);
        store = new StoreService(app);
        // The action and package have to match the intent the app binds with. Otherwise no service
        // is bound and the store never connects.
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
                new Intent("com.android.vending.billing.InAppBillingService.BIND")
                        .setPackage("com.android.vending"),
                new ComponentName("com.android.vending", "StoreService"), store);
        // Accounts of this type can only be added or requested once an authenticator for the type
        // is registered.
        shadowOf(AccountManager.get(app)).addAuthenticator(app.getString(de.evmero.xsmag.R.string.account_type));
    }

    /**
     * The papers and app config of the sample content, parsed by the app's own parser.
     */
    static ParsedConfig sampleConfig() throws Exception {
        ConfigParser parser = new ConfigParser(LoadMode.STREAM);
        // With LoadMode.STREAM the parser reads from the stream set here.
        parser.configStream = new FileInputStream(new File(CONTENT, "config.xml"));
        return parser.parse();
    }

    /**
     * The intent the start screen gives the magazine screen, at the position.
     */
    static Intent magazineIntent(int position) throws Exception {
        // These extra keys are the ones the magazine screen reads. The position is an index into
        // products.
        ParsedConfig config = sampleConfig();
        return new Intent(RuntimeEnvironment.getApplication(), MagazineActivity.class)
                .putExtra("position", position)
                .putExtra("ePapers", config.products)
                .putExtra("appConfig", config.config);
    }

    /**
     * The covers where the start screen puts them.
     */
    void copyCovers() throws IOException {
        // The three sample papers. The "c_" prefix is where the start screen keeps covers, so the
        // screens find them without fetching. REPLACE_EXISTING lets a second call in the same
        // files dir succeed.
        for (String ident : new String[]{"xs201401", "xs201402", "xs201403"}) {
            java.nio.file.Files.copy(new File(CONTENT, "covers/" + ident + ".png").toPath(),
                    new File(app.getFilesDir(), "c_" + ident).toPath(),
                    java.nio.file.StandardCopyOption.REPLACE_EXISTING);
        }
    }

    /**
     * Opens the magazine screen at the position and waits for its products.
     */
    static MagazineActivity openMagazine(int position) throws Exception {
        MagazineActivity activity = org.robolectric.Robolectric.buildActivity(MagazineActivity.class,
                magazineIntent(position)).setup().get();
        // A non-null connector means billing has finished loading the products.
        await(() -> activity.billingClient.connector);
        return activity;
    }

    /**
     * The labels of the dialog list shown last.
     */
    static java.util.List<String> latestItems() throws Exception {
        android.app.AlertDialog dialog = await(org.robolectric.shadows.ShadowAlertDialog::getLatestAlertDialog);
        java.util.List<String> items = new java.util.ArrayList<>();
        for (CharSequence item : shadowOf(dialog).getItems()) {
            items.add(item.toString());
        }
        return items;
    }

    /**
     * Taps the current cover and returns the actions its dialog offers.
     */
    static java.util.List<String> actions(MagazineActivity activity) throws Exception {
        // Cleared so that latestItems returns this tap's dialog, not one left over from an earlier
        // call.
        org.robolectric.shadows.ShadowAlertDialog.reset();
        android.view.View pager = activity.findViewById(de.evmero.xsmag.R.id.pager);
        // The pager's adapter only creates the cover after layout runs on the looper, so it is
        // awaited.
        android.view.View cover = await(() -> pager.findViewById(de.evmero.xsmag.R.id.magazineCoverImage));
        cover.performClick();
        return latestItems();
    }

    /**
     * Picks the item of the dialog list shown last.
     */
    static void choose(String item) throws Exception {
        java.util.List<String> items = latestItems();
        shadowOf(org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(items.indexOf(item));
    }

    /**
     * Presses the dialog's button; the dialog hands the press on through the main looper.
     */
    static void press(android.app.AlertDialog dialog, int which) {
        dialog.getButton(which).performClick();
        // The click handler is posted, so the looper is idled to run it before returning.
        shadowOf(Looper.getMainLooper()).idle();
    }

    void stop() {
        server.stop();
    }

    /**
     * Runs the main looper until the condition holds, while the app's threads work.
     */
    static <T> T await(Callable<T> condition) throws Exception {
        // A 10 s deadline polled every 20 ms gives about 500 attempts. Any result other than null
        // or Boolean.FALSE counts as met and is returned as it is.
        final long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            final T result = condition.call();
            if (result != null && !Boolean.FALSE.equals(result)) {
                return result;
            }
            Thread.sleep(20);
        }
        throw new AssertionError("timed out");
    }

    /**
     * The next activity the given one started.
     */
    static Intent awaitStarted(final Activity activity) throws Exception {
        // Each call takes one intent off the started queue, so a second call waits for the next
        // start.
        return await(() -> shadowOf(activity).getNextStartedActivity());
    }
}
