package de.evmero.epaper.coupling;

/**
 * Exception raised while fetching the coupling state.
 */
public final class CouplingException extends Exception {

    public CouplingException(String message) {
        super(message);
    }
    /**
     * Keeps the underlying IO or JSON error as the cause.
     */
    public CouplingException(String message, Throwable cause) {
        super(message, cause);
    }
}
