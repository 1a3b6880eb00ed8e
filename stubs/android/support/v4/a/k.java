// Stand-in for the support library's DialogFragment (obfuscated name k), over the platform's
// android.app.DialogFragment: b() creates the dialog, a(manager, tag) shows it, a(activity) is
// the attach hook.
package android.support.v4.a;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.res.Resources;
import android.os.Bundle;

public class k extends DialogFragment {

    public Dialog b() {
        return super.onCreateDialog(null);
    }

    public void a(Activity activity) {
    }

    public final void a(x manager, String tag) {
        show(manager.a, tag);
    }

    @Override
    public final Dialog onCreateDialog(Bundle savedInstanceState) {
        return b();
    }

    @Override
    public final void onAttach(Activity activity) {
        super.onAttach(activity);
        a(activity);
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
