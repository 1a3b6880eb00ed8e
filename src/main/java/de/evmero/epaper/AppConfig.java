package de.evmero.epaper;

/**
 * Settings of the billing providers, read by reflection.
 */
public final class AppConfig {

    /**
     * Address of the print subscription coupling service.
     */
    public static String billingProviderCouplingUrl = "http://127.0.0.1:8642/coupling";

    /**
     * Whether bought Google products may be consumed again.
     */
    public static boolean billingProviderGoogleConsume = false;
}
