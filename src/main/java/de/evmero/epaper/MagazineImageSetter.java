/*
 * UI-thread step that puts the bitmap decoded by a MagazineImageLoader into that loader's image
 * view; a null bitmap clears the view.
 */
package de.evmero.epaper;

import android.graphics.Bitmap;

final class MagazineImageSetter implements Runnable {
    final Bitmap bitmap;
    final MagazineImageLoader loader;

    MagazineImageSetter(final MagazineImageLoader loader, final Bitmap bitmap) {
        this.loader = loader;
        this.bitmap = bitmap;
    }

    @Override
    public final void run() {
        loader.imageView.setImageBitmap(bitmap);
    }
}
