// Stand-in for the support library's AppCompat activity (obfuscated name s), over the
// platform's Activity: d() is its delegate (here the activity itself) and a() the delegate's
// action bar.
package android.support.v7.a;

import android.support.v4.a.q;

public class s extends q {

    public final s d() {
        return this;
    }

    public final a_2 a() {
        return new a_2(getActionBar());
    }
}
