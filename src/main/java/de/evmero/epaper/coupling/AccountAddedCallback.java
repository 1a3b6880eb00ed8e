/*
 * Runs when AccountManager.addAccount finishes for the app's account type. It reads the new
 * account's name from the result bundle and looks up the matching Account. It then requests that
 * account's full_access token, which NewAccountTokenCallback turns into a coupling fetch for the
 * store connector.
 */
package de.evmero.epaper.coupling;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.accounts.AccountManagerCallback;
import android.accounts.AccountManagerFuture;
import android.app.Activity;
import android.os.Bundle;
import android.util.Log;

import de.evmero.xsmag.R;

/**
 * Requests the auth token of a freshly added account.
 */
final class AccountAddedCallback implements AccountManagerCallback {
    /**
     * Not used here; NewAccountTokenCallback reads it to make the connector the listener of the
     * fetch.
     */
    final CouplingStoreConnector connector;
    final AccountManager accountManager;
    final Activity activity;

    AccountAddedCallback(CouplingStoreConnector connector, AccountManager accountManager, Activity activity) {
        this.connector = connector;
        this.accountManager = accountManager;
        this.activity = activity;
    }

    @Override
    public final void run(AccountManagerFuture future) {
        try {
            // The key authAccount is AccountManager.KEY_ACCOUNT_NAME; getResult throws if the
            // login was cancelled or failed, which lands in the catch below.
            String accountName = ((Bundle) future.getResult()).getString("authAccount");
            // getAuthToken needs an Account object, but the bundle only carries the name. If no
            // account matches, nothing further happens.
            for (Account account : accountManager.getAccountsByType(activity.getString(R.string.account_type))) {
                if (account.name.equals(accountName)) {
                    accountManager.getAuthToken(account, "full_access", null, activity,
                            new NewAccountTokenCallback(this, accountName), null);
                    return;
                }
            }
            return;
        } catch (Exception e) {
            Log.e("CouplingStoreConnector", "Could no start account creation", e);
        }
    }
}
