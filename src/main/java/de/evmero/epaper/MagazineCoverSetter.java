/*
 * UI-thread half of cover loading: it puts the bitmap the loader stored on its fragment into the
 * loader's view.
 */
package de.evmero.epaper;

final class MagazineCoverSetter implements Runnable {
    final MagazineCoverLoader loader;

    MagazineCoverSetter(final MagazineCoverLoader loader) {
        this.loader = loader;
    }

    @Override
    public final void run() {
        loader.coverView.setImageBitmap(loader.fragment.coverBitmap);
    }
}
