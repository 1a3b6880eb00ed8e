/*
 * Stores the server's last update time in StartActivity, counts one awaited result as arrived and
 * lets proceedIfReady decide; a missing "updated" extra becomes the epoch date.
 */
package de.evmero.epaper;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import java.util.Date;

final class LastUpdateReceiver extends BroadcastReceiver {
    final StartActivity activity;

    LastUpdateReceiver(final StartActivity activity) {
        this.activity = activity;
    }

    @Override public final void onReceive(Context context, Intent intent) {
        final Date updated = new Date(intent.getLongExtra("updated", 0));
        activity.remoteLastUpdate = updated;
        activity.pendingResults--;
        activity.proceedIfReady();
    }
}
