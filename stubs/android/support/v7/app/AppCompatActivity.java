// Stand-in for appcompat-v7's AppCompatActivity (not served here), over support-v4's
// FragmentActivity: getSupportActionBar() is the platform's action bar.
package android.support.v7.app;

import android.support.v4.app.FragmentActivity;

public class AppCompatActivity extends FragmentActivity {

    public ActionBar getSupportActionBar() {
        // Never null here, unlike appcompat, which returns null when the activity has no action
        // bar; calls then fail on the wrapped null.
        return new ActionBar(getActionBar());
    }
}
