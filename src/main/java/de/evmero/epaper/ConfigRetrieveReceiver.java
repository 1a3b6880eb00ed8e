/*
 * Receives the broadcast that carries the stored configuration and e-paper list, and finishes the
 * start screen with them. It hands both to StartActivity and shows a toast when the device is
 * offline and papers exist. It then removes each paper's unfinished download and opens the kiosk
 * or magazine screen, depending on the config's kiosk flag. The start screen is closed in every
 * case, even when no config arrived.
 */
package de.evmero.epaper;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.widget.Toast;

import de.evmero.epaper.config.AppConfigObject;
import de.evmero.epaper.config.EPaper;
import de.evmero.epaper.download.ZipFileStatus;
import de.evmero.xsmag.R;

import java.io.File;

final class ConfigRetrieveReceiver extends BroadcastReceiver {
    final StartActivity activity;

    ConfigRetrieveReceiver(final StartActivity activity) {
        this.activity = activity;
    }

    @Override public final void onReceive(Context context, Intent intent) {
        final AppConfigObject appConfig =
                intent.getParcelableExtra("appConfig");
        final EPaper[] ePapers = (EPaper[]) intent.getParcelableArrayExtra("epapers");
        Log.d("StartActivity", "returnResults");
        // assign the results vom last run
        activity.appConfig = appConfig;
        activity.ePapers = ePapers;
        if (!activity.online && ePapers.length > 0) {
            // offline, so only the stored config is available
            Log.w("StartActivity", "only older config available");
            final String message =
                    activity.getString(R.string.startup_could_not_update_config);
            Toast.makeText(activity, message, Toast.LENGTH_LONG).show();
        }
        // open activity
        Log.i("StartActivity", "done");

        if (activity.appConfig != null) {
            for (EPaper ePaper : ePapers) {
                // The download folder is resolved for each paper from the same string resource, so
                // every ZipFileStatus checks the same directory.
                final File targetDirectory =
                        EPaper.getFile(activity.getString(R.string.download_folder));
                final ZipFileStatus zipFileStatus = new ZipFileStatus(ePaper, targetDirectory);
                zipFileStatus.deleteUnfinishedDownload();
            }

            // check kiosk mode
            final Intent acIntent;
            if (activity.appConfig.kiosk) {
                acIntent = new Intent(activity, KioskActivity.class);
                acIntent.putExtra("ePapers", ePapers);
                acIntent.putExtra("appConfig", appConfig);
            } else {
                acIntent = new Intent(activity, MagazineActivity.class);
                // The magazine screen opens at position 0, the first paper of the list.
                acIntent.putExtra("position", 0);
                acIntent.putExtra("ePapers", ePapers);
                acIntent.putExtra("appConfig", appConfig);
            }
            activity.startActivity(acIntent);
        } else {
            Log.e("StartActivity", "Still no app config!");
        }
        // Runs after either branch, so a missing config still ends the start screen, leaving only
        // the error in the log.
        activity.closeView();
    }
}
