// Stand-in for appcompat-v7's ActionBar (not served here), over the platform's
// android.app.ActionBar.
package android.support.v7.app;

public final class ActionBar {
    private final android.app.ActionBar actionBar;

    ActionBar(android.app.ActionBar actionBar) {
        this.actionBar = actionBar;
    }

    public void setDisplayHomeAsUpEnabled(boolean showHomeAsUp) {
        actionBar.setDisplayHomeAsUpEnabled(showHomeAsUp);
    }

    public void setTitle(CharSequence title) {
        actionBar.setTitle(title);
    }

    public void hide() {
        actionBar.hide();
    }
}
