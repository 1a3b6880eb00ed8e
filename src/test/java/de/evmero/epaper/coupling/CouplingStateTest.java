/*
 * Tests the coupling feature: parsing the server's JSON into CouplingState, the fetched check
 * before getIssues, registration of CouplingServiceConnection with BillingManager after a failed
 * or stopped token request, and how CouplingStoreConnector turns cached magazine ids into
 * purchases. CouplingCache is static state that some tests change, so its values are saved per
 * test instance and put back after each test.
 */
package de.evmero.epaper.coupling;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.os.Looper;

import de.evmero.epaper.billing.BillingConnector;
import de.evmero.epaper.billing.BillingManager;
import de.evmero.epaper.billing.ProductMapping;
import de.evmero.epaper.config.EPaper;
import de.evmero.xsmag.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CouplingStateTest {
    /**
     * Read when JUnit creates the test instance, before the test body changes the cache.
     */
    private final boolean savedCoupled = CouplingCache.coupled;
    private final String[] savedMagazines = CouplingCache.magazines;

    @After
    public void restoreCache() {
        CouplingCache.coupled = savedCoupled;
        CouplingCache.magazines = savedMagazines;
    }

    private static CouplingState parsed(String json) throws Exception {
        // Fresh state with placeholder reader and token strings; parseResponse fills it from the
        // JSON.
        CouplingState state = new CouplingState("reader", "token", null);
        CouplingState.parseResponse(state, json);
        return state;
    }

    @Test
    public void parseResponseReadsIssuesOnlyWhenCoupled() throws Exception {
        // Issue identifiers are read from the "all issues" key, space included, when success is
        // true.
        CouplingState ok = parsed("{\"success\":true,\"all issues\":[\"XSMAG-2014-02\",\"XSMAG-2014-03\"]}");
        assertTrue(ok.coupled);
        assertArrayEquals(new String[] {"XSMAG-2014-02", "XSMAG-2014-03"}, ok.issues);

        CouplingState refused = parsed("{\"success\":false,\"all issues\":[\"XSMAG-2014-02\"]}");
        assertFalse(refused.coupled);
        // With success false the issues list is left null, even though the JSON has one.
        assertNull(refused.issues);

        // No success key counts as not coupled.
        assertFalse(parsed("{\"all issues\":[]}").coupled);
    }

    @Test
    public void getIssuesNeedsAFinishedFetch() throws Exception {
        CouplingState state = parsed("{\"success\":true,\"all issues\":[\"A\"]}");
        try {
            // parseResponse alone does not set fetched, so getIssues still throws here.
            state.getIssues();
            fail("expected CouplingException");
        } catch (CouplingException expected) {
            // not fetched yet
        }
        // Setting fetched by hand stands for a completed fetch; then the parsed issues are
        // returned.
        state.fetched = true;
        assertArrayEquals(new String[] {"A"}, state.getIssues());
    }

    @Test
    public void tokenRequestsEndEvenWhenTheyFailOrComeAfterStop() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // No authenticator serves the account type here, so the token request fails.
        shadowOf(AccountManager.get(activity)).addAccount(
                new Account("reader@example.org", activity.getString(R.string.account_type)));
        BillingManager manager = new BillingManager(activity, new EPaper[0]);
        CouplingServiceConnection connection = new CouplingServiceConnection(activity);
        connection.start(manager);
        // Running the main looper lets the failed token request finish; the connection still
        // registers under "coupling".
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(manager.connectedServices.containsKey("coupling"));

        manager.connectedServices.clear();
        CouplingServiceConnection stopped = new CouplingServiceConnection(activity);
        stopped.start(manager);
        // Stopping before the looper runs means the late result must not register the service.
        stopped.stop();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(manager.connectedServices.containsKey("coupling"));
    }

    private static EPaper paper(String ident, String broker) {
        return EPaper.getEPaperBuilder().setIdent(ident).setMustPurchase(true)
                .setStoreProductId("sku_" + ident).setIssueBrokerIdentifier(broker).epaper;
    }

    @Test
    public void fetchProductsMarksCoupledMagazinesPurchased() {
        ProductMapping mapping = new ProductMapping(new EPaper[] {
                paper("a", "B-A"), paper("b", "B-B"), paper("c", "B-C")});
        // B-X matches no paper in the mapping, and b's B-B is missing from the cache.
        CouplingCache.magazines = new String[] {"B-A", "B-C", "B-X"};

        CouplingCache.coupled = true;
        // Purchases are reported per product id: a and c are bought because their broker ids are
        // in the cache.
        BillingConnector status = new CouplingStoreConnector().fetchProducts(mapping);
        assertTrue(status.hasPurchase("a"));
        assertFalse(status.hasPurchase("b"));
        assertTrue(status.hasPurchase("c"));

        // Once the cache is not coupled, nothing counts as bought, even with the magazine list
        // still set.
        CouplingCache.coupled = false;
        status = new CouplingStoreConnector().fetchProducts(mapping);
        assertFalse(status.hasPurchase("a"));
        assertFalse(status.hasPurchase("c"));
    }
}
