package de.evmero.epaper.coupling;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.util.Log;

import de.evmero.epaper.billing.BillingManager;
import de.evmero.epaper.billing.BillingServiceConnection;
import de.evmero.xsmag.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * ServiceConnection for retrieving the coupling currently active.
 *
 * This is basically a callback and a convenience wrapper around models that deal with accounts
 * and connections.
 */
public final class CouplingServiceConnection implements CouplingListener, BillingServiceConnection {
    private AccountManager accountManager;
    private String accountType;
    private BillingManager callback;
    private Activity activity;
    /**
     * This counts one outstanding token request per account, and the result is published when it
     * reaches zero.
     */
    private int pendingRequests;
    private ArrayList issues;

    public CouplingServiceConnection(Activity context) {
        Log.d("CouplingServiceConnection", "CouplingServiceConnection");
        accountManager = AccountManager.get(context);
        accountType = context.getString(R.string.account_type);
        this.activity = context;
    }

    private void publishCoupling() {
        // Issues are null until start has found at least one account, and an empty array is
        // published in that case.
        if (this.issues != null) {
            // dedup the issues list
            Set<String> unique = new HashSet<>();
            // Several accounts can be coupled to the same magazine, so duplicates are removed; the
            // set does not keep their order.
            unique.addAll(this.issues);
            // build the result
            CouplingCache.magazines = unique.toArray(new String[unique.size()]);
        } else {
            CouplingCache.magazines = new String[0];
        }
        // A fetch that ends after stop has no one left to tell.
        if (this.callback != null) {
            this.callback.onServiceConnected("coupling");
        }
    }

    @Override
    public final synchronized void stop() {
        // After stop the callback is null, and a late publishCoupling no longer calls it.
        if (this.callback != null) {
            this.callback = null;
        }
    }

    @Override
    public final synchronized void onSuccess(CouplingState result) {
        Log.d("CouplingServiceConnection", "done");
        // The counter is decremented before parsing, so a failed ensureFetched still counts the
        // request as finished.
        this.pendingRequests--;
        try {
            result.ensureFetched();
            if (result.coupled) {
                CouplingCache.coupled = true;
                String[] coupledIssues = result.getIssues();
                if (coupledIssues != null) {
                    // Issues are collected from all coupled accounts and deduplicated only once
                    // every request has finished.
                    Collections.addAll(issues, coupledIssues);
                }
            }
        } catch (CouplingException e) {
            Log.e("CouplingServiceConnection", "Error while getting coupling state", e);
        }

        if (pendingRequests == 0) {
            publishCoupling();
        }
    }

    @Override
    public final synchronized void onError(CouplingException e) {
        Log.e("CouplingServiceConnection", "Error while getting coupling state", e);
        // An error still counts as a finished request, otherwise the coupling would never be
        // published.
        this.pendingRequests--;
        if (pendingRequests == 0) {
            publishCoupling();
        }
    }

    @Override
    public final void start(BillingManager billingManager) {
        Log.d("CouplingServiceConnection", "start");
        this.callback = billingManager;

        // retrieve the accounts of the app's account type
        Log.d("CouplingServiceConnection", "retrieveAccounts");
        // Every account of the app's account type is queried, but only the first one is cached for
        // display.
        Account[] accounts = accountManager.getAccountsByType(accountType);
        if (accounts.length > 0) {
            // we only use the first account for display
            CouplingCache.accountName = accounts[0].name;
            CouplingCache.account = accounts[0];

            // Now request the current coupling state for every account
            this.issues = new ArrayList();
            // The counter is set before any request starts, so an early callback cannot reach zero
            // too soon.
            this.pendingRequests = accounts.length;
            // The loop runs over pendingRequests, which matches accounts.length only until the
            // first callback decrements it.
            for (int i = 0; i < pendingRequests; i++) {
                Account acc = accounts[i];
                Log.d("CouplingServiceConnection", "retrieveAccount: " + acc.name);
                accountManager.getAuthToken(
                        acc,
                        "full_access",
                        null,
                        this.activity,
                        new AuthTokenCallback(this, i, acc),
                        null
                );
            }
        } else {
            CouplingCache.coupled = false;
            CouplingCache.magazines = new String[0];
            this.publishCoupling();
        }
    }
}
