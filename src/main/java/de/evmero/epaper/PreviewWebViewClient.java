/*
 * Watches preview navigation. After each page load it reads the page number from the URL fragment;
 * once that number passes the activity's maxPages, it schedules the script injection and offers
 * the purchase.
 */
package de.evmero.epaper;

import android.app.Activity;
import android.util.Log;
import android.webkit.WebView;

import de.evmero.epaper.cache.EPaperWebViewClient;

final class PreviewWebViewClient extends EPaperWebViewClient {
    final PreviewActivity activity;

    PreviewWebViewClient(final PreviewActivity activity, final Activity hostActivity) {
        super(hostActivity);
        this.activity = activity;
    }

    @Override
    public final void onPageFinished(final WebView wb, final String url) {
        super.onPageFinished(wb, url);

        int anchor = url.lastIndexOf("#");

        if (anchor != -1) {
            // Skips the '#' and the character after it, so "...#/page/7" gives "page/7" and
            // parseInt yields 7. A non-numeric rest throws NumberFormatException.
            String flag = url.substring(url.lastIndexOf('#') + 2);

            if (flag.startsWith("page/")) {
                int page = Integer.parseInt(flag.substring(5));

                Log.d("PreviewActivity", "Current page: " + page);

                // With maxPages 5, page 5 is still part of the preview and page 6 triggers the
                // offer.
                if (page > activity.maxPages) {
                    activity.scheduleScriptInjection();
                    Log.d("PreviewActivity", "preview done, show purchase dialog");
                    PreviewActivity.offerPurchase(activity);
                }
            }
        }
    }
}
