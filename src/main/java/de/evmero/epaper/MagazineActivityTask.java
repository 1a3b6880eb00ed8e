/*
 * Runnable that asks the given activity to refresh its menu state, ready to be posted to a thread
 * or handler.
 */
package de.evmero.epaper;

final class MagazineActivityTask implements Runnable {
    final MagazineActivity activity;

    MagazineActivityTask(final MagazineActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        activity.updateMenuState();
    }
}
