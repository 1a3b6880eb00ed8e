package de.evmero.epaper;

import android.support.v4.view.cw;

final class MagazinePageChangeListener implements cw {
    final MagazineActivity activity;

    MagazinePageChangeListener(final MagazineActivity activity) {
        this.activity = activity;
    }

    /**
     * A page selection sets the URL for that position; the other callbacks are ignored.
     */
    @Override public final void a(final int position) {
        activity.setupUrl(position);
    }

    @Override
    public final void a(final int position, final float positionOffset) {
    }

    @Override public final void b(final int state) {
    }
}
