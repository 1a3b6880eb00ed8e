/*
 * Background half of cover loading: it decodes the cover file into the fragment's shared bitmap
 * field, then posts a MagazineCoverSetter to the image view so the bitmap is applied on the UI
 * thread.
 */
package de.evmero.epaper;

import android.graphics.BitmapFactory;
import android.util.Log;
import android.widget.ImageView;

final class MagazineCoverLoader implements Runnable {
    final MagazineFragment fragment;
    final ImageView coverView;

    MagazineCoverLoader(final MagazineFragment fragment, final ImageView coverView) {
        this.fragment = fragment;
        this.coverView = coverView;
    }

    @Override
    public final void run() {
        fragment.coverBitmap = BitmapFactory.decodeFile(fragment.coverFetcher.getCoverFile().getAbsolutePath());

        Log.d("MagazineFragment", "Loading cover file: " + fragment.coverFetcher.getCoverFile().getAbsolutePath());

        coverView.post(new MagazineCoverSetter(this));
    }
}
