package de.evmero.epaper.coupling;

import android.accounts.Account;

/**
 * This class contains the cache for the current coupling.
 *
 * Data here might be null when we have not yet looked up the coupling.
 *
 * The values in here are all static.
 */
public final class CouplingCache {
    /**
     * The flag is only set to true by a successful coupled fetch, and set to false only when no
     * account exists.
     */
    static boolean coupled = false;
    static String[] magazines;
    static Account account;
    static String accountName;
    static String authToken;
}
