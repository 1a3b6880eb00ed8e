/*
 * Takes the result of an account manager request and starts the intent it returns from
 * KioskActivity with request code 1002. The answer therefore comes back to that activity's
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
final class KioskAccountCallback implements AccountManagerCallback {

    final KioskActivity activity;

    KioskAccountCallback(KioskActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void run(final AccountManagerFuture future) {
        try {
            // getResult blocks until the request finishes and throws when the request was
            // cancelled or failed; the catch below only logs the exception.
            final Bundle result = (Bundle) future.getResult();
            Log.d("KioskActivity", "Account was created");
            Log.d("KioskActivity", "Bundle" + result);
            Intent launch = result.getParcelable(AccountManager.KEY_INTENT);
            activity.startActivityForResult(launch, 1002);
        } catch (Exception e) {
            Log.e("KioskActivity", "Error: ", e);
        }
    }
}
