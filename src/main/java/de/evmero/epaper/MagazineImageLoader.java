/*
 * Decodes a cover file on a background thread for the detail screen and posts a
 * MagazineImageSetter with the bitmap to the image view, so the view is updated on the UI thread.
 * The bitmap travels inside the setter rather than through a shared field.
 */
package de.evmero.epaper;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.ImageView;

import de.evmero.epaper.download.CoverFileFetcher;

final class MagazineImageLoader implements Runnable {
    final MagazineDetailActivity activity;
    final CoverFileFetcher coverFetcher;
    final ImageView imageView;

    MagazineImageLoader(final MagazineDetailActivity activity, final CoverFileFetcher coverFetcher, final ImageView imageView) {
        this.activity = activity;
        this.coverFetcher = coverFetcher;
        this.imageView = imageView;
    }

    @Override
    public final void run() {
        Bitmap coverImage = BitmapFactory.decodeFile(coverFetcher.getCoverFile().getAbsolutePath());
        imageView.post(new MagazineImageSetter(this, coverImage));
    }
}
