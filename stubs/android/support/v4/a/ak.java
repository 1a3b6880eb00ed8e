// Stand-in for the support library's fragment pager adapter (obfuscated name ak): a(position)
// makes the page's fragment, b(position) its title, c() the page count. The stand-in ViewPager
// asks it to show one page at a time.
package android.support.v4.a;

public abstract class ak {
    private final x manager;

    public ak(x manager) {
        this.manager = manager;
    }

    public abstract l a(int position);

    public CharSequence b(int position) {
        return null;
    }

    public abstract int c();

    /** Replaces the page shown in the container with the fragment for the position. */
    public final void a(int containerId, int position) {
        manager.a.beginTransaction().replace(containerId, a(position)).commitAllowingStateLoss();
    }
}
