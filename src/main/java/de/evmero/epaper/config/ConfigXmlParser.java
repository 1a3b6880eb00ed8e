/*
 * Turns a config XML document into a ParsedConfig that holds the optional app settings and an
 * array of EPaper objects. parse() walks the children of "doc". It sends "epapers" entries to
 * readEPaper() and the "app" element to readApp(). Every other element is passed over by
 * skipElement(). All helpers share the single cursor in the parser field, so each one must start
 * on its element's start tag and return leaving the cursor on that element's end tag, or the
 * caller's loop loses its place. readPlatformValue() picks the Android value out of the
 * per-platform lists, falling back to the value that has no platform.
 */
package de.evmero.epaper.config;

import android.util.Log;

import de.evmero.epaper.config.exception.ConfigNotFoundException;
import de.evmero.epaper.config.exception.ConfigParseException;
import de.evmero.epaper.config.exception.StorageException;

import java.io.IOException;
import java.text.ParseException;
import java.util.Date;
import java.util.LinkedList;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Reads the config XML into a ParsedConfig. The parser must already be positioned on the "doc"
 * start tag before parse() is called.
 */
final class ConfigXmlParser {
    /**
     * Passed as the namespace to every require() and getAttributeValue() call, so tags and
     * attributes are matched by name alone.
     */
    static final String NAMESPACE = null;
    /**
     * Must be set by the caller before parse(). If it is null, parse() throws
     * ConfigParseException.
     */
    XmlPullParser parser;

    /**
     * Returns "" for an empty element such as <title/>. An element that holds a child tag instead
     * of text fails the final require() with an XmlPullParserException. On return the cursor sits
     * on the element's end tag.
     */
    private String readText(String tag) throws IOException, XmlPullParserException {
        parser.require(XmlPullParser.START_TAG, NAMESPACE, tag);
        String text = "";
        if (parser.next() == XmlPullParser.TEXT) {
            text = parser.getText();
            parser.nextTag();
        }
        parser.require(XmlPullParser.END_TAG, NAMESPACE, tag);
        return text;
    }

