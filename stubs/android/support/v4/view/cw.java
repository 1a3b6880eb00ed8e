// Stand-in for the support library's ViewPager.OnPageChangeListener (obfuscated name cw):
// a(position) on selection, a(position, offset) while scrolling, b(state) on state changes.
package android.support.v4.view;

public interface cw {
    void a(int position);

    void a(int position, float positionOffset);

    void b(int state);
}
