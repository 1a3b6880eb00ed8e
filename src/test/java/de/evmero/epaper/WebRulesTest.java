/*
 * Checks how the e-paper WebView clients route URLs and serve issue content, all inside a
 * Robolectric activity and WebView built before each test. EPaperWebViewClient is tested for two
 * rules: links it hands to an external viewer, and a close anchor that finishes the activity. The
 * two offline clients share one zip4j archive and a header map filled by the zip helper, and one
 * routine checks both their interception paths against the same bytes. They are also checked for
 * loading their script once a page finishes, and for the MIME fallback of ReadOfflineActivity.
 */
package de.evmero.epaper;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;

import de.evmero.epaper.cache.EPaperWebViewClient;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.function.BiFunction;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import net.lingala.zip4j.core.ZipFile;
import net.lingala.zip4j.model.FileHeader;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class WebRulesTest {
    /**
     * Archive entry contents; the served streams must match these arrays byte for byte.
     */
    private static final byte[] HTML = "<html>page</html>".getBytes(StandardCharsets.UTF_8);
    private static final byte[] PNG = {(byte) 0x89, 'P', 'N', 'G'};

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private Activity activity;
    private WebView webView;

    @Before
    public void setUp() {
        // A fully set-up activity lets the shadow record started intents and the finishing state
        // the tests assert on.
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        webView = new WebView(activity);
    }

    @Test
    public void outsideUrlsOpenAViewer() {
        EPaperWebViewClient client = new EPaperWebViewClient(activity);
        // Returning true means the client handled the link itself, here by starting a VIEW intent
        // for the same URI.
        assertTrue(client.shouldOverrideUrlLoading(webView, "http://example.org/a"));
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, started.getAction());
        assertEquals(Uri.parse("http://example.org/a"), started.getData());

        // Returning false leaves these two URLs to the WebView.
        assertFalse(client.shouldOverrideUrlLoading(webView, "epaper://index.html"));
        assertFalse(client.shouldOverrideUrlLoading(webView, "https://kiosk.example/issues"));
        // The http intent was already taken off the shadow's queue, so null shows that neither URL
        // kept in the WebView started anything.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void closeAnchorFinishesTheActivity() {
        EPaperWebViewClient client = new EPaperWebViewClient(activity);
        // A page anchor other than close leaves the activity running.
        client.onPageFinished(webView, "epaper://index.html#!page/2");
        assertFalse(activity.isFinishing());
        client.onPageFinished(webView, "epaper://index.html#!close");
        assertTrue(activity.isFinishing());
    }

    /**
     * Writes two entries into a temporary archive, reopens it with zip4j and fills the caller's
     * map with its headers keyed by entry name, which is the form the offline clients take. Call
     * it at most once per test, because TemporaryFolder.newFile fails when issue.ep already
     * exists.
     */
    private ZipFile zip(HashMap<String, FileHeader> files) throws Exception {
        File file = tmp.newFile("issue.ep");
        // The try block closes the stream before zip4j opens the file, so the archive is complete
        // when its headers are read.
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(file))) {
            out.putNextEntry(new ZipEntry("index.html"));
            out.write(HTML);
            out.putNextEntry(new ZipEntry("img/a.png"));
            out.write(PNG);
        }
        ZipFile zip = new ZipFile(file);
        for (Object header : zip.getFileHeaders()) {
            files.put(((FileHeader) header).getFileName(), (FileHeader) header);
        }
        return zip;
    }

    /**
     * Stub request for the modern interception API. Only the URL varies; the other answers are
     * fixed and describe a GET request with no headers, gesture or redirect, not for the main
     * frame.
     */
    private static WebResourceRequest request(String url) {
        return new WebResourceRequest() {
            public Uri getUrl() { return Uri.parse(url); }
            public boolean isForMainFrame() { return false; }
            public boolean isRedirect() { return false; }
            public boolean hasGesture() { return false; }
            public String getMethod() { return "GET"; }
            public Map<String, String> getRequestHeaders() { return Collections.emptyMap(); }
        };
    }

    // Entries are served by path without fragment and query; other URLs are left to the WebView.
    private void checkServesArchive(BiFunction<WebView, String, WebResourceResponse> intercept) throws Exception {
        // The "?x=1" sits inside the fragment, so dropping the fragment alone leaves the entry
        // name index.html.
        WebResourceResponse html = intercept.apply(webView, "epaper://index.html#!page/3?x=1");
        assertEquals("text/html", html.getMimeType());
        try (InputStream in = html.getData()) {
            assertArrayEquals(HTML, in.readAllBytes());
        }
        // Here the query follows the path directly and has to be stripped to reach img/a.png.
        WebResourceResponse png = intercept.apply(webView, "epaper://img/a.png?v=2");
        assertEquals("image/png", png.getMimeType());
        try (InputStream in = png.getData()) {
            assertArrayEquals(PNG, in.readAllBytes());
        }
        // An epaper URL with no matching entry gets null, just like a URL from another scheme.
        assertNull(intercept.apply(webView, "epaper://missing.html"));
        assertNull(intercept.apply(webView, "http://example.org/"));
    }

    @Test
    public void offlineClientsServeArchiveEntriesAndRunTheirScript() throws Exception {
        HashMap<String, FileHeader> files = new HashMap<>();
        ZipFile zip = zip(files);
        // Both clients get the same header map and ZipFile, each with its own javascript: URL to
        // run after loading.
        ReadOfflineWebViewClient legacy = new ReadOfflineWebViewClient(null, activity, "javascript:run()", files, zip);
        ReadOfflineModernWebViewClient modern =
                new ReadOfflineModernWebViewClient(null, activity, "javascript:go()", files, zip);
        // The legacy client's (WebView, String) method matches the BiFunction directly; the modern
        // one needs the URL wrapped in a stub request.
        checkServesArchive(legacy::shouldInterceptRequest);
        checkServesArchive((view, url) -> modern.shouldInterceptRequest(view, request(url)));

        legacy.onPageFinished(webView, "epaper://index.html");
        // The shadow's last loaded URL shows that finishing a page makes the client load its
        // script URL into the view.
        assertEquals("javascript:run()", shadowOf(webView).getLastLoadedUrl());
        modern.onPageFinished(webView, "epaper://index.html");
        assertEquals("javascript:go()", shadowOf(webView).getLastLoadedUrl());
    }

    @Test
    public void unknownEntryTypeIsOctetStream() {
        // Names with an extension the lookup does not know fall back to the generic binary type.
        assertEquals("application/octet-stream", ReadOfflineActivity.mimeTypeOf("c.unknownext"));
    }
}
