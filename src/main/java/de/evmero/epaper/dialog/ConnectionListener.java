package de.evmero.epaper.dialog;

import de.evmero.epaper.config.EPaper;

/**
 * Implemented by the host of the magazine action dialog to carry out the chosen action.
 */
public interface ConnectionListener {
    /**
     * The actions take no arguments, so the host has to track which paper they apply to.
     */
    void onPreview();

    void onPurchase();

    void onDownload();

    void onDelete();

    void onReadOffline();

    void onReadOnline();

    /**
     * Whether the paid paper is unlocked for reading and download.
     */
    boolean hasEPaper(EPaper ePaper);
}
