package de.evmero.epaper;

import android.os.Bundle;

import de.evmero.epaper.config.EPaper;

/**
 * Magazine Pager Adapter
 */
public final class MagazinePagerAdapter extends android.support.v4.a.ak {
    private EPaper[] ePapers;

    public MagazinePagerAdapter(final android.support.v4.a.x fm, final EPaper[] myPapers) {
        super(fm);
        this.ePapers = myPapers;
    }

    /**
     * A new fragment is built per page, with the ePaper for that position passed as an argument.
     */
    @Override
    public final android.support.v4.a.l a(final int position) {
        // Creates the fragment for the given page.
        android.support.v4.a.l fragment = new MagazineFragment();

        Bundle bundle = new Bundle();
        // Throws ArrayIndexOutOfBoundsException for positions outside the array; c() bounds valid
        // positions.
        bundle.putParcelable("ePaper", ePapers[position]);
        // Arguments may only be set while the fragment is not active yet
        if (fragment.p >= 0) {
            throw new IllegalStateException("Fragment already active");
        }
        fragment.r = bundle;

        return fragment;
    }

    @Override
    public final CharSequence b(final int position) {
        return ePapers[position].title;
    }

    @Override
    public final int c() {
        // Page count equals the number of ePapers.
        return ePapers.length;
    }
}
