/*
 * Checked exception that loadConfig throws when the config table has no rows.
 */
package de.evmero.epaper.config.exception;

public final class ConfigNotFoundException extends Exception {
    public ConfigNotFoundException(String detailMessage) {
        super(detailMessage);
    }
}
