/*
 * Shows a preference screen built from the coupling_settings XML resource; as the TargetApi
 * annotation marks, the fragment class needs API 11.
 */
package de.evmero.epaper.settings;

import android.annotation.TargetApi;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceFragment;

import de.evmero.xsmag.R;

@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public final class SettingsFragment extends PreferenceFragment {
   @Override
   public final void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      this.addPreferencesFromResource(R.xml.coupling_settings);
   }
}
