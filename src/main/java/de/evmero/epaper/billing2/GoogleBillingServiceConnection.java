/*
 * Binds the activity to the Google Play in-app billing service and keeps the resulting binder
 * proxy in the public service field. start binds and stores the BillingManager; when the system
 * reports the connection, the binder is wrapped as IInAppBillingService and the manager is told
 * that the provider named "google" is ready. stop unbinds and drops the manager, and a disconnect
 * clears service.
 */
package de.evmero.epaper.billing2;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.util.Log;

import com.android.vending.billing.IInAppBillingService;

import de.evmero.epaper.billing.BillingManager;
import de.evmero.epaper.billing.BillingServiceConnection;

public final class GoogleBillingServiceConnection implements ServiceConnection, BillingServiceConnection
{

    private Activity            activity;

    private BillingManager      listener;

    public IInAppBillingService service;

    public GoogleBillingServiceConnection(final Activity activity)
    {
        this.activity = activity;
    }

    @Override
    public final void stop()
    {

        // Unbinding is only attempted while a binder is held, so calling stop before a connection
        // or after a disconnect does not call unbindService.
        if (service != null)
            activity.unbindService(this);

        if (listener != null)
            listener = null;
    }

    @Override
    public final void start(final BillingManager listener)
    {

        // Service intents must be explicit since Android 5.
        activity.bindService(new Intent("com.android.vending.billing.InAppBillingService.BIND")
                .setPackage("com.android.vending"), this, Context.BIND_AUTO_CREATE);

        this.listener = listener;
    }

    @Override
    public final void onServiceConnected(final ComponentName name, final IBinder service)
    {
        Log.d("GoogleBillingServiceConnection", "Connected to in app billing service");

        this.service = IInAppBillingService.Stub.asInterface(service);

        if (listener != null)
            listener.onServiceConnected("google");

    }

    @Override
    public final void onServiceDisconnected(final ComponentName name)
    {
        Log.d("GoogleBillingServiceConnection", "Disconnected from in app billing service");

        service = null;
    }
}
