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
 * start tag before parse() is called. Event codes follow XmlPullParser: 2 is START_TAG, 3 is
 * END_TAG, 4 is TEXT.
 */
final class ConfigParser2 {
    static final String NAMESPACE = null;
    XmlPullParser parser;

    /**
     * Returns the text of a simple element and leaves the parser on its end tag. An element with
     * no text, such as <title/>, yields "" and never null.
     */
    private String readText(String tag) throws IOException, XmlPullParserException {
        parser.require(2, NAMESPACE, tag);
        String text = "";
        // Only a single text event is consumed. A child element inside the tag makes the end-tag
        // check below throw.
        if (parser.next() == 4) {
            text = parser.getText();
            parser.nextTag();
        }
        parser.require(3, NAMESPACE, tag);
        return text;
    }

    // Returns the child value whose "platform" attribute matches, falling back to the child without one.
    private String readPlatformValue(String platformTag, String tag, String platform) throws IOException, XmlPullParserException {
        parser.require(2, NAMESPACE, platformTag);
        String value = null;
        String defaultValue = null;
        // A later child with the same platform, or a later child without one, overwrites the
        // earlier value, so the last match wins.
        while (parser.next() != 3) {
            if (parser.getEventType() == 2) {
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
        // Returns null when neither a matching child nor a default exists. Callers that call
        // equals or parseInt on the result then throw NullPointerException or
        // NumberFormatException.
        if (value == null) {
            if (defaultValue != null) {
                value = defaultValue;
            } else {
                Log.e("ConfigXMLParser", "Could not not retrieve platform value for :" + platformTag);
                value = null;
            }
        }
        return value;
    }

    /**
     * Builds the app config from the attributes of <app>. All child elements are skipped.
     */
    private AppConfigObject readApp() throws ConfigNotFoundException, IOException, XmlPullParserException, ParseException {
        AppConfigBuilder appObjectBuilder = new AppConfigBuilder();
        parser.require(2, NAMESPACE, "app");
        AppConfigBuilder namedBuilder = appObjectBuilder.setName(parser.getAttributeValue(NAMESPACE, "name"));
        // Any value other than "1", or none, means false.
        if ("1".equals(parser.getAttributeValue(NAMESPACE, "kiosk"))) {
            namedBuilder.appConfig.kiosk = true;
        } else {
            namedBuilder.appConfig.kiosk = false;
        }
        namedBuilder.markConfigured("kiosk");
        String createdAt = parser.getAttributeValue(NAMESPACE, "time_created");
        namedBuilder.appConfig.created = com.vendor.date.parser.iso.IsoDateParser.parse(createdAt);
        namedBuilder.markConfigured("created");
        String modifiedAt = parser.getAttributeValue(NAMESPACE, "time_modified");
        namedBuilder.appConfig.modified = com.vendor.date.parser.iso.IsoDateParser.parse(modifiedAt);
        namedBuilder.markConfigured("modified");
        // lastUpdate records when this parse ran, not a value from the document.
        namedBuilder.appConfig.lastUpdate = new Date();
        namedBuilder.markConfigured("lastUpdate");
        while (parser.next() != 3) {
            if (parser.getEventType() == 2) {
                skipElement();
            }
        }
        return appObjectBuilder.build();
    }

    /**
     * Builds one EPaper from an <epaper> element. build() throws StorageException unless all 20
     * builder fields have been marked, so every field needs a default or a child element.
     */
    private EPaper readEPaper() throws StorageException, IOException, XmlPullParserException, ParseException {
        parser.require(2, NAMESPACE, "epaper");
        EPaperBuilder builder = EPaper.getEPaperBuilder();
        // These defaults mark updatedAt, issueBrokerIdentifier, storeProductId and previewPages as
        // set. Without them an epaper that lacks those elements would fail validation. A later
        // child element overrides the default.
        builder.setIdent(parser.getAttributeValue(NAMESPACE, "id")).setUpdatedAt((Date) null).setIssueBrokerIdentifier(null).setStoreProductId(null).setPreviewPages(6);
        while (parser.next() != 3) {
            if (parser.getEventType() == 2) {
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
                    // The value is stored directly and marked by name. Non-numeric or empty text
                    // throws NumberFormatException.
                    builder.epaper.numPages = Integer.parseInt(pages);
                    builder.markSet("numPages");
                } else if (name.equals("enable-previews-unlocked")) {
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
                    String date2 = readText("created-at");
                    builder.epaper.createdAt = com.vendor.date.parser.iso.IsoDateParser.parse(date2);
                    builder.markSet("createdAt");
                } else if (name.equals("updated-at")) {
                    String date3 = readText("updated-at");
                    builder.epaper.updatedAt = com.vendor.date.parser.iso.IsoDateParser.parse(date3);
                    builder.markSet("updatedAt");
                } else if (name.equals("archive-sizes")) {
                    String size = readPlatformValue("archive-sizes", "archive-size", "android");
                    builder.epaper.archiveSize = Integer.parseInt(size);
                    builder.markSet("archiveSize");
                } else if (name.equals("unarchive-sizes")) {
                    String size2 = readPlatformValue("unarchive-sizes", "unarchive-size", "android");
                    builder.epaper.unarchiveSize = Integer.parseInt(size2);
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
                    // An empty <preview-pages/> is treated as 0 rather than failing parseInt. For
                    // example, "" becomes 0 and "4" becomes 4.
                    String pages2 = readText("preview-pages");
                    if (pages2.equals("")) {
                        pages2 = "0";
                    }
                    builder.epaper.previewPages = Integer.parseInt(pages2);
                    builder.markSet("previewPages");
                } else if (name.equals("is-hidden")) {
                    // Any non-zero number counts as hidden. For example, "2" gives true and "0"
                    // gives false.
                    builder.setHideable(Integer.parseInt(readText("is-hidden")) != 0);
                } else {
                    skipElement();
                }
            }
        }
        return builder.build();
    }

    // Skips the current start tag together with all of its nested content.
    private void skipElement() throws IOException, XmlPullParserException {
        if (parser.getEventType() != 2) {
            throw new IllegalStateException();
        }
        int depth = 1;
        while (depth != 0) {
            switch (parser.next()) {
                case 2:
                    depth++;
                    break;
                case 3:
                    depth--;
                    break;
            }
        }
    }

    /**
     * Returns the epapers in document order. A second <epapers> block replaces the list from the
     * first, and a later <app> replaces the earlier one.
     */
    final ParsedConfig parse() throws ConfigNotFoundException, ConfigParseException, StorageException, IOException, XmlPullParserException, ParseException {
        LinkedList<EPaper> ePapers = null;
        AppConfigObject appConfig = null;
        if (this.parser == null) {
            throw new ConfigParseException("No XmlPullParser given");
        }
        this.parser.require(2, NAMESPACE, "doc");
        while (this.parser.next() != 3) {
            if (this.parser.getEventType() == 2) {
                String tag = this.parser.getName();
                if (tag.equals("epapers")) {
                    ePapers = new LinkedList<>();
                    while (this.parser.next() != 3) {
                        if (this.parser.getEventType() == 2) {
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
        if (ePapers == null) {
            throw new ConfigParseException("No epapers in config");
        }
        Log.d("ConfigXMLParser", String.format("Loaded %d ePapers", Integer.valueOf(ePapers.size())));
        return new ParsedConfig(appConfig, (EPaper[]) ePapers.toArray(new EPaper[ePapers.size()]));
    }
}
