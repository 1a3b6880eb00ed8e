/*
 * Supplies the kiosk grid with one cover image per e-paper. The constructor converts the
 * configured cover size from dp to pixels once and starts the thumbnail disk cache. getView then
 * reuses or creates a fixed-size ImageView and hands the paper's cover file to BitmapWorkerTask,
 * which loads it at that size.
 */
package de.evmero.epaper;

import android.content.Context;
import android.content.res.Resources;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import de.evmero.epaper.cache.BitmapWorkerTask;
import de.evmero.epaper.config.EPaper;
import de.evmero.epaper.download.CoverFileFetcher;
import de.evmero.xsmag.R;

import java.io.File;

public final class CoverAdapter extends BaseAdapter {
    Context context;
    EPaper[] ePapers;
    float coverWidth;
    float coverHeight;

    CoverAdapter(final Context context, final EPaper[] ePapers) {
        this.context = context;
        this.ePapers = ePapers;
        // System display metrics are used, so the pixel size follows the device's screen density.
        final Resources system = Resources.getSystem();
        final int coverWidthInt = context.getResources().getInteger(R.integer.kiosk_cover_width);
        final int coverHeightInt =
                context.getResources().getInteger(R.integer.kiosk_cover_height);
        // For a width of 120 dp at density 2.0 this gives 240.0 pixels; the float is truncated to
        // int where it is used.
        coverWidth =
                TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                        coverWidthInt,
                        system.getDisplayMetrics());
        coverHeight =
                TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                        coverHeightInt,
                        system.getDisplayMetrics());
        // The "kiosk_thumbs" cache is started here, before the first getView call asks for a
        // bitmap.
        BitmapWorkerTask.startDiskCacheInit("kiosk_thumbs", context);
    }

    @Override public final int getCount() {
        return ePapers.length;
    }

    /**
     * Items are not exposed: every position yields null and id 0, and getView reads ePapers
     * directly.
     */
    @Override public final Object getItem(final int i) {
        return null;
    }

    @Override public final long getItemId(final int i) {
        return 0;
    }

    @Override
    public final View getView(final int position, final View convertView, final ViewGroup parent) {
        ImageView imageView;
        // A recycled view already has its size and scale type, so only new views set them.
        if (convertView == null) {
            imageView = new ImageView(context);
            imageView.setLayoutParams(new AbsListView.LayoutParams((int) coverWidth,
                    (int) coverHeight));
            imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        } else {
            imageView = (ImageView) convertView;
        }
        final File coverFile = new CoverFileFetcher(ePapers[position],
                context.getFilesDir()).getCoverFile();

        BitmapWorkerTask.loadBitmap(coverFile,
                imageView,
                context.getResources(),
                (int) coverWidth,
                (int) coverHeight);
        return imageView;
    }
}
