/*
 * Last step after adding an account: it takes the new token and starts a CouplingFetchTask on a
 * new thread. The fetch uses a CouplingState whose listener is the store connector, so its result
 * merges into the cached magazines.
 */
package de.evmero.epaper.coupling;

import android.accounts.AccountManagerCallback;
import android.accounts.AccountManagerFuture;
import android.os.Bundle;
import android.util.Log;

/**
 * Receives the auth token of a freshly added account.
 */
final class NewAccountTokenCallback implements AccountManagerCallback {
    final AccountAddedCallback owner;
    final String accountName;

    NewAccountTokenCallback(AccountAddedCallback owner, String accountName) {
        this.owner = owner;
        this.accountName = accountName;
    }

    @Override
    public final void run(AccountManagerFuture future) {
        try {
            // The key authtoken is AccountManager.KEY_AUTHTOKEN.
            String authToken = ((Bundle) future.getResult()).getString("authtoken");
            Log.i("CouplingStoreConnector", String.format("Credentials: %s", this.accountName));
            CouplingStoreConnector connector = owner.connector;
            String name = this.accountName;
            CouplingState couplingState = new CouplingState(name, authToken, connector);
            new Thread(new CouplingFetchTask(couplingState, couplingState)).start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
