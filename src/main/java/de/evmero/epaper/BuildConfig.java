package de.evmero.epaper;

/**
 * Build settings of this app.
 */
public final class BuildConfig {

    /**
     * Names of the billing providers the app connects to; see BillingProvider.
     */
    public static final String[] BILLING_SERVICES = {"google", "coupling"};
}
