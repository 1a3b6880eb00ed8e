package de.evmero.epaper;

import android.annotation.TargetApi;
import android.app.Activity;
import android.os.Build;
import android.util.Log;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;

import net.lingala.zip4j.core.ZipFile;
import net.lingala.zip4j.exception.ZipException;
import net.lingala.zip4j.model.FileHeader;

import java.util.HashMap;

import de.evmero.epaper.cache.EPaperWebViewClient;

final class ReadOfflineModernWebViewClient extends EPaperWebViewClient {
    final ReadOfflineActivity owner;
    final String url;
    final HashMap files;
    final ZipFile zipFile;

    ReadOfflineModernWebViewClient(final ReadOfflineActivity owner, final Activity activity, final String url, final HashMap files, final ZipFile zipFile) {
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
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public final WebResourceResponse shouldInterceptRequest(final WebView webView, final WebResourceRequest webResourceRequest) {
        if (webResourceRequest.getUrl().toString().startsWith("epaper://")) {
            String target = webResourceRequest.getUrl().toString().substring(9);
            if (target.contains("#")) {
                target = target.substring(0, target.indexOf("#"));
            }
            if (target.contains("?")) {
                target = target.substring(0, target.indexOf("?"));
            }

            Log.d("ReadOfflineActivity", "shouldInterceptRequest: " + target);

            // Paths absent from the map are logged and return null, which hands the request back
            // to the WebView.
            if (!files.containsKey(target)) {
                Log.w("ReadOfflineActivity", "Could not find: " + target);
                return null;
            }

            try {
                // The mime type is derived from the path, and every entry is declared as UTF-8
                // text encoding.
                return new WebResourceResponse(ReadOfflineActivity.mimeTypeOf(target), "UTF-8", zipFile.getInputStream((FileHeader) files.get(target)));
            } catch (ZipException e) {
                // A failed entry read yields no response rather than a broken stream.
                Log.e("ReadOfflineActivity", "Error while retaining file", e);

                return null;
            }
        }

        return null;
    }
}
