/*
 * Opens the magazine action dialog when a cover is tapped. Each tap shows a new dialog fragment
 * through the stored fragment manager under a fixed tag.
 */
package de.evmero.epaper;

import android.support.v4.app.FragmentManager;
import android.view.View;

import de.evmero.epaper.dialog.MagazineActionDialogFragment;

final class MagazineActionClickListener implements View.OnClickListener {
    final MagazineFragment fragment;
    final FragmentManager fm;

    MagazineActionClickListener(final MagazineFragment fragment, final FragmentManager fm) {
        this.fragment = fragment;
        this.fm = fm;
    }

    @Override
    public final void onClick(final View v) {
        new MagazineActionDialogFragment().show(fm, "MagazineActionDialogFragment");
    }
}
