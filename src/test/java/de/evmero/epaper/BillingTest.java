package de.evmero.epaper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.Menu;

import de.evmero.epaper.billing.BillingCallback;
import de.evmero.epaper.billing.BillingConnector;
import de.evmero.epaper.billing.BillingManager;
import de.evmero.epaper.config.EPaper;
import de.evmero.xsmag.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

@RunWith(RobolectricTestRunner.class)
public class BillingTest {
    private static final String SUBSCRIBER = "reader@example.org";
    private AppHost host;
    private AccountManager accounts;
    private EPaper[] papers;

    @Before
    public void setUp() throws Exception {
        host = new AppHost(AppHost.CONTENT);
        accounts = AccountManager.get(host.app);
        papers = AppHost.sampleConfig().products;
    }

    @After
    public void tearDown() {
        // A static flag that outlives the test. It is reset so that later tests see the setting
        // off, which consumeIsOfferedOnlyWhileTheSettingIsOn relies on.
        AppConfig.billingProviderGoogleConsume = false;
        host.stop();
    }

    private static void buyWith(MagazineActivity activity, String provider) throws Exception {
        ShadowAlertDialog.reset();
        activity.onPurchase();
        List<String> providers = AppHost.latestItems();
        // The provider is picked by its label, so the label has to match the dialog text exactly.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(providers.indexOf(provider));
    }

    private static boolean shown(Menu menu, int id) {
        return menu.findItem(id).isVisible();
    }

    /** The host's account manager gets the subscriber's account and token. */
    private void addSubscriber() {
        Account account = new Account(SUBSCRIBER, host.app.getString(R.string.account_type));
        shadowOf(accounts).addAccount(account);
        accounts.setAuthToken(account, "full_access", "secret-token");
    }

    @Test
    public void googlePurchaseUnlocksThePaperAndConsumeLocksItAgain() throws Exception {
        // Set before the screen opens, because the consume action is only offered while this is
        // on.
        AppConfig.billingProviderGoogleConsume = true;
        MagazineActivity activity = AppHost.openMagazine(1);
        assertFalse(activity.hasEPaper(papers[1]));
        buyWith(activity, "Google Play");
        AppHost.await(() -> shadowOf(activity).getLastIntentSenderRequest());
        // 1001 is the purchase request code. The result below is handed back with the same code.
        assertEquals(1001, shadowOf(activity).getLastIntentSenderRequest().requestCode);

        // the reader pays in the store
        Intent paid = host.store.completePurchase("xs_issue_201402", "xs201402");
        // Hands back the result the store returns for the finished purchase.
        activity.onActivityResult(1001, Activity.RESULT_OK, paid);
        assertTrue(activity.hasEPaper(papers[1]));
        // Only the bought issue unlocks. The next issue stays locked.
        assertFalse(activity.hasEPaper(papers[2]));
        Menu menu = shadowOf(activity).getOptionsMenu();
        // The menu only updates after looper work, so it is awaited.
        AppHost.await(() -> shown(menu, R.id.action_download) && shown(menu, R.id.action_consume)
                && !shown(menu, R.id.action_purchase));

        shadowOf(activity).clickMenuItem(R.id.action_consume);
        AppHost.await(() -> shown(menu, R.id.action_purchase) && !shown(menu, R.id.action_consume));
        assertFalse(activity.hasEPaper(papers[1]));
    }

    @Test
    public void consumeIsOfferedOnlyWhileTheSettingIsOn() throws Exception {
        // The purchase exists before the screen opens, so it is found when the products load.
        host.store.completePurchase("xs_issue_201402", "xs201402");
        MagazineActivity activity = AppHost.openMagazine(1);
        assertTrue(activity.hasEPaper(papers[1]));
        Menu menu = shadowOf(activity).getOptionsMenu();
        AppHost.await(() -> shown(menu, R.id.action_download));
        assertFalse(shown(menu, R.id.action_consume));
    }

    @Test
    public void printSubscriptionUnlocksItsCoupledPaper() throws Exception {
        // The account exists before the screen opens. Only the paper at index 1 is coupled to it.
        addSubscriber();
        MagazineActivity activity = AppHost.openMagazine(1);
        assertTrue(activity.hasEPaper(papers[1]));
        assertFalse(activity.hasEPaper(papers[2]));
        assertFalse(activity.hasEPaper(papers[0]));
    }

    @Test
    public void buyingThroughTheSubscriptionAddsTheAccountAndFetchesItsIssues() throws Exception {
        MagazineActivity activity = AppHost.openMagazine(2);
        assertFalse(activity.hasEPaper(papers[1]));
        buyWith(activity, "Print subscription");
        // the reader logs in with the account type's authenticator
        AppHost.await(() -> pendingAccountRequest() != null);
        // Adding the account answers the pending request.
        addSubscriber();
        AppHost.await(() -> Arrays.asList(couplingMagazines()).contains("XSMAG-2014-02"));
    }

    /** The account request waiting for the authenticator's answer. */
    private static Object pendingAccountRequest() throws Exception {
        // Reads a private static field of Robolectric's shadow, so this depends on that field's
        // name.
        java.lang.reflect.Field field = org.robolectric.shadows.ShadowAccountManager.class
                .getDeclaredField("pendingAddFuture");
        field.setAccessible(true);
        return field.get(null);
    }

    private static String[] couplingMagazines() throws Exception {
        // A private static field of the app. It is null until something is fetched, and null is
        // treated here as no magazines.
        java.lang.reflect.Field field = Class.forName("de.evmero.epaper.coupling.CouplingCache")
                .getDeclaredField("magazines");
        field.setAccessible(true);
        String[] magazines = (String[]) field.get(null);
        return magazines == null ? new String[0] : magazines;
    }

    @Test
    public void productsLoadOnlyOnceEveryProviderHasConnected() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        BillingManager manager = new BillingManager(activity, papers);
        final AtomicReference<BillingConnector> loaded = new AtomicReference<>();
        manager.attachCallback(new BillingCallback() {
            @Override public void onProductsLoaded(BillingConnector connector) { loaded.set(connector); }
            @Override public void onCancelled() { }
            @Override public void onError() { }
        });
        // the subscription answered at once (no accounts), the store has not bound yet
        Thread.sleep(200);
        assertNull(loaded.get());
        // Only the subscription has connected so far.
        assertEquals(1, manager.connectedServices.size());
        manager.onServiceConnected("unknown");
        // An unknown service name is not counted as connected.
        assertEquals(1, manager.connectedServices.size());
        // The store binds through the looper that await idles. After that both providers count and
        // the products load.
        BillingConnector connector = AppHost.await(loaded::get);
        assertEquals(2, manager.connectedServices.size());
        assertFalse(connector.isPurchased(papers[1]));
        // Drains the work still posted to the main looper before the test ends.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
