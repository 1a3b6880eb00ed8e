/*
 * Takes the result of an account manager request and starts the intent it returns from
 * MagazineActivity with request code 1002. The answer therefore arrives in that activity's
 * onActivityResult.
 */
package de.evmero.epaper;

import android.accounts.AccountManager;
import android.accounts.AccountManagerCallback;
import android.accounts.AccountManagerFuture;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

/**
 * Callback handler for creation of a AccountManager account.
 */
final class MagazineAccountCallback implements AccountManagerCallback {

    final MagazineActivity activity;

    MagazineAccountCallback(MagazineActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void run(final AccountManagerFuture future) {
        try {
            // getResult blocks until the request finishes and throws when the request was
            // cancelled or failed; the catch below logs every exception and starts nothing.
            final Bundle result = (Bundle) future.getResult();
            Log.d("MagazineActivity", "Account was created");
            Log.d("MagazineActivity", "Bundle" + result);
            Intent launch = result.getParcelable(AccountManager.KEY_INTENT);
            this.activity.startActivityForResult(launch, 1002);
        } catch (Exception e) {
            Log.e("MagazineActivity", "Error: ", e);
        }
    }
}
