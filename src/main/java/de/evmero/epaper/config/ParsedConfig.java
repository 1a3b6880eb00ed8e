package de.evmero.epaper.config;

/**
 * Result of parsing a config: the app config and the ePaper products.
 *
 */
public final class ParsedConfig
{
    public AppConfigObject config;
    public EPaper[]        products;

    ParsedConfig(final AppConfigObject config, final EPaper[] products)
    {
        this.config = config;
        this.products = products;
    }
}
