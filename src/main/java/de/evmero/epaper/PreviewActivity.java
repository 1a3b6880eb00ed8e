package de.evmero.epaper;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.webkit.WebView;

import de.evmero.epaper.config.EPaper;
import de.evmero.xsmag.R;

/**
 * Shows the first pages of an unpaid paper online; past them it returns the reader to the last
 * preview page and offers the purchase. Buying ends the screen with RESULT_OK.
 */
public class PreviewActivity extends Activity implements DialogInterface.OnClickListener {

    WebView webView;
    int maxPages;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_read_online);
        final EPaper ePaper = getIntent().getParcelableExtra("ePaper");
        maxPages = ePaper.previewPages;
        setTitle(ePaper.getDisplayName());
        webView = (WebView) findViewById(R.id.read_online_web_view);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new PreviewWebViewClient(this, this));
        webView.loadUrl(ePaper.issueUrl.toExternalForm());
    }

    /**
     * Runs the script that returns the reader to the last preview page.
     */
    final void scheduleScriptInjection() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            webView.post(new PreviewScriptRunnable(this));
        } else {
            webView.post(new PreviewLoadUrlRunnable(this));
        }
    }

    /**
     * The script that returns the reader to page maxPages.
     */
    static String lastPreviewPageScript(final PreviewActivity activity) {
        return "window.location.hash='#!page/" + activity.maxPages + "';";
    }

    /**
     * Offers to buy the paper.
     */
    static void offerPurchase(final PreviewActivity activity) {
        new AlertDialog.Builder(activity)
                .setMessage(R.string.preview_purchase_message)
                .setPositiveButton(R.string.action_purchase_text, activity)
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        setResult(RESULT_OK);
        finish();
    }
}
