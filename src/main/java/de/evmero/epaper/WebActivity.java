package de.evmero.epaper;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import de.evmero.epaper.cache.ConnectivityChecker;
import de.evmero.xsmag.R;

/**
 * Shows a webview with the url specified in the intent's extras.
 */
public class WebActivity extends AppCompatActivity {

    private WebView webView;

    @Override
    @SuppressLint("SetJavaScriptEnabled")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Log.d("WebActivity", "onCreate");
        // Offline the activity shows a toast and finishes without loading anything.
        if (ConnectivityChecker.isConnected(this)) {
            setContentView(R.layout.activity_web);

            final Intent intent = getIntent();
            // Both extras are required; if either is missing the activity finishes.
            if (intent.hasExtra("title") && intent.hasExtra("url")) {
                final String title = intent.getStringExtra("title");
                Log.d("WebActivity", "has title: " + title);
                setTitle(title);
                this.webView = (WebView) findViewById(R.id.webView);
                this.webView.getSettings().setJavaScriptEnabled(true);
                final WebViewClient webViewClient = new WebViewClient();
                this.webView.setWebViewClient(webViewClient);
                this.webView.loadUrl(intent.getStringExtra("url"));
                // Turns on the up button in the action bar, which closes the activity in
                // onOptionsItemSelected.
                getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            } else {
                finish();
            }
        } else {
            Toast.makeText(this,
                    R.string.no_internet_connection_web,
                    Toast.LENGTH_LONG).show();
            finish();
        }
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.web, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Check if the key event was the Back button and if there's history
        if ((keyCode == KeyEvent.KEYCODE_BACK) && this.webView != null && this.webView.canGoBack()) {
            this.webView.goBack();
            return true;
        }
        // If it isn't the Back button or there's no web page history, bubble up to the default
        // system behavior (probably exit the activity)
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch(item.getItemId()) {
            case android.R.id.home:
                // Home finishes the activity instead of navigating through the web history.
                finish();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

}
