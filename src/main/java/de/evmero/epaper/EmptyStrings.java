package de.evmero.epaper;

/**
 * Holds a shared empty string array.
 */
public final class EmptyStrings {

    /**
     * A class level initialized empty string array.
     */
    public static final String[] EMPTY = new String[0];

}
