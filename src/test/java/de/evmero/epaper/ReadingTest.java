/*
 * Covers the three ways of opening an issue from the magazine screen. Reading online points a
 * WebView at the issue's page; reading offline serves a downloaded archive through the epaper
 * scheme; previewing a paid issue runs until its last free page offers the purchase. Each test
 * picks the action through AppHost, builds the started activity itself and drives the WebView's
 * client by hand.
 */
package de.evmero.epaper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Bundle;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import de.evmero.epaper.config.EPaper;
import de.evmero.xsmag.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.Collections;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class ReadingTest {
    private AppHost host;

    @Before
    public void setUp() throws Exception {
        host = new AppHost(AppHost.CONTENT);
        host.copyCovers();
    }

    @After
    public void tearDown() {
        host.stop();
    }

    private static <T extends Activity> T open(Class<T> type, Intent intent) {
        // Builds the given activity from a recorded intent and runs it through setup.
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    @Test
    public void readOnlineLoadsTheIssuePage() throws Exception {
        MagazineActivity magazine = AppHost.openMagazine(0);
        AppHost.actions(magazine);
        AppHost.choose("Read online");
        Intent intent = shadowOf(magazine).getNextStartedActivity();
        ReadOnlineActivity reader = open(ReadOnlineActivity.class, intent);
        WebView webView = reader.findViewById(R.id.read_online_web_view);
        // The issue page URL is built from the paper's ident, xs201401 here.
        assertEquals("http://127.0.0.1:8642/issues/xs201401/index.html", shadowOf(webView).getLastLoadedUrl());
        assertEquals("XS Magazin - Januar 2014", reader.getActionBar().getTitle().toString());
        // made again from its saved state, as after turning the device
        ReadOnlineActivity turned = Robolectric.buildActivity(ReadOnlineActivity.class, intent).setup(new Bundle()).get();
        assertFalse(turned.isFinishing());
        assertEquals("http://127.0.0.1:8642/issues/xs201401/index.html",
                shadowOf((WebView) turned.findViewById(R.id.read_online_web_view)).getLastLoadedUrl());
        // A finished page whose URL ends in the #!close fragment makes the reader finish.
        shadowOf(webView).getWebViewClient().onPageFinished(webView, "http://127.0.0.1:8642/issues/xs201401/index.html#!close");
        assertTrue(reader.isFinishing());

        ConnectivityManager cm = (ConnectivityManager) host.app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network means no connection; the reader then shows the toast and finishes
        // at once.
        shadowOf(cm).setActiveNetworkInfo(null);
        ReadOnlineActivity offline = open(ReadOnlineActivity.class, intent);
        assertEquals(host.app.getString(R.string.no_internet_connection_read_online), ShadowToast.getTextOfLatestToast());
        assertTrue(offline.isFinishing());
    }

    @Test
    public void readOfflineServesTheArchiveAndRunsItsScript() throws Exception {
        MagazineActivity magazine = AppHost.openMagazine(0);
        File folder = EPaper.getFile(magazine.getString(R.string.download_folder));
        folder.mkdirs();
        // A real archive is copied in, since reading offline serves pages out of it.
        Files.copy(new File(AppHost.CONTENT, "archives/xs201401.ep").toPath(), new File(folder, "xs201401.ep").toPath());
        AppHost.actions(magazine);
        AppHost.choose("Read");
        ReadOfflineActivity reader = open(ReadOfflineActivity.class, shadowOf(magazine).getNextStartedActivity());
        WebView webView = reader.findViewById(R.id.read_online_web_view);
        // Offline pages load under the epaper scheme rather than over HTTP.
        assertEquals("epaper://index.html", shadowOf(webView).getLastLoadedUrl());

        WebViewClient client = shadowOf(webView).getWebViewClient();
        // Requests are answered from the archive with a MIME type by extension; a fragment such as
        // #!page/1 or a query such as ?v=1 does not change which entry is read.
        WebResourceResponse page = client.shouldInterceptRequest(webView, request("epaper://index.html#!page/1"));
        assertEquals("text/html", page.getMimeType());
        assertTrue(new String(page.getData().readAllBytes(), "UTF-8").contains("cover.png"));
        assertEquals("image/png", client.shouldInterceptRequest(webView, request("epaper://cover.png?v=1")).getMimeType());
        // An entry the archive lacks gives null, which leaves the request to the WebView.
        assertNull(client.shouldInterceptRequest(webView, request("epaper://missing.html")));

        // When the page finishes, the reader runs its script by loading a javascript: URL.
        client.onPageFinished(webView, "epaper://index.html");
        assertEquals("javascript:document.body.setAttribute('data-reader','ready');",
                shadowOf(webView).getLastLoadedUrl());
    }

    /**
     * A minimal GET request for shouldInterceptRequest, with only a URL and no headers.
     */
    private static WebResourceRequest request(final String url) {
        return new WebResourceRequest() {
            @Override public Uri getUrl() { return Uri.parse(url); }
            @Override public boolean isForMainFrame() { return false; }
            @Override public boolean isRedirect() { return false; }
            @Override public boolean hasGesture() { return false; }
            @Override public String getMethod() { return "GET"; }
            @Override public Map<String, String> getRequestHeaders() { return Collections.emptyMap(); }
        };
    }

    @Test
    public void previewEndsAtItsLastPageAndBuyingStartsThePurchase() throws Exception {
        MagazineActivity magazine = AppHost.openMagazine(1);
        AppHost.actions(magazine);
        AppHost.choose("Preview");
        // The preview is started for a result, and its request code is reused below to hand back
        // the outcome.
        ShadowActivity.IntentForResult started = shadowOf(magazine).getNextStartedActivityForResult();
        PreviewActivity preview = open(PreviewActivity.class, started.intent);
        WebView webView = preview.findViewById(R.id.read_online_web_view);
        String issue = "http://127.0.0.1:8642/issues/xs201402/index.html";
        assertEquals(issue, shadowOf(webView).getLastLoadedUrl());
        WebViewClient client = shadowOf(webView).getWebViewClient();

        // Cleared so the check below sees only dialogs from this preview.
        ShadowAlertDialog.reset();
        client.onPageFinished(webView, issue + "#!page/3");
        // This await is satisfied at once, so the absence check follows the same await step as the
        // page-4 case.
        AppHost.await(() -> true);
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        // Page 4 lies past the preview: the offer dialog appears and a script sends the page back
        // to page 3.
        client.onPageFinished(webView, issue + "#!page/4");
        AlertDialog offer = AppHost.await(ShadowAlertDialog::getLatestAlertDialog);
        assertEquals("window.location.hash='#!page/3';", shadowOf(webView).getLastEvaluatedJavascript());

        // Accepting the offer finishes the preview with RESULT_OK, which the magazine screen then
        // takes as a request to buy.
        AppHost.press(offer, AlertDialog.BUTTON_POSITIVE);
        assertTrue(preview.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(preview).getResultCode());
        ShadowAlertDialog.reset();
        magazine.onActivityResult(started.requestCode, Activity.RESULT_OK, null);
        // both providers are connected, so the purchase asks which one
        assertEquals(java.util.Arrays.asList("Google Play", "Print subscription"),
                new java.util.ArrayList<>(new java.util.TreeSet<>(AppHost.latestItems())));
    }
}
