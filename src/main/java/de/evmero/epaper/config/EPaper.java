/*
 * Holds one e-paper issue's metadata, such as titles, page counts, URLs, dates, sizes and purchase
 * flags, and moves it between Android components as a Parcelable. Instances are filled through
 * EPaperBuilder, either by ConfigXmlParser or by the private Parcel constructor, which reads the
 * values back in the same order writeToParcel() wrote them. isDownloaded() and isDownloading() ask
 * ZipFileStatus about files under external storage, and both refuse to run on the main thread.
 */
package de.evmero.epaper.config;

import android.annotation.SuppressLint;
import android.os.Environment;
import android.os.Looper;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import de.evmero.epaper.config.exception.StorageException;
import de.evmero.epaper.download.ZipFileStatus;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Date;

public class EPaper implements Parcelable {
    /**
     * Android looks up this field to rebuild EPaper objects from a Parcel; EPaperCreator forwards
     * to the Parcel constructor below.
     */
    public static final Parcelable.Creator CREATOR = new EPaperCreator();
    public String ident;
    public String language;
    public String title;
    public String subTitle;
    public String teaser;
    public int numPages;
    public boolean enablePreviewUnlocked;
    public URL issueUrl;
    public URL coverUrl;
    public URL zipUrl;
    public Date publishedAt;
    public Date createdAt;
    public Date updatedAt;
    public int archiveSize;
    public int unarchiveSize;
    public boolean mustPurchase;
    public String issueBrokerIdentifier;
    public String storeProductId;
    public int previewPages;
    public boolean hideable;

    EPaper() {
    }

    /**
     * The package-level entry point for EPaperCreator; it only forwards to the private Parcel
     * constructor.
     */
    EPaper(Parcel in, byte unused) {
        this(in);
    }

    public static EPaperBuilder getEPaperBuilder() {
        return new EPaperBuilder();
    }

    /**
     * Resolves folderName relative to the external storage root; for example, "papers" becomes
     * <external root>/papers.
     */
    public static File getFile(String folderName) {
        return new File(Environment.getExternalStorageDirectory(), folderName);
    }

    /**
     * Compares the main looper with the current thread's looper. On the main thread it throws
     * IllegalThreadStateException, so the file checks below fail at once there.
     */
    private static void checkNotMainThread() {
        if (Looper.getMainLooper().equals(Looper.myLooper())) {
            throw new IllegalThreadStateException("Do not check if downloaded or downloading in main tread");
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    @SuppressLint({"DefaultLocale"})
    public String toString() {
        return String.format("%s: %s [%d]", this.ident, this.title, this.numPages);
    }

    /**
     * Joins title and subtitle with " - ", for example "Daily" and "Sports" give "Daily - Sports".
     * An empty subTitle leaves just the title; subTitle must not be null.
     */
    public final String getDisplayName() {
        StringBuilder sb = new StringBuilder();
        sb.append(this.title);
        if (this.subTitle.length() > 0) {
            sb.append(" - ");
            sb.append(this.subTitle);
        }
        return sb.toString();
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        // The write order here must match the read order in the private Parcel constructor
        // exactly, because a Parcel stores no field names.
        out.writeString(this.ident);
        out.writeString(this.language);
        out.writeString(this.title);
        out.writeString(this.subTitle);
        out.writeString(this.teaser);
        out.writeInt(this.numPages);
        out.writeByte((byte) (this.enablePreviewUnlocked ? 1 : 0));
        // The three URLs and publishedAt and createdAt are dereferenced without checks, so they
        // must be non-null. Only updatedAt is written as 0 when it is missing.
        out.writeString(this.issueUrl.toExternalForm());
        out.writeString(this.coverUrl.toExternalForm());
        out.writeString(this.zipUrl.toExternalForm());
        out.writeLong(this.publishedAt.getTime());
        out.writeLong(this.createdAt.getTime());
        if (this.updatedAt != null) {
            out.writeLong(this.updatedAt.getTime());
        } else {
            out.writeLong(0);
        }
        out.writeInt(this.archiveSize);
        out.writeInt(this.unarchiveSize);
        out.writeByte((byte) (this.mustPurchase ? 1 : 0));
        out.writeString(this.issueBrokerIdentifier);
        out.writeString(this.storeProductId);
        out.writeInt(this.previewPages);
        out.writeByte((byte) (this.hideable ? 1 : 0));
    }

    private EPaper(Parcel in) {
        // The builder wraps this instance, so every setter fills the object being constructed. All
        // 20 setters are called, which lets validate() pass once every read succeeds.
        EPaperBuilder builder = new EPaperBuilder(this);
        try {
            builder.setIdent(in.readString()).setLang(in.readString()).setTitle(in.readString()).setSubTitle(in.readString()).setTeaser(in.readString()).setNumPages(in.readInt()).setEnablePreviewUnlocked(in.readByte() != (byte) 0).setIssueUrl(in.readString()).setCoverUrl(in.readString()).setZipUrl(in.readString());
            long publishedTime = in.readLong();
            long createdTime = in.readLong();
            long updatedTime = in.readLong();
            // A stored time of 0 stands for a missing date
            if (publishedTime != 0) {
                builder.setPublishedAt(new Date(publishedTime));
            } else {
                builder.setPublishedAt(null);
            }
            if (createdTime != 0) {
                builder.setCreatedAt(new Date(createdTime));
            } else {
                builder.setCreatedAt(null);
            }
            if (updatedTime != 0) {
                builder.setUpdatedAt(new Date(updatedTime));
            } else {
                builder.setUpdatedAt(null);
            }
            builder.setArchiveSize(in.readInt()).setUnarchiveSize(in.readInt()).setMustPurchase(in.readByte() != (byte) 0).setIssueBrokerIdentifier(in.readString()).setStoreProductId(in.readString()).setPreviewPages(in.readInt());
            builder.setHideable(in.readByte() != (byte) 0);
            builder.validate();
        } catch (MalformedURLException e) {
            Log.e("EPaperObject", "MalformedURLException: Could not un-parcel EPaperObject: " + e, e);
        } catch (StorageException e) {
            Log.e("EPaperObject", "EPaperObjectException: Could not un-parcel EPaperObject: " + e, e);
        }
    }

    public final boolean isDownloaded(String downloadFolder) {
        // The download folder is resolved through getFile() before ZipFileStatus is asked about
        // this issue.
        checkNotMainThread();
        return new ZipFileStatus(this, getFile(downloadFolder)).hasZipFile();
    }

    public final boolean isDownloading(String downloadFolder) {
        checkNotMainThread();
        return new ZipFileStatus(this, getFile(downloadFolder)).hasUnfinishedDownload();
    }
}
