// Stand-in for the support library's FragmentManager (obfuscated name x): wraps the platform's
// android.app.FragmentManager.
package android.support.v4.a;

import android.app.FragmentManager;

public final class x {
    public final FragmentManager a;

    public x(FragmentManager manager) {
        this.a = manager;
    }
}
