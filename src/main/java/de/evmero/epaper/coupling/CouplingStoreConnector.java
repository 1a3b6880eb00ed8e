/*
 * Provides the billing service for coupling, where magazines are unlocked by logging into a print
 * subscription account instead of being bought. startPurchase adds an account through
 * AccountManager. AccountAddedCallback and NewAccountTokenCallback then fetch its coupling state
 * with this connector as listener. onSuccess merges the returned issues into
 * CouplingCache.magazines. fetchProducts reads that cache to mark products as purchased.
 */
package de.evmero.epaper.coupling;

import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import de.evmero.epaper.billing.BillingCallback;
import de.evmero.epaper.billing.BillingConnector;
import de.evmero.epaper.billing.BillingProduct;
import de.evmero.epaper.billing.BillingProviderService;
import de.evmero.epaper.billing.ProductMapping;
import de.evmero.epaper.config.EPaper;
import de.evmero.xsmag.R;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

/**
 * Allow the user to log into his print subscription account so the coupled magazines are unlocked.
 */
public final class CouplingStoreConnector implements CouplingListener, BillingProviderService {

    public CouplingStoreConnector() {
        Log.d("CouplingStoreConnector", "CouplingStoreConnector");
    }

    @Override
    public final BillingConnector fetchProducts(ProductMapping mapping) {
        Log.d("CouplingStoreConnector", "getProductPurchaseStatus" + mapping);
        CouplingPurchaseStatus status = new CouplingPurchaseStatus(mapping);
        // When not coupled, every product keeps the false value set by CouplingPurchaseStatus.
        if (CouplingCache.coupled) {
            Log.d("CouplingStoreConnector", CouplingCache.accountName);
            Log.d("CouplingStoreConnector", "" + CouplingCache.magazines);
            String[] magazines = CouplingCache.magazines;
            // titleToId maps a magazine title to its product id; a cached title X mapped to
            // product x-1 puts x-1 as purchased.
            HashMap productIds = mapping.titleToId;
            // mark the products of all coupled magazines as purchased
            for (String magazine : magazines) {
                String productId = (String) productIds.get(magazine);
                status.purchased.put(productId, true);
            }
        }
        return status;
    }

    @Override
    public final void onSuccess(CouplingState result) {
        try {
            // getIssues throws CouplingException if the state was not fetched; that case is only
            // logged.
            String[] newIssues = result.getIssues();
            // A null or empty result leaves the cached magazines unchanged.
            if (newIssues != null && newIssues.length > 0) {
                // append the new issues to the cached magazines
                String[] known = CouplingCache.magazines;
                // Cached entries come first, then the new ones; with known A, B and new B, C the
                // array holds four entries before dedup.
                String[] merged = new String[newIssues.length + known.length];
                int pos = 0;
                for (String magazine : known) {
                    merged[pos] = magazine;
                    pos++;
                }
                for (String issue : newIssues) {
                    merged[pos] = issue;
                    pos++;
                }
                // dedup the merged list
                Set<String> unique = new HashSet<>();
                unique.addAll(Arrays.asList(merged));
                // The HashSet yields A, B, C from that example, in no fixed order, and replaces
                // the cached array.
                CouplingCache.magazines = unique.toArray(new String[unique.size()]);
            }
        } catch (CouplingException e) {
            Log.e("CouplingStoreConnector", "Could not update available magazines", e);
        }
    }

    @Override
    public final void onError(CouplingException e) {
        // Errors only reach the log; the cached magazines stay as they were.
        Log.e("CouplingStoreConnector", "Something went wrong while fetching new magazines", e);
    }

    @Override
    public final void startPurchase(BillingProduct product, Activity activity) {
        Log.d("CouplingStoreConnector", "purchaseProduct");
        AccountManager manager = AccountManager.get(activity);
        // Passing the activity lets the account authenticator show its login screen;
        // AccountAddedCallback handles the outcome.
        manager.addAccount(activity.getString(R.string.account_type), "full_access", null, null, activity,
                new AccountAddedCallback(this, manager, activity), null);
    }

    @Override
    public final boolean handleActivityResult(int requestCode, int resultCode, Intent data, BillingConnector status) {
        boolean handled = true;
        // Only request code 1002 with resultCode -1, the value of Activity.RESULT_OK, counts as
        // handled, and only the account name is logged.
        if (requestCode == 1002 && resultCode == -1) {
            Log.w("CouplingStoreConnector", String.format("%s", data.getStringExtra("authAccount")));
        } else {
            handled = false;
        }
        return handled;
    }

    @Override
    public final boolean isValidPurchase(String sku) {
        // Coupled magazines are never bought, so no sku is treated as a valid purchase here.
        return false;
    }

    @Override
    public final boolean purchase(String sku, EPaper issue, BillingConnector status, BillingCallback listener) {
        return false;
    }
}
