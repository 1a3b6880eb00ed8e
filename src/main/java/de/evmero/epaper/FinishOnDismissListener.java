/*
 * Closes the start screen when the dialog it is set on is dismissed, whatever caused the
 * dismissal.
 */
package de.evmero.epaper;

import android.content.DialogInterface;

final class FinishOnDismissListener implements DialogInterface.OnDismissListener {
    final StartActivity activity;

    FinishOnDismissListener(final StartActivity activity) {
        this.activity = activity;
    }

    @Override public final void onDismiss(final DialogInterface dialog) {
        activity.closeView();
    }
}
