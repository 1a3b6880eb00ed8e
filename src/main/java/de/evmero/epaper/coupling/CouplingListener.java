package de.evmero.epaper.coupling;

/**
 * Callback interface for the result of the possibly long running fetch of the server coupling state.
 */
public interface CouplingListener {
    /**
     * Called from a background thread.
     */
    void onSuccess(CouplingState result);
    /**
     * Called instead of onSuccess when the fetch fails; never both.
     */
    void onError(CouplingException e);
}
