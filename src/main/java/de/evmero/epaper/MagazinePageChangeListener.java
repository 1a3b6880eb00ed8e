package de.evmero.epaper;

import android.support.v4.view.ViewPager;

final class MagazinePageChangeListener implements ViewPager.OnPageChangeListener {
    final MagazineActivity activity;

    MagazinePageChangeListener(final MagazineActivity activity) {
        this.activity = activity;
    }

    /**
     * A page selection makes the paper at that position current; the other callbacks are ignored.
     */
    @Override public final void onPageSelected(final int position) {
        activity.selectPaper(position);
    }

    @Override
    public final void onPageScrolled(final int position, final float positionOffset,
            final int positionOffsetPixels) {
    }

    @Override public final void onPageScrollStateChanged(final int state) {
    }
}
