/*
 * Checked exception for billing failures; the manager and its background tasks catch it and log
 * it.
 */
package de.evmero.epaper.billing;

public final class BillingException extends Exception {
    public BillingException(final String string) {
        super(string);
    }

    public BillingException(final String string, final Throwable throwable) {
        super(string, throwable);
    }
}
