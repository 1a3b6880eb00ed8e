/*
 * Re-applies the fragment's current cover bitmap to a view when posted from onResume; the bitmap
 * stays null until the background decode finishes.
 */
package de.evmero.epaper;

import android.widget.ImageView;

final class MagazineCoverUpdater implements Runnable {
    final MagazineFragment fragment;
    final ImageView view;

    MagazineCoverUpdater(final MagazineFragment fragment, final ImageView view) {
        this.fragment = fragment;
        this.view = view;
    }

    @Override
    public final void run() {
        view.setImageBitmap(fragment.coverBitmap);
    }
}
