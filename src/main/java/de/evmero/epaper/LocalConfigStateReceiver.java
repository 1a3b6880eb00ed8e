/*
 * Copies the local configuration state into StartActivity: whether a stored config exists, how
 * many e-papers it holds and when it was last updated. It then counts one awaited result as
 * arrived and calls proceedIfReady. Missing extras read as false, 0 and the epoch date.
 */
package de.evmero.epaper;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import java.util.Date;

final class LocalConfigStateReceiver extends BroadcastReceiver {
    final StartActivity activity;

    LocalConfigStateReceiver(final StartActivity activity) {
        this.activity = activity;
    }

    @Override public final void onReceive(Context context, Intent intent) {
        final boolean hasConfig = intent.getBooleanExtra("hasConfig", false);
        final int ePaperCount = intent.getIntExtra("ePaperCount", 0);
        final Date updated = new Date(intent.getLongExtra("lastUpdate", 0));

        Log.d("StartActivity", "localResult");

        activity.hasLocalConfig = hasConfig;
        activity.ePaperCount = ePaperCount;
        activity.localLastUpdate = updated;
        activity.pendingResults--;
        activity.proceedIfReady();
    }
}
