package de.evmero.epaper.config;

/**
 * Loading modes:
 * - StreamReader - use inputstreams (no file system)
 * - String - load config into a string and pass it later to the parser
 * 
 */
public final class LoadMode
{

    /**
     * These in-memory values are not the values written to a parcel. ModeSetting writes 1 for
     * STREAM and 0 for STRING.
     */
    public static final int STREAM                          = 2;

    public static final int STRING                          = 1;

    /**
     * All load modes
     */
    private static final int[] ALL = { STRING, STREAM };

    /**
     * Holds constants only and is not meant to be instantiated.
     */
    protected LoadMode()
    {
    }
}
