/*
 * Feeds a view pager one MagazineFragment per EPaper. Each EPaper is passed as the "ePaper"
 * argument that the fragment reads, its title becomes the page title, and the array length is the
 * page count.
 */
package de.evmero.epaper;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import de.evmero.epaper.config.EPaper;

/**
 * Magazine Pager Adapter
 */
public final class MagazinePagerAdapter extends FragmentPagerAdapter {
    /**
     * Holds the caller's array reference, so getItem, getPageTitle and getCount all index the same
     * array.
     */
    private EPaper[] ePapers;

    public MagazinePagerAdapter(final FragmentManager fm, final EPaper[] myPapers) {
        super(fm);
        this.ePapers = myPapers;
    }

    @Override
    public final Fragment getItem(final int position) {
        // Creates the fragment for the given page.
        Fragment fragment = new MagazineFragment();

        Bundle bundle = new Bundle();
        // Throws ArrayIndexOutOfBoundsException for positions outside the array; getCount() bounds
        // valid positions.
        bundle.putParcelable("ePaper", ePapers[position]);
        fragment.setArguments(bundle);

        return fragment;
    }

    @Override
    public final CharSequence getPageTitle(final int position) {
        return ePapers[position].title;
    }

    @Override
    public final int getCount() {
        return ePapers.length;
    }
}
