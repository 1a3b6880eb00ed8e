// Stand-in for the support library's ActionBar (obfuscated name a_2), over the platform's
// android.app.ActionBar.
package android.support.v7.a;

import android.app.ActionBar;

public final class a_2 {
    private final ActionBar actionBar;

    a_2(ActionBar actionBar) {
        this.actionBar = actionBar;
    }

    public void a(boolean showHomeAsUp) {
        actionBar.setDisplayHomeAsUpEnabled(showHomeAsUp);
    }

    public void a(CharSequence title) {
        actionBar.setTitle(title);
    }

    public void b() {
        actionBar.hide();
    }
}
