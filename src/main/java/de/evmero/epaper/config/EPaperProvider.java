/*
 * A single method that hands out an EPaper to its callers.
 */
package de.evmero.epaper.config;

public interface EPaperProvider {
    EPaper getEPaper();
}
