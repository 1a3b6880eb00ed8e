// Stand-in for the support library's Fragment (obfuscated name l), over the platform's
// android.app.Fragment: the view creation is a(inflater, container), the resume hook o().
package android.support.v4.a;

import android.app.Fragment;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class l extends Fragment {
    /** The fragment's arguments. */
    public Bundle r;
    /** The fragment's index in its manager; negative while it is not active. */
    public int p = -1;

    public View a(LayoutInflater inflater, ViewGroup container) {
        return null;
    }

    public void o() {
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return a(inflater, container);
    }

    @Override
    public void onResume() {
        super.onResume();
        o();
    }

    public final q f() {
        return (q) getActivity();
    }

    public final String a(int resId) {
        return getString(resId);
    }

    public final Resources g() {
        return getResources();
    }
}
