/*
 * Billing backends a configured service name can select; names are upper-cased before valueOf.
 */
package de.evmero.epaper.billing;

enum BillingProvider {
    GOOGLE,
    COUPLING
}
