/*
 * Shows the splash screen while it decides how to obtain the app configuration. onCreate starts a
 * background HandlerThread for the local config state and, when online, another for the server's
 * last update time. Each result returns as a broadcast to one of four receivers registered in
 * onResume. The receivers fill the shared package-private fields and call proceedIfReady, which
 * downloads a new config, loads the stored one or shows an error dialog.
 */
package de.evmero.epaper;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.os.Process;
import android.support.v4.b.j;
import android.util.Log;
import android.view.View;

import de.evmero.epaper.cache.BackgroundDrawable;
import de.evmero.epaper.config.AppConfigObject;
import de.evmero.epaper.config.EPaper;
import de.evmero.epaper.config.LoadMode;
import de.evmero.epaper.config.ModeSetting;
import de.evmero.epaper.service.ConfigUpdateHandler;
import de.evmero.epaper.service.EpaperLoaderHandler;
import de.evmero.epaper.service.LocalConfigStateHandler;
import de.evmero.epaper.service.RemoteConfigStateHandler;
import de.evmero.xsmag.R;

import java.util.Date;

/**
 * Starts the application and updates configuration.
 */
public class StartActivity extends Activity {

    /**
     * Each receiver holds this activity and writes its results into the fields below; onResume
     * pairs each one with an IntentFilter.
     */
    private BroadcastReceiver lastUpdateReceiver = new LastUpdateReceiver(this);
    private BroadcastReceiver localConfigReceiver = new LocalConfigStateReceiver(this);
    private BroadcastReceiver configUpdateReceiver = new ConfigUpdateReceiver(this);
    private BroadcastReceiver configRetrieveReceiver = new ConfigRetrieveReceiver(this);

    /**
     * Each handler and its looper are set together when their HandlerThread starts. The remote
     * pair stays null when offline, and the update and retriever pairs stay null until
     * proceedIfReady picks one.
     */
    private volatile RemoteConfigStateHandler remoteStateHandler;
    private volatile Looper remoteLooper;
    private volatile LocalConfigStateHandler localStateHandler;
    private volatile Looper localLooper;
    private volatile ConfigUpdateHandler updateHandler;
    private volatile Looper updateLooper;
    private volatile EpaperLoaderHandler retrieverHandler;
    private volatile Looper retrieverLooper;
    private volatile j broadcastManager;

    /**
     * Written by LocalConfigStateReceiver; only when hasLocalConfig is true and ePaperCount is
     * nonzero does proceedIfReady compare localLastUpdate with remoteLastUpdate.
     */
    boolean hasLocalConfig = false;
    int ePaperCount = 0;
    EPaper[] ePapers;
    Date localLastUpdate = null;
    Date remoteLastUpdate = null;
    /**
     * Counts the state results still expected, local and remote; each state receiver subtracts
     * one. Offline, the remote check never starts, so the count rests at 1.
     */
    int pendingResults = 2;
    AppConfigObject appConfig = null;
    /**
     * Decided once in onCreate; the config receivers also read it to warn that only older data is
     * shown.
     */
    boolean online = false;

    private void updateBackground() {
        Log.d("StartActivity", "setBackground");
        final View view = findViewById(android.R.id.content);
        final Configuration configuration = getResources().getConfiguration();
        // Called from onCreate and onConfigurationChanged, so rotating the device swaps between
        // the landscape and portrait splash images.
        if (configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            setViewBackground(view, new BackgroundDrawable(R.drawable.splash_land, this));
        } else {
            setViewBackground(view, new BackgroundDrawable(R.drawable.splash_port, this));
        }
    }

