/*
 * Keeps the EPaper array it was constructed with, together with a Context, and returns that same
 * array from getEPapers().
 */
package de.evmero.epaper.config;

import android.content.Context;

public final class EPaperStore {
    private EPaper[] ePapers;
    private boolean initialized = false;
    private Context context;

    public EPaperStore(EPaper[] listOfEPapers, Context context) {
        this.ePapers = listOfEPapers;
        this.context = context;
    }

    public final EPaper[] getEPapers() {
        return ePapers;
    }
}
