/*
 * Bound to the looper of the creating thread; a message whose what equals
 * MagazineActivity.DEFAULT_POSITION starts StartActivity, and all other messages are ignored.
 */
package de.evmero.epaper;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;

/**
 * Opens the start screen again when it receives the matching message.
 */
final class MagazineHandler extends Handler {
    final MagazineActivity activity;

    MagazineHandler(final MagazineActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void handleMessage(final Message msg) {
        if (msg.what == MagazineActivity.DEFAULT_POSITION) {
            final Intent acIntent = new Intent(activity, StartActivity.class);
            activity.startActivity(acIntent);
        }
    }
}
