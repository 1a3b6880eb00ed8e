package de.evmero.epaper;

import android.view.View;
import android.widget.AdapterView;

final class KioskItemClickListener implements AdapterView.OnItemClickListener {

    final KioskActivity activity;

    KioskItemClickListener(final KioskActivity activity) {
        this.activity = activity;
    }

    @Override public final void onItemClick(final AdapterView parent, final View view,
                                                      final int position, final long id) {
        // Tapping a cover opens the detail screen of the e-paper at that grid position.
        activity.openDetail(position);
    }
}
