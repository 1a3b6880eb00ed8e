/*
 * Tests ConfigParser against XML built in memory: app attributes, per-paper fields, the choice
 * between platform-specific and default values, defaults for optional elements, failure on broken
 * input and Parcel round trips of parsed EPapers. Each document is fed through LoadMode.STRING by
 * setting configString directly before parse. Every document combines the APP element with one or
 * more papers from the paper builder.
 */
package de.evmero.epaper.config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.os.Parcel;

import de.evmero.epaper.config.exception.ConfigParseException;

import java.time.Instant;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ConfigParserTest {
    /**
     * kiosk="1" is read as true, and the ISO timestamps become created and modified dates.
     */
    private static final String APP = "<app name=\"de.evmero.xsmag\" kiosk=\"1\""
            + " time_created=\"2014-03-01T10:00:00Z\" time_modified=\"2014-03-02T10:00:00Z\"><menu/></app>";

    // Android child after the default in zip-urls, before it in cover-urls; issue-urls has no android child.
    private static String paper(String id, String extra) {
        return "<epaper id=\"" + id + "\"><title>XS Magazin</title><language>de</language>"
                + "<subtitle>Februar 2014</subtitle><teaser>Fasching.</teaser><num-pages>12</num-pages>"
                + "<enable-previews-unlocked><enable-preview-unlocked platform=\"android\">1</enable-preview-unlocked>"
                + "<enable-preview-unlocked>0</enable-preview-unlocked></enable-previews-unlocked>"
                + "<zip-urls><zip-url>http://h/default.ep</zip-url><zip-url platform=\"android\">http://h/a.ep</zip-url></zip-urls>"
                + "<cover-urls><cover-url platform=\"android\">http://h/a.png</cover-url><cover-url>http://h/d.png</cover-url></cover-urls>"
                + "<issue-urls><issue-url platform=\"ios\">http://h/ios.html</issue-url><issue-url>http://h/index.html</issue-url></issue-urls>"
                + "<published-at>2014-02-15T08:00:00Z</published-at><created-at>2014-02-15T07:00:00Z</created-at>"
                + "<archive-sizes><archive-size platform=\"android\">617</archive-size><archive-size>1</archive-size></archive-sizes>"
                + "<unarchive-sizes><unarchive-size>407</unarchive-size></unarchive-sizes>"
                + "<must-purchases><must-purchase platform=\"android\">1</must-purchase></must-purchases>"
                + extra + "</epaper>";
    }

    /**
     * The papers string goes inside an epapers element after APP, all wrapped in a doc root behind
     * an XML declaration.
     */
    private static ParsedConfig parse(String papers) throws Exception {
        ConfigParser parser = new ConfigParser(LoadMode.STRING);
        parser.configString = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><doc>" + APP
                + "<epapers>" + papers + "</epapers></doc>";
        return parser.parse();
    }

    private static Date at(String iso) {
        return Date.from(Instant.parse(iso));
    }

    /**
     * is-hidden of 2 still counts as hideable, and an empty preview-pages element gives 0 pages.
     */
    private static final String FULL = paper("p1", "<updated-at>2014-02-15T09:00:00Z</updated-at>"
            + "<issue-broker-identifier>XSMAG-2014-02</issue-broker-identifier>"
            + "<store-product-ids><store-product-id platform=\"android\">xs_issue_201402</store-product-id></store-product-ids>"
            + "<preview-pages/><is-hidden>2</is-hidden>");
    // No updated-at, broker id, store id or preview-pages: the defaults apply.
    private static final String MINIMAL = paper("p2", "<is-hidden>0</is-hidden>");

    @Test
    public void parsesAppAndPapers() throws Exception {
        // Papers come out in document order, so products[0] is p1 and products[1] is p2.
        ParsedConfig config = parse(FULL + MINIMAL);
        assertEquals("de.evmero.xsmag", config.config.name);
        assertTrue(config.config.kiosk);
        assertEquals(at("2014-03-01T10:00:00Z"), config.config.created);
        assertEquals(at("2014-03-02T10:00:00Z"), config.config.modified);
        assertEquals(2, config.products.length);

        EPaper p = config.products[0];
        assertEquals("p1", p.ident);
        assertEquals("de", p.language);
        assertEquals("Februar 2014", p.subTitle);
        assertEquals(12, p.numPages);
        assertTrue(p.enablePreviewUnlocked);
        assertEquals("http://h/a.ep", p.zipUrl.toString());
        assertEquals("http://h/a.png", p.coverUrl.toString());
        assertEquals("http://h/index.html", p.issueUrl.toString());
        assertEquals(at("2014-02-15T08:00:00Z"), p.publishedAt);
        assertEquals(at("2014-02-15T07:00:00Z"), p.createdAt);
        assertEquals(at("2014-02-15T09:00:00Z"), p.updatedAt);
        assertEquals(617, p.archiveSize);
        assertEquals(407, p.unarchiveSize);
        assertTrue(p.mustPurchase);
        assertEquals("XSMAG-2014-02", p.issueBrokerIdentifier);
        assertEquals("xs_issue_201402", p.storeProductId);
        assertEquals(0, p.previewPages);
        assertTrue(p.hideable);

        EPaper q = config.products[1];
        assertEquals("p2", q.ident);
        assertNull(q.updatedAt);
        assertNull(q.issueBrokerIdentifier);
        assertNull(q.storeProductId);
        // With no preview-pages element the count defaults to 6, unlike the empty element in FULL,
        // which gives 0.
        assertEquals(6, q.previewPages);
        assertFalse(q.hideable);
    }

    @Test
    public void brokenConfigsFailWithAParseError() throws Exception {
        // Three failures: a paper without is-hidden (the only thing p3 lacks next to MINIMAL), an
        // app with no epapers, and markup that is not well-formed.
        for (String doc : new String[] {"<doc>" + APP + "<epapers>" + paper("p3", "") + "</epapers></doc>",
                "<doc>" + APP + "</doc>", "<doc><epapers></doc>"}) {
            ConfigParser parser = new ConfigParser(LoadMode.STRING);
            parser.configString = doc;
            try {
                parser.parse();
                fail("expected ConfigParseException for " + doc);
            } catch (ConfigParseException expected) {
                // the config handler tells the start screen hasError
            }
        }
    }

    // URLs as text: URL.equals would resolve the host.
    private static List<Object> fields(EPaper p) {
        // Field values as a list so the comparison reports which field differs; the URLs are
        // compared as text.
        return Arrays.asList(p.ident, p.language, p.title, p.subTitle, p.teaser, p.numPages,
                p.enablePreviewUnlocked, "" + p.issueUrl, "" + p.coverUrl, "" + p.zipUrl,
                p.publishedAt, p.createdAt, p.updatedAt, p.archiveSize, p.unarchiveSize,
                p.mustPurchase, p.issueBrokerIdentifier, p.storeProductId, p.previewPages, p.hideable);
    }

    @Test
    public void parcelRoundTripKeepsAllFields() throws Exception {
        // Both the full paper and the minimal one are checked, so null dates and ids must survive
        // the round trip as well.
        for (EPaper p : parse(FULL + MINIMAL).products) {
            Parcel parcel = Parcel.obtain();
            p.writeToParcel(parcel, 0);
            // Reading starts where the write left off unless the position is reset to the start.
            parcel.setDataPosition(0);
            // The CREATOR is cast to EPaper, so its declared type does not give EPaper directly.
            EPaper r = (EPaper) EPaper.CREATOR.createFromParcel(parcel);
            parcel.recycle();
            assertEquals(fields(p), fields(r));
        }
    }
}
