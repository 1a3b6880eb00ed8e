/*
 * Coordinates in-app purchases across the providers named in BuildConfig.BILLING_SERVICES. The
 * constructor creates one connection per configured name, and attachCallback starts them. Each
 * call to onServiceConnected adds a store-side service to connectedServices and counts down
 * pendingConnections. At zero, BillingProductFetcher builds the combined connector and calls
 * onProductsLoaded. purchase then picks a connected provider, asking the user when there are
 * several, and runs BillingPurchaseTask on a new thread. Both maps are keyed by the configured
 * service name.
 */
package de.evmero.epaper.billing;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.util.Log;

import de.evmero.epaper.BuildConfig;
import de.evmero.epaper.billing2.GoogleBillingServiceConnection;
import de.evmero.epaper.billing2.GoogleStoreConnector;
import de.evmero.epaper.billing2.SkuTypes;
import de.evmero.epaper.config.EPaper;
import de.evmero.epaper.coupling.CouplingServiceConnection;
import de.evmero.epaper.coupling.CouplingStoreConnector;
import de.evmero.xsmag.R;

import java.util.Collection;
import java.util.ConcurrentModificationException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;

public final class BillingManager {
    /**
     * Connections created from the configuration, keyed by service name; onServiceConnected
     * accepts only names present here.
     */
    private HashMap services;
    /**
     * Store-side provider services, added as connections report in. Purchasing, result handling
     * and product fetching use only these.
     */
    public HashMap connectedServices;
    EPaper[] products;
    public BillingConnector connector;
    public BillingCallback callback;
    /**
     * Configured services still to report. With two services it goes 2, 1, 0, and the second
     * report starts the product fetch.
     */
    private int pendingConnections;
    Activity activity;

    public BillingManager(final Activity activity, final EPaper[] products) {
        this.activity = activity;
        Log.d("BillingManager", String.format("BillingManager (%d)", BuildConfig.BILLING_SERVICES.length));
        connectedServices = new HashMap(BuildConfig.BILLING_SERVICES.length);
        services = new HashMap(BuildConfig.BILLING_SERVICES.length);

        createServices();

        pendingConnections = BuildConfig.BILLING_SERVICES.length;

        this.products = products;
    }

    public static boolean isAvailable() {
        return BuildConfig.BILLING_SERVICES.length > 0;
    }

    private void createServices() {
        for (String service : BuildConfig.BILLING_SERVICES) {
            // valueOf throws IllegalArgumentException for any name that, once upper-cased, matches
            // no BillingProvider constant.
            BillingProvider provider = BillingProvider.valueOf(service.toUpperCase());

            switch (provider) {
                case GOOGLE:
                    services.put(service, new GoogleBillingServiceConnection(activity));
                    break;

                case COUPLING:
                    services.put(service, new CouplingServiceConnection(activity));
                    break;

                default:
                    Log.e("BillingManager", "Unknown billing service provider connection: " + service);
                    break;
            }
        }
    }

    public final void stop() {
        Log.i("BillingManager", "stop!!!!!!");

        // Stops and removes each connection, then empties connectedServices. A
        // ConcurrentModificationException skips the rest and leaves both maps partly filled.
        try {
            for (Iterator iterator = services.keySet().iterator(); iterator.hasNext(); ) {
                String serviceName = (String)iterator.next();
                BillingServiceConnection service = (BillingServiceConnection)services.get(serviceName);

                service.stop();
                iterator.remove();
            }

            for (Iterator iterator = connectedServices.keySet().iterator(); iterator.hasNext(); ) {
                iterator.next();

                iterator.remove();
            }
        } catch (ConcurrentModificationException ex) {
            Log.e("BillingManager", "Tried to do two things at once", ex);
        }
    }

    /**
     * Must run before products are fetched, because BillingProductFetcher reports to this
     * callback. Each connection is started with this manager.
     */
    public final void attachCallback(final BillingCallback callback) {
        this.callback = callback;
        for (BillingServiceConnection service : (Collection<BillingServiceConnection>)services.values()) {
            service.start(this);
        }
    }

    /**
     * The purchase task runs on a new thread and reads connector, which is set only once products
     * have loaded.
     */
    final void purchaseWithProvider(final BillingProviderService selectedService, final EPaper ePaper) {
        new Thread(new BillingPurchaseTask(this, selectedService, ePaper)).start();
    }

