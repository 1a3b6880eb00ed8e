package de.evmero.epaper.coupling;

import android.util.Log;

import com.squareup.okhttp.OkHttpClient;

import de.evmero.epaper.AppConfig;

/**
 * Holds the url, http client and credentials for a coupling state request.
 */
public final class StateFetcher {
    /**
     * Resolved once per instance, before the constructor body runs.
     */
    String url = loadUrl();
    OkHttpClient client;
    String user;
    String password;

    public StateFetcher(String user, String password) {
        Log.d("StateFetcher", "StateFetcher" + user);
        client = new OkHttpClient();
        this.user = user;
        this.password = password;
    }

    // the coupling url is read from the app configuration by reflection
    private static String loadUrl() {
        try {
            // Reflection means a missing field is tolerated at runtime instead of failing the
            // build.
            return (String) AppConfig.class.getField("billingProviderCouplingUrl")
                    .get(new AppConfig());
        } catch (NoSuchFieldException e) {
            Log.e("StateFetcher", "Could not find field", e);
        } catch (IllegalAccessException e) {
            Log.e("StateFetcher", "Could not access field", e);
        }
        // When the field cannot be read, the empty string is returned and new URL fails later in
        // the fetch task.
        return "";
    }
}
