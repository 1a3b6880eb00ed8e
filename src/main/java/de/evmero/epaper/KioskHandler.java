/*
 * Bound to the looper of the thread that creates it; a message whose what equals
 * KioskActivity.FINISH_MESSAGE starts StartActivity, and all other messages are ignored.
 */
package de.evmero.epaper;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;

/**
 * Opens the start screen again when it receives the matching message.
 */
final class KioskHandler extends Handler {
    final KioskActivity activity;

    KioskHandler(final KioskActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void handleMessage(final Message msg) {
        if (msg.what == KioskActivity.FINISH_MESSAGE) {
            final Intent acIntent = new Intent(activity, StartActivity.class);
            activity.startActivity(acIntent);
        }
    }
}