    public final void purchase(final EPaper ePaper) {
        // With several providers, a picker is shown. With exactly one, the purchase goes to it
        // directly. With none, nothing happens.
        if (connectedServices.size() > 1) {
            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            builder.setTitle(R.string.pick_billing_provider);

            CharSequence[] providers = new CharSequence[connectedServices.size()];
            BillingProviderService[] providerServices = new BillingProviderService[connectedServices.size()];
            int count = 0;

            // Labels and services are filled in the same pass, so label i and service i stay
            // paired and the clicked index maps straight to its service.
            for (String service : (Set<String>)connectedServices.keySet()) {
                BillingProvider provider = BillingProvider.valueOf(service.toUpperCase());
                providerServices[count] = (BillingProviderService) connectedServices.get(service);

                switch (provider) {
                    case GOOGLE:
                        providers[count] = activity.getString(R.string.pick_billing_provider_google);
                        break;

                    case COUPLING:
                        providers[count] = activity.getString(R.string.pick_billing_provider_coupling);
                        break;

                    default:
                        providers[count] = "Unknown billing provider: " + service;

                        Log.w("BillingManager", String.format("Unknown billing provider %s", service));
                        break;
                }

                count++;
            }

            builder.setItems(providers, new BillingProviderClickListener(this, providerServices, ePaper));
            builder.setNegativeButton(android.R.string.cancel, new BillingCancelListener(this));

            AlertDialog dialog = builder.create();

            dialog.setOnDismissListener(new BillingDismissListener(this));
            dialog.show();
        } else {
            // Takes the only value and stops; with an empty map the loop body never runs.
            for (Object o : connectedServices.values()) {
                BillingProviderService service = (BillingProviderService) o;
                Log.d("BillingManager", "Use " + service + " as storeConnector");
                purchaseWithProvider(service, ePaper);

                break;
            }
        }
    }

    /**
     * Called once per provider that connects. An unknown name is logged and does not count down.
     * Google gets a store connector built from its bound service and this package name for in-app
     * items; coupling gets a connector that takes no arguments.
     */
    public final void onServiceConnected(final String service) {
        if (!services.containsKey(service)) {
            Log.e("BillingManager", "Unknown service connected: " + service);
        } else {
            BillingProvider provider = BillingProvider.valueOf(service.toUpperCase());

            switch (provider) {
                case GOOGLE:
                    GoogleBillingServiceConnection gbc = (GoogleBillingServiceConnection) services.get(service);
                    connectedServices.put(service, new GoogleStoreConnector(gbc.service, activity.getPackageName(), SkuTypes.inAppType));
                    break;

                case COUPLING:
                    services.get(service);

                    connectedServices.put(service, new CouplingStoreConnector());
                    break;

                default:
                    Log.e("BillingManager", "Unknown billing provider service connection established: " + service);
                    break;
            }

            pendingConnections--;

            // The fetch starts only after the last pending service has connected, so
            // connectedServices is complete by then.
            if (pendingConnections == 0) {
                new Thread(new BillingProductFetcher(this)).start();
            }
        }
    }

    /**
     * Offers the activity result to each connected service in map order, and the first one that
     * claims it ends the loop with true. A BillingException from one service is logged before the
     * next is tried. Returns false when no service claims the result.
     */
    public final boolean handleActivityResult(final int requestCode, final int resultCode, final Intent data) {
        for (BillingProviderService service : (Collection<BillingProviderService>)connectedServices.values()) {
            try {
                boolean result = service.handleActivityResult(requestCode, resultCode, data, connector);

                if (result) {
                    Log.i("BillingManager", "Purchased product!");

                    return result;
                }
            } catch (BillingException ex) {
                Log.e("BillingManager", "Error while handling purchase feedback", ex);
            }
        }

        return false;
    }

    public final boolean verifyPurchase(final String provider, final String purchaseData) {
        // The lookup uses the lower-cased provider name, so only services configured in lower case
        // are found; an unknown provider returns false.
        if (connectedServices.containsKey(provider.toLowerCase())) {
            BillingProviderService service = (BillingProviderService) connectedServices.get(provider.toLowerCase());

            return service.isValidPurchase(purchaseData);
        }

        return false;
    }
}
