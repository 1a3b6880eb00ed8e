// Stand-in for the support library's ViewPager: shows one page of its adapter at a time and
// tells its listener about page selections. Paging is by setCurrentItem only; it does not
// swipe.
package android.support.v4.view;

import android.content.Context;
import android.support.v4.a.ak;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class ViewPager extends FrameLayout {
    private ak adapter;
    private cw listener;
    private int currentItem = -1;

    public ViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public final void setAdapter(ak adapter) {
        this.adapter = adapter;
        currentItem = -1;
    }

    public final void setOnPageChangeListener(cw listener) {
        this.listener = listener;
    }

    public final void setCurrentItem(int item) {
        if (adapter == null || item < 0 || item >= adapter.c() || item == currentItem) {
            return;
        }
        currentItem = item;
        adapter.a(getId(), item);
        if (listener != null) {
            listener.a(item);
        }
    }
}
