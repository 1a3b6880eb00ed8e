/*
 * Builds one magazine page: it inflates the layout, reads the EPaper argument placed by the pager
 * adapter, decodes the cover off the UI thread and opens the action dialog when the cover is
 * tapped. coverBitmap is written by the loader thread and read by the UI-thread setter and
 * updater, so onResume can show a bitmap decoded earlier.
 */
package de.evmero.epaper;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import de.evmero.epaper.config.EPaper;
import de.evmero.epaper.download.CoverFileFetcher;
import de.evmero.xsmag.R;

/**
 * Fragment showing the cover of a single magazine.
 */
public final class MagazineFragment extends Fragment {
    private View rootView;
    /**
     * Set in onCreateView before the loader thread starts, because that thread reads it to find
     * the cover file.
     */
    CoverFileFetcher coverFetcher;
    Bitmap coverBitmap;

    @Override
    public final View onCreateView(final LayoutInflater inflater, final ViewGroup container,
            final Bundle savedInstanceState) {
        this.rootView = inflater.inflate(R.layout.fragment_magazine, container, false);

        EPaper ePaper = getArguments().getParcelable("ePaper");

        // Takes the files directory from the container's context, so the view must be inflated
        // into a non-null parent.
        coverFetcher = new CoverFileFetcher(ePaper, container.getContext().getFilesDir());

        ImageView imageView = (ImageView)rootView.findViewById(R.id.magazineCoverImage);

        FragmentManager fm = getActivity().getSupportFragmentManager();

        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);

        new Thread(new MagazineCoverLoader(this, imageView)).start();

        imageView.setOnClickListener(new MagazineActionClickListener(this, fm));

        return rootView;
    }

    @Override
    public final void onResume() {
        super.onResume();

        ImageView view = (ImageView)rootView.findViewById(R.id.magazineCoverImage);
        view.post(new MagazineCoverUpdater(this, view));
    }
}
