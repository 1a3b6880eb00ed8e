/*
 * Closes the start screen when a dialog button using this listener is clicked; the index of the
 * clicked button is ignored.
 */
package de.evmero.epaper;

import android.content.DialogInterface;

final class FinishOnClickListener implements DialogInterface.OnClickListener {
    final StartActivity activity;

    FinishOnClickListener(final StartActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(final DialogInterface dialogInterface, final int i) {
        activity.closeView();
    }
}
