/*
 * Provider connection that the manager starts with itself and later stops.
 */
package de.evmero.epaper.billing;

public interface BillingServiceConnection {
    void stop();
    void start(final BillingManager manager);
}
