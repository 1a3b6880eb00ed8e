package de.evmero.epaper;

import android.annotation.TargetApi;
import android.app.Activity;
import android.os.Build;
import android.util.Log;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;

import net.lingala.zip4j.core.ZipFile;
import net.lingala.zip4j.exception.ZipException;
import net.lingala.zip4j.model.FileHeader;

import java.util.HashMap;

import de.evmero.epaper.cache.EPaperWebViewClient;

final class ReadOfflineWebViewClient extends EPaperWebViewClient {
    final ReadOfflineActivity owner;
    final String url;
    final HashMap files;
    final ZipFile zipFile;

    ReadOfflineWebViewClient(final ReadOfflineActivity owner, final Activity activity, final String url, final HashMap files, final ZipFile zipFile) {
        super(activity);
        this.owner = owner;
        this.url = url;
        this.files = files;
        this.zipFile = zipFile;
    }

    @Override
    public final void onPageFinished(final WebView view, final String url) {
        super.onPageFinished(view, url);
        view.loadUrl(this.url);
    }

    @Override
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public final WebResourceResponse shouldInterceptRequest(final WebView webView, final String url) {

        if (url.startsWith("epaper://")) {
            String target = url.substring(9);
            if (target.contains("#")) {
                target = target.substring(0, target.indexOf("#"));
            }
            if (target.contains("?")) {
                target = target.substring(0, target.indexOf("?"));
            }

            Log.d("ReadOfflineActivity", "shouldInterceptRequest: " + target);

            // A missing path is logged and returns null, which hands the request back to the
            // WebView.
            if (!files.containsKey(target)) {
                Log.w("ReadOfflineActivity", "Could not find: " + target);
                return null;
            }

            try {
                // The mime type comes from the path. A ZipException while opening the entry is
                // logged and yields null.
                return new WebResourceResponse(ReadOfflineActivity.mimeTypeOf(target), "UTF-8", zipFile.getInputStream((FileHeader) files.get(target)));
            } catch (ZipException e) {
                Log.e("ReadOfflineActivity", "Error while retaining file", e);

                return null;
            }
        }

        return null;
    }
}
