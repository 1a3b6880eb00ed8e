/*
 * Receives the auth token for one account requested by CouplingServiceConnection.start. It starts
 * a CouplingFetchTask on a new thread with the owner as listener, so each account ends in one
 * onSuccess or onError call on the owner.
 */
package de.evmero.epaper.coupling;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.accounts.AccountManagerCallback;
import android.accounts.AccountManagerFuture;
import android.os.Bundle;

final class AuthTokenCallback implements AccountManagerCallback{

    final CouplingServiceConnection owner;
    final int index;
    final Account account;

    AuthTokenCallback(CouplingServiceConnection owner, int index, Account account) {
        this.owner = owner;
        this.index = index;
        this.account = account;
    }

    @Override
    public void run(AccountManagerFuture future) {
        try {
            Bundle bundle = (Bundle) future.getResult();
            String authToken = bundle.getString(AccountManager.KEY_AUTHTOKEN);
            // Index 0 is the account that start stores in CouplingCache.account, so the cached
            // token belongs to that same account.
            if (index == 0) {
                // only store the first token for display
                CouplingCache.authToken = authToken;
            }
            // The owner is the listener, so its pending request count drops when this fetch
            // reports.
            CouplingState couplingState = new CouplingState(this.account.name, authToken, this.owner);
            Thread t = new Thread(new CouplingFetchTask(couplingState, couplingState));
            t.start();
        } catch (Exception e) {
            // Without a token the request still ends, so the owner's pending count reaches zero.
            e.printStackTrace();
            this.owner.onError(new CouplingException("Could not get auth token", e));
        }
    }
}
