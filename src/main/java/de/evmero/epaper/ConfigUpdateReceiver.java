/*
 * Receives the result broadcast of a fresh configuration download and, on success, finishes the
 * start screen with it. It stores the new config and e-paper list in StartActivity, warns when
 * offline with papers, and removes unfinished downloads. It then starts KioskActivity or
 * MagazineActivity according to the config's kiosk flag. When the broadcast reports an error,
 * nothing happens and the start screen stays open.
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

final class ConfigUpdateReceiver extends BroadcastReceiver {
    final StartActivity activity;

    ConfigUpdateReceiver(final StartActivity activity) {
        this.activity = activity;
    }

    @Override public final void onReceive(Context context, Intent intent) {
        // The default is true, so a broadcast without a "hasError" extra counts as a failure and
        // is ignored.
        final boolean hasError = intent.getBooleanExtra("hasError", true);
        // no error occurred
        if (!hasError) {
            final EPaper[] ePapers = (EPaper[]) intent.getParcelableArrayExtra("ePapers");
            final AppConfigObject appConfig =
                    intent.getParcelableExtra("appConfig");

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
                    // Each pass resolves the same download folder resource; only the paper differs
                    // between the ZipFileStatus objects.
                    final File targetDirectory =
                            EPaper.getFile(activity.getString(R.string.download_folder));
                    final ZipFileStatus zipFileStatus = new ZipFileStatus(ePaper, targetDirectory);
                    zipFileStatus.deleteUnfinishedDownload();
                }

                // check kiosk mode
                final Intent acIntent;
                // Both screens get the same paper array and config; only the magazine screen also
                // gets a start position of 0.
                if (activity.appConfig.kiosk) {
                    acIntent = new Intent(activity, KioskActivity.class);
                    acIntent.putExtra("ePapers", ePapers);
                    acIntent.putExtra("appConfig", appConfig);
                } else {
                    acIntent = new Intent(activity, MagazineActivity.class);
                    acIntent.putExtra("position", 0);
                    acIntent.putExtra("ePapers", ePapers);
                    acIntent.putExtra("appConfig", appConfig);
                }
                activity.startActivity(acIntent);
            } else {
                Log.e("StartActivity", "Still no app config!");
            }
            // Runs whether or not a config arrived, so a null config ends the start screen with
            // only a log entry.
            activity.closeView();
        }
    }
}
