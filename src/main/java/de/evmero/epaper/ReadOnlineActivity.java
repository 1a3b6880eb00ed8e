/*
 * Shows an e-paper's online issue in a web view, but only while the device has a connection.
 * onCreate checks connectivity first, then reads the paper from the intent and titles the action
 * bar with its display name. It loads the issue URL with JavaScript enabled and
 * EPaperWebViewClient handling navigation. Without a connection or a paper, the activity finishes,
 * and a boolean resource can switch the window to fullscreen.
 */
package de.evmero.epaper;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.MenuItem;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.Toast;

import de.evmero.epaper.cache.ConnectivityChecker;
import de.evmero.epaper.cache.EPaperWebViewClient;
import de.evmero.epaper.config.EPaper;
import de.evmero.xsmag.R;

/**
 * Shows the online version of an e-paper in a web view.
 */
public class ReadOnlineActivity extends AppCompatActivity {

    private WebView webView;
    private EPaper ePaper;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d("ReadOnlineActivity", "onCreate");
        if (ConnectivityChecker.isConnected(this)) {
            setContentView(R.layout.activity_read_online);
            webView = (WebView) findViewById(R.id.read_online_web_view);
            ActionBar actionBar = getSupportActionBar();
            // getSupportActionBar returns null when the theme has no action bar; this line and the
            // fullscreen branch need one.
            actionBar.setDisplayHomeAsUpEnabled(true);

            final Intent intent = getIntent();
            // A fresh start and a recreation with saved state both load the page.
            if (intent.hasExtra("ePaper")) {
                ePaper = intent.getParcelableExtra("ePaper");
                assert ePaper != null;
                actionBar.setTitle(ePaper.getDisplayName());
                webView.getSettings().setJavaScriptEnabled(true);
                final EPaperWebViewClient webViewClient = new EPaperWebViewClient(this);
                webView.setWebViewClient(webViewClient);
                final String externalForm = ePaper.issueUrl.toExternalForm();
                webView.loadUrl(externalForm);
            } else {
                Log.e("ReadOnlineActivity", "No ePaper received");
                // finish does not return, so the fullscreen check below still runs before the
                // activity closes.
                finish();
            }
            final boolean isFullscreen = getResources().getBoolean(R.bool.is_fullscreen);
            if (isFullscreen) {
                final Window window = getWindow();
                window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
                actionBar.hide();
            }
        } else {
            Toast.makeText(this,
                    R.string.no_internet_connection_read_online,
                    Toast.LENGTH_LONG).show();
            // Offline, no layout is set at all; the toast is the only feedback before the screen
            // closes.
            finish();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the up button is handled, and it closes the screen rather than navigating to a
        // parent.
        switch(item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

}
