// Stand-in for the support library's FragmentActivity (obfuscated name q), over the platform's
// Activity: c() is its fragment manager.
package android.support.v4.a;

import android.app.Activity;

public class q extends Activity {

    public final x c() {
        return new x(getFragmentManager());
    }
}
