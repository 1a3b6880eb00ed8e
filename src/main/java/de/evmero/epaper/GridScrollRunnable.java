/*
 * Each run smoothly scrolls the given grid view by 120 pixels over 600 milliseconds; posting it
 * again scrolls further.
 */
package de.evmero.epaper;

import android.widget.GridView;

final class GridScrollRunnable implements Runnable {
    final KioskActivity kioskActivity;
    final GridView gridView;

    GridScrollRunnable(final KioskActivity kioskActivity,
                                    final GridView gridView) {
        this.kioskActivity = kioskActivity;
        this.gridView = gridView;
    }

    @Override
    public final void run() {
        this.gridView.smoothScrollBy(120, 600);
    }

}