    // Returns the child value whose "platform" attribute matches, falling back to the child without one.
    private String readPlatformValue(String platformTag, String tag, String platform) throws IOException, XmlPullParserException {
        parser.require(XmlPullParser.START_TAG, NAMESPACE, platformTag);
        String value = null;
        String defaultValue = null;
        // Example with platform "android": <zip-urls><zip-url>a</zip-url><zip-url
        // platform="android">b</zip-url></zip-urls> gives "b", and without the android child it
        // gives "a". When several children match, the last one read wins, and children with other
        // names are skipped.
        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.getEventType() == XmlPullParser.START_TAG) {
                if (parser.getName().equals(tag)) {
                    String optPlatformName = parser.getAttributeValue(NAMESPACE, "platform");
                    String readValue = readText(tag);
                    if (optPlatformName == null) {
                        defaultValue = readValue;
                    } else if (optPlatformName.equals(platform)) {
                        value = readValue;
                    }
                } else {
                    skipElement();
                }
            }
        }
        // If there is neither a matching child nor one without a platform, only an error is logged
        // and null is returned, so callers must cope with null.
        if (value == null) {
            if (defaultValue != null) {
                value = defaultValue;
            } else {
                Log.e("ConfigXMLParser", "Could not not retrieve platform value for :" + platformTag);
            }
        }
        return value;
    }

    /**
     * Reads the kiosk, time_created and time_modified attributes of the current "app" start tag
     * into an AppConfigBuilder, marking each field as configured. AppConfigBuilder.build() then
     * decides whether the result is complete.
     */
    private AppConfigObject readApp() throws ConfigNotFoundException, IOException, XmlPullParserException, ParseException {
        AppConfigBuilder appObjectBuilder = new AppConfigBuilder();
        parser.require(XmlPullParser.START_TAG, NAMESPACE, "app");
        appObjectBuilder.setName(parser.getAttributeValue(NAMESPACE, "name"));
        // Any value other than "1", or none, means false.
        if ("1".equals(parser.getAttributeValue(NAMESPACE, "kiosk"))) {
            appObjectBuilder.appConfig.kiosk = true;
        } else {
            appObjectBuilder.appConfig.kiosk = false;
        }
        appObjectBuilder.markConfigured("kiosk");
        String createdAt = parser.getAttributeValue(NAMESPACE, "time_created");
        appObjectBuilder.appConfig.created = com.vendor.date.parser.iso.IsoDateParser.parse(createdAt);
        appObjectBuilder.markConfigured("created");
        String modifiedAt = parser.getAttributeValue(NAMESPACE, "time_modified");
        appObjectBuilder.appConfig.modified = com.vendor.date.parser.iso.IsoDateParser.parse(modifiedAt);
        appObjectBuilder.markConfigured("modified");
        // lastUpdate does not come from the XML; it records the moment this config was parsed.
        appObjectBuilder.appConfig.lastUpdate = new Date();
        appObjectBuilder.markConfigured("lastUpdate");
        // Child elements of "app" are not used; they are skipped so that the cursor ends on the
        // "app" end tag.
        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.getEventType() == XmlPullParser.START_TAG) {
                skipElement();
            }
        }
        return appObjectBuilder.build();
    }

    private EPaper readEPaper() throws StorageException, IOException, XmlPullParserException, ParseException {
        parser.require(XmlPullParser.START_TAG, NAMESPACE, "epaper");
        EPaperBuilder builder = EPaper.getEPaperBuilder();
        // ident comes from the "id" attribute and is marked even when that attribute is missing.
        // The four defaults here (updatedAt, issueBrokerIdentifier and storeProductId as null,
        // previewPages as 6) count as set, so their elements are optional. A matching element
        // later in the loop overwrites its default.
        builder.setIdent(parser.getAttributeValue(NAMESPACE, "id")).setUpdatedAt(null).setIssueBrokerIdentifier(null).setStoreProductId(null).setPreviewPages(6);
        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.getEventType() == XmlPullParser.START_TAG) {
                String name = parser.getName();
                if (name.equals("title")) {
                    builder.setTitle(readText("title"));
                } else if (name.equals("language")) {
                    builder.setLang(readText("language"));
                } else if (name.equals("subtitle")) {
                    builder.setSubTitle(readText("subtitle"));
                } else if (name.equals("teaser")) {
                    builder.setTeaser(readText("teaser"));
                } else if (name.equals("num-pages")) {
                    String pages = readText("num-pages");
                    // Integer.parseInt throws NumberFormatException for an empty or non-numeric
                    // value, which parse() passes on to its caller.
                    builder.epaper.numPages = Integer.parseInt(pages);
                    builder.markSet("numPages");
                } else if (name.equals("enable-previews-unlocked")) {
                    // Calling "1".equals(...) means a null from readPlatformValue reads as false
                    // instead of throwing.
                    if ("1".equals(readPlatformValue("enable-previews-unlocked", "enable-preview-unlocked", "android"))) {
                        builder.epaper.enablePreviewUnlocked = true;
                    } else {
                        builder.epaper.enablePreviewUnlocked = false;
                    }
                    builder.markSet("enablePreviewUnlocked");
                } else if (name.equals("zip-urls")) {
                    builder.setZipUrl(readPlatformValue("zip-urls", "zip-url", "android"));
                } else if (name.equals("cover-urls")) {
                    builder.setCoverUrl(readPlatformValue("cover-urls", "cover-url", "android"));
                } else if (name.equals("issue-urls")) {
                    builder.setIssueUrl(readPlatformValue("issue-urls", "issue-url", "android"));
                } else if (name.equals("published-at")) {
                    String date = readText("published-at");
                    builder.epaper.publishedAt = com.vendor.date.parser.iso.IsoDateParser.parse(date);
                    builder.markSet("publishedAt");
                } else if (name.equals("created-at")) {
                    String date = readText("created-at");
                    builder.epaper.createdAt = com.vendor.date.parser.iso.IsoDateParser.parse(date);
                    builder.markSet("createdAt");
                } else if (name.equals("updated-at")) {
                    String date = readText("updated-at");
                    builder.epaper.updatedAt = com.vendor.date.parser.iso.IsoDateParser.parse(date);
                    builder.markSet("updatedAt");
                } else if (name.equals("archive-sizes")) {
                    String size = readPlatformValue("archive-sizes", "archive-size", "android");
                    builder.epaper.archiveSize = Integer.parseInt(size);
                    builder.markSet("archiveSize");
                } else if (name.equals("unarchive-sizes")) {
                    String size = readPlatformValue("unarchive-sizes", "unarchive-size", "android");
                    builder.epaper.unarchiveSize = Integer.parseInt(size);
                    builder.markSet("unarchiveSize");
                } else if (name.equals("must-purchases")) {
                    if (readPlatformValue("must-purchases", "must-purchase", "android").equals("1")) {
                        builder.epaper.mustPurchase = true;
                    } else {
                        builder.epaper.mustPurchase = false;
                    }
                    builder.markSet("mustPurchase");
                } else if (name.equals("issue-broker-identifier")) {
                    builder.setIssueBrokerIdentifier(readText("issue-broker-identifier"));
                } else if (name.equals("store-product-ids")) {
                    builder.setStoreProductId(readPlatformValue("store-product-ids", "store-product-id", "android"));
                } else if (name.equals("preview-pages")) {
                    String pages = readText("preview-pages");
                    // An empty <preview-pages/> gives readText "", which is turned into 0 here. An
                    // absent element keeps the default of 6.
                    if (pages.equals("")) {
                        pages = "0";
                    }
                    builder.epaper.previewPages = Integer.parseInt(pages);
                    builder.markSet("previewPages");
                } else if (name.equals("is-hidden")) {
                    // Any non-zero number marks the issue as hideable; for example "2" gives true
                    // and "0" gives false.
                    builder.setHideable(Integer.parseInt(readText("is-hidden")) != 0);
                } else {
                    skipElement();
                }
            }
        }
        // build() throws StorageException unless all 20 tracked fields were marked. Apart from the
        // four defaults, that means each of title, language, subtitle, teaser, num-pages,
        // enable-previews-unlocked, zip-urls, cover-urls, issue-urls, published-at, created-at,
        // archive-sizes, unarchive-sizes, must-purchases and is-hidden must appear.
        return builder.build();
    }

    // Skips the current start tag together with all of its nested content.
    private void skipElement() throws IOException, XmlPullParserException {
        if (parser.getEventType() != XmlPullParser.START_TAG) {
            throw new IllegalStateException();
        }
        // Counts nesting depth until it returns to zero. For <a><b/></a>, starting on a gives
        // depth 1. The start of b makes it 2, the end of b makes it 1, and the end of a makes it
        // 0, leaving the cursor on a's end tag.
        int depth = 1;
        while (depth != 0) {
            switch (parser.next()) {
                case XmlPullParser.START_TAG:
                    depth++;
                    break;
                case XmlPullParser.END_TAG:
                    depth--;
                    break;
            }
        }
    }

    final ParsedConfig parse() throws ConfigNotFoundException, ConfigParseException, StorageException, IOException, XmlPullParserException, ParseException {
        LinkedList<EPaper> ePapers = null;
        AppConfigObject appConfig = null;
        if (this.parser == null) {
            throw new ConfigParseException("No XmlPullParser given");
        }
        this.parser.require(XmlPullParser.START_TAG, NAMESPACE, "doc");
        // Each pass looks at one direct child of "doc" until doc's own end tag ends the loop.
        while (this.parser.next() != XmlPullParser.END_TAG) {
            if (this.parser.getEventType() == XmlPullParser.START_TAG) {
                String tag = this.parser.getName();
                if (tag.equals("epapers")) {
                    // A second "epapers" element replaces the list built from the first one. An
                    // empty <epapers/> is accepted and yields a zero-length array.
                    ePapers = new LinkedList<>();
                    while (this.parser.next() != XmlPullParser.END_TAG) {
                        if (this.parser.getEventType() == XmlPullParser.START_TAG) {
                            if (this.parser.getName().equals("epaper")) {
                                ePapers.add(readEPaper());
                            } else {
                                skipElement();
                            }
                        }
                    }
                } else if (tag.equals("app")) {
                    appConfig = readApp();
                } else {
                    skipElement();
                }
            }
        }
        // Only a missing "epapers" element is an error; a missing "app" element leaves appConfig
        // null.
        if (ePapers == null) {
            throw new ConfigParseException("No epapers in config");
        }
        Log.d("ConfigXMLParser", String.format("Loaded %d ePapers", ePapers.size()));
        // The array keeps the document order of the epaper elements.
        return new ParsedConfig(appConfig, ePapers.toArray(new EPaper[ePapers.size()]));
    }
}
