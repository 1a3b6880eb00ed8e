package de.evmero.epaper;

import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import net.lingala.zip4j.core.ZipFile;
import net.lingala.zip4j.exception.ZipException;
import net.lingala.zip4j.model.FileHeader;

import de.evmero.epaper.cache.crypto.Encrypter;
import de.evmero.epaper.cache.crypto.PasswordGenerator;
import de.evmero.epaper.cache.crypto.PasswordSeed;
import de.evmero.epaper.config.EPaper;
import de.evmero.xsmag.R;

import java.io.File;
import java.net.URLConnection;
import java.util.HashMap;

/**
 * Shows a downloaded paper from its archive: every epaper:// request is served from the
 * archive's entries, and the reader script of its protected entry runs after each page.
 */
public class ReadOfflineActivity extends Activity {

    /**
     * The archive entry holding the encrypted reader script.
     */
    static final String PROTECTED_ENTRY = "reader.enc";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_read_online);
        final EPaper ePaper = getIntent().getParcelableExtra("ePaper");
        setTitle(ePaper.getDisplayName());
        final File archive = new File(EPaper.getFile(getString(R.string.download_folder)),
                ePaper.ident + ".ep");
        try {
            final ZipFile zipFile = new ZipFile(archive);
            final HashMap<String, FileHeader> files = new HashMap<String, FileHeader>();
            for (Object header : zipFile.getFileHeaders()) {
                files.put(((FileHeader) header).getFileName(), (FileHeader) header);
            }
            final Encrypter encrypter = new Encrypter(
                    new PasswordGenerator(new PasswordSeed(getPackageName(), ePaper.ident)));
            final String script = encrypter.decryptStream(zipFile.getInputStream(files.get(PROTECTED_ENTRY)));
            final String url = "javascript:" + script;

            final WebViewClient client;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                client = new ReadOfflineModernWebViewClient(this, this, url, files, zipFile);
            } else {
                client = new ReadOfflineWebViewClient(this, this, url, files, zipFile);
            }
            final WebView webView = (WebView) findViewById(R.id.read_online_web_view);
            webView.getSettings().setJavaScriptEnabled(true);
            webView.setWebViewClient(client);
            webView.loadUrl("epaper://index.html");
        } catch (ZipException e) {
            Log.e("ReadOfflineActivity", "Could not open " + archive, e);
            Toast.makeText(this, R.string.read_offline_error, Toast.LENGTH_LONG).show();
            finish();
        }
    }

    /**
     * The MIME type for an entry name.
     */
    static String mimeTypeOf(final String name) {
        final String type = URLConnection.guessContentTypeFromName(name);
        return type != null ? type : "application/octet-stream";
    }
}
