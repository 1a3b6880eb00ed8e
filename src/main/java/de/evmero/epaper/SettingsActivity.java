package de.evmero.epaper;

import android.app.Activity;
import android.os.Bundle;

import de.evmero.epaper.settings.SettingsFragment;

/**
 * Hosts the settings screen.
 */
public class SettingsActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null) {
            getFragmentManager().beginTransaction()
                    .replace(android.R.id.content, new SettingsFragment()).commit();
        }
    }
}
