/*
 * Fills an EPaper through chainable setters, each of which writes a public field and records a
 * field name in configuredFields. build() and validate() accept the object only when exactly 20
 * distinct names have been recorded. Callers may also write epaper's fields directly and then call
 * markSet() with the matching name, as ConfigXmlParser does. build() returns the held instance
 * itself, so later setter calls still change it.
 */
package de.evmero.epaper.config;

import de.evmero.epaper.config.exception.StorageException;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;

public final class EPaperBuilder {
    public EPaper epaper;
    /**
     * The names recorded so far. A set counts repeated names once, so calling a setter twice does
     * not inflate the total.
     */
    private HashSet configuredFields;

    public EPaperBuilder() {
        this.epaper = new EPaper();
        this.configuredFields = new HashSet(20);
    }

    /**
     * Wraps an existing instance instead of creating one; EPaper's Parcel constructor uses this to
     * fill itself.
     */
    public EPaperBuilder(EPaper obj) {
        this.epaper = obj;
        this.configuredFields = new HashSet(20);
    }

    public final EPaperBuilder setNumPages(int pages) {
        this.epaper.numPages = pages;
        markSet("numPages");
        return this;
    }

    public final EPaperBuilder setPublishedAt(Date publishedAt) {
        this.epaper.publishedAt = publishedAt;
        markSet("publishedAt");
        return this;
    }

    public final EPaperBuilder setEnablePreviewUnlocked(boolean enable) {
        this.epaper.enablePreviewUnlocked = enable;
        markSet("enablePreviewUnlocked");
        return this;
    }

    final void validate() throws StorageException {
        // Only the count is compared, so callers must use exactly the 20 names the setters use,
        // including "coverURl" from setCoverUrl. With 19 names the message reads "Not all fields
        // configured: 19 of 20 fields! (...)". It lists the names that were recorded, not the ones
        // missing.
        if (this.configuredFields.size() != 20) {
            String failed = "";
            Iterator it = this.configuredFields.iterator();
            while (it.hasNext()) {
                failed = failed + ((String) it.next()) + " ";
            }
            throw new StorageException(String.format("Not all fields configured: %d of %d fields! (%s)", this.configuredFields.size(), 20, failed));
        }
    }

    public final void markSet(String field) {
        this.configuredFields.add(field);
    }

    /**
     * Returns the same EPaper held in epaper, without a copy, after validate() passes.
     */
    public final EPaper build() throws StorageException {
        validate();
        return this.epaper;
    }

    public final EPaperBuilder setArchiveSize(int val) {
        this.epaper.archiveSize = val;
        markSet("archiveSize");
        return this;
    }

    public final EPaperBuilder setIdent(String str) {
        this.epaper.ident = str;
        markSet("ident");
        return this;
    }

    public final EPaperBuilder setCreatedAt(Date date) {
        this.epaper.createdAt = date;
        markSet("createdAt");
        return this;
    }

    public final EPaperBuilder setMustPurchase(boolean must) {
        this.epaper.mustPurchase = must;
        markSet("mustPurchase");
        return this;
    }

    public final EPaperBuilder setUnarchiveSize(int size) {
        this.epaper.unarchiveSize = size;
        markSet("unarchiveSize");
        return this;
    }

    public final EPaperBuilder setLang(String lang) {
        this.epaper.language = lang;
        markSet("lang");
        return this;
    }

    public final EPaperBuilder setUpdatedAt(Date date) {
        this.epaper.updatedAt = date;
        markSet("updatedAt");
        return this;
    }

    public final EPaperBuilder setHideable(boolean hide) {
        this.epaper.hideable = hide;
        markSet("hideable");
        return this;
    }

    public final EPaperBuilder setPreviewPages(int previewPages) {
        this.epaper.previewPages = previewPages;
        markSet("previewPages");
        return this;
    }

    public final EPaperBuilder setTitle(String title) {
        this.epaper.title = title;
        markSet("title");
        return this;
    }

    public final EPaperBuilder setSubTitle(String subtitle) {
        this.epaper.subTitle = subtitle;
        markSet("subTitle");
        return this;
    }

    public final EPaperBuilder setTeaser(String teaser) {
        this.epaper.teaser = teaser;
        markSet("teaser");
        return this;
    }

    /**
     * new URL throws MalformedURLException for a malformed string. The field is then neither
     * assigned nor marked, so build() fails later.
     */
    public final EPaperBuilder setIssueUrl(String url) throws MalformedURLException {
        this.epaper.issueUrl = new URL(url);
        markSet("issueUrl");
        return this;
    }

    public final EPaperBuilder setCoverUrl(String url) throws MalformedURLException {
        this.epaper.coverUrl = new URL(url);
        // Records "coverURl"; direct field writes for the cover URL must mark this same spelling.
        markSet("coverURl");
        return this;
    }

    public final EPaperBuilder setZipUrl(String url) throws MalformedURLException {
        this.epaper.zipUrl = new URL(url);
        markSet("zipUrl");
        return this;
    }

    public final EPaperBuilder setIssueBrokerIdentifier(String ident) {
        this.epaper.issueBrokerIdentifier = ident;
        markSet("issueBrokerIdentifier");
        return this;
    }

    public final EPaperBuilder setStoreProductId(String id) {
        this.epaper.storeProductId = id;
        markSet("storeProductId");
        return this;
    }
}