    private static void setViewBackground(View view, Drawable drawable) {
        // setBackground needs API 16; earlier platforms only have setBackgroundDrawable.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            view.setBackground(drawable);
        } else {
            view.setBackgroundDrawable(drawable);
        }
    }

    /**
     * Runs after each state result. With none pending, stored papers are downloaded again only
     * when the server date is later than the local one; otherwise they are loaded from storage.
     * Without stored papers the config is always downloaded. A missing "updated" extra reads as
     * the epoch, so after is false and the stored config is loaded.
     */
    final void proceedIfReady() {
        if (pendingResults == 0) {
            if (hasLocalConfig && ePaperCount != 0) {
                if (remoteLastUpdate.after(localLastUpdate)) {
                    startConfigUpdate();
                } else {
                    startConfigRetrieval();
                }
            } else {
                startConfigUpdate();
            }
        } else if (pendingResults == 1 && !online && ePaperCount > 0) {
            // One pending result matters only offline, where no server answer can come; online,
            // the first arrival falls through and waits for the second.
            startConfigRetrieval();
        } else if (pendingResults == 1 && !online && ePaperCount == 0) {
            // Offline with no stored papers there is nothing to open, so both the button and any
            // other dismissal end the start screen.
            Log.w("StartActivity", "no configuration available");
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage(R.string.startup_could_not_get_config_message)
                    .setTitle(R.string.startup_could_not_get_config_title);
            builder.setPositiveButton(R.string.startup_could_not_get_config_button,
                    new FinishOnClickListener(this));

            final AlertDialog dialog = builder.create();
            dialog.setOnDismissListener(new FinishOnDismissListener(this));
            dialog.show();


        }
    }

    /**
     * Loads the stored configuration on its own handler thread; the message is empty, and the
     * handler gets the broadcast manager and this activity when it is built.
     */
    private void startConfigRetrieval() {
        Log.d("StartActivity", "getConfig");
        final HandlerThread retrieverHandlerThread = new HandlerThread("ConfigRetrieverHandler");
        retrieverHandlerThread.start();
        retrieverLooper = retrieverHandlerThread.getLooper();
        retrieverHandler = new EpaperLoaderHandler(retrieverLooper, broadcastManager, this);
        final Message msg = retrieverHandler.obtainMessage();
        retrieverHandler.sendMessage(msg);
    }

    /**
     * Downloads the configuration from config_xml_url on its own handler thread. The
     * load_config_as_stream resource picks STREAM or STRING, and mode and URL travel as one
     * ModeSetting under "configLoad".
     */
    private void startConfigUpdate() {
        Log.d("StartActivity", "doUpdate");
        final HandlerThread updateHandlerThread = new HandlerThread("ConfigUpdateHandler");
        updateHandlerThread.start();
        updateLooper = updateHandlerThread.getLooper();
        updateHandler = new ConfigUpdateHandler(updateLooper, broadcastManager, this);
        final boolean loadAsStream = getResources().getBoolean(R.bool.load_config_as_stream);
        final int loadMode = loadAsStream ? LoadMode.STREAM : LoadMode.STRING;
        final String configXmlUrl = getString(R.string.config_xml_url);
        final ModeSetting configLoad = new ModeSetting(loadMode, configXmlUrl);
        final Bundle messageBundle = new Bundle();
        messageBundle.putParcelable("configLoad", configLoad);
        final Message msg = updateHandler.obtainMessage();
        msg.setData(messageBundle);
        updateHandler.sendMessage(msg);
    }

    final void closeView() {
        Log.d("StartActivity", "closeView");
        finish();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        Log.d("StartActivity", "onConfigurationChanged");
        super.onConfigurationChanged(newConfig);
        updateBackground();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Log.d("StartActivity", "onCreate: " + Process.myTid());

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_start);
        updateBackground();

        broadcastManager = j.a(this);

        Log.d("StartActivity", "startUpdateProcess");
        // check network availability
        ConnectivityManager cm =
                (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        online = (activeNetwork != null) && activeNetwork.isConnected();

        if (online) {
            // check lastUpdate date from server
            // Start a thread with background priority
            final HandlerThread remoteStateHandlerThread =
                    new HandlerThread("RemoteConfigStateHandler", Process.THREAD_PRIORITY_BACKGROUND);
            remoteStateHandlerThread.start();
            // getLooper waits until the new thread has prepared its looper, so the handler can be
            // built right after start.
            remoteLooper = remoteStateHandlerThread.getLooper();
            remoteStateHandler = new RemoteConfigStateHandler(remoteLooper, broadcastManager);
            Log.d("StartActivity", "startTimeCheck");
            final Message msg = remoteStateHandler.obtainMessage();
            final Bundle messageBundle = new Bundle();
            final String configXmlUrl = getString(R.string.config_xml_url);
            messageBundle.putString("url", configXmlUrl);
            msg.setData(messageBundle);
            remoteStateHandler.sendMessage(msg);
        }

        // check lastUpdate date for local config
        // Start a thread for the local config fetcher
        final HandlerThread localStateHandlerThread =
                new HandlerThread("LocalConfigStateHandler", Process.THREAD_PRIORITY_BACKGROUND);
        localStateHandlerThread.start();
        localLooper = localStateHandlerThread.getLooper();
        // The local check runs whether online or not, so at least one state result is always
        // expected.
        localStateHandler = new LocalConfigStateHandler(localLooper, broadcastManager, this);
        Log.d("StartActivity", "startLocalConfigCheck");
        final Message msg = localStateHandler.obtainMessage();
        localStateHandler.sendMessage(msg);

    }

    @Override
    protected void onDestroy() {
        Log.d("StartActivity", "updateAppState");
        // increase the app start counter in a background thread
        final Runnable startCounterRunnable = new StartCounterRunnable(this,this);
        final Thread thread = new Thread(startCounterRunnable);
        thread.start();
        // The handler threads end with this screen; a message being handled still completes.
        for (Looper looper : new Looper[] {remoteLooper, localLooper, updateLooper, retrieverLooper}) {
            if (looper != null) {
                looper.quit();
            }
        }
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (broadcastManager != null) {
            broadcastManager.a(lastUpdateReceiver);
            broadcastManager.a(localConfigReceiver);
            broadcastManager.a(configUpdateReceiver);
            broadcastManager.a(configRetrieveReceiver);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Each of the four receivers is paired with an IntentFilter for one action name; onPause
        // passes the same four receivers back to a.
        broadcastManager.a(lastUpdateReceiver, new IntentFilter("ConfigStateHandlerEvent"));
        broadcastManager.a(localConfigReceiver, new IntentFilter("LocalConfigStateHandler"));
        broadcastManager.a(configUpdateReceiver, new IntentFilter("ConfigUpdateHandler"));
        broadcastManager.a(configRetrieveReceiver, new IntentFilter("ConfigRetrieverHandler"));
    }

}
