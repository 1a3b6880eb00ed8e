/*
 * Keeps WebView navigation for epaper links and the kiosk host, opens every other link in an
 * external viewer through the activity, and finishes the activity when a loaded page's fragment
 * reads close.
 */
package de.evmero.epaper.cache;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.webkit.WebView;
import android.webkit.WebViewClient;

public class EPaperWebViewClient extends WebViewClient {

  private Activity activity;

  public EPaperWebViewClient(Activity activity) {
    this.activity = activity;
  }

  @Override
  public boolean shouldOverrideUrlLoading(WebView view, String url) {
    boolean overrideUrlLoading = true;
    // Other URLs start an ACTION_VIEW intent and return true, so the WebView never loads them
    // itself.
    if (url.startsWith("epaper://") || url.startsWith("https://kiosk.example")) {
      overrideUrlLoading = super.shouldOverrideUrlLoading(view, url);
    } else {
      Log.d("WebEPaperClient", "Found external URL, override URL: " + url);
      Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
      activity.startActivity(intent);
    }
    return overrideUrlLoading;
  }

  @Override
  public void onPageFinished(WebView view, String url) {
    super.onPageFinished(view, url);
    int pos = url.lastIndexOf("#");
    // The anchor skips '#' and one more character, so a URL ending in '#/close' finishes the
    // activity.
    if (-1 != pos && pos + 2 <= url.length()) {
      String anchor = url.substring(url.lastIndexOf('#') + 2);
      if (anchor.equals("close")) {
        activity.finish();
      }
    }
  }

}
