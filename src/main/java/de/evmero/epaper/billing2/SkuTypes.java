package de.evmero.epaper.billing2;

/**
 * Names for the billing type fields. Those need to match the strings from the
 * google server.
 * 
 */
public final class SkuTypes
{
    public static String inAppType = "inapp";

    public static String subsType  = "subs";
}
