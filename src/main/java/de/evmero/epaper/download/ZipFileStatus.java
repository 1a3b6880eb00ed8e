/*
 * Checks an issue's archive state in a downloads folder by file name: the ident plus .ep marks a
 * finished archive, and the ident plus .epd marks a partial download, which
 * deleteUnfinishedDownload can remove.
 */
package de.evmero.epaper.download;

import android.os.Bundle;
import android.util.Log;

import de.evmero.epaper.config.EPaper;

import java.io.File;

public final class ZipFileStatus {

	public EPaper epaper;
	public File directory;
	public DownloadListener listener;
	public Bundle bundle;
	
	public ZipFileStatus(EPaper epaper, File downloadsFolder) {
		this.epaper = epaper;
		this.directory = downloadsFolder;
	}
	
	public final boolean hasUnfinishedDownload() {
		return new File(directory, epaper.ident + ".epd").exists();
	}
	
	public final boolean hasZipFile() {
        return new File(directory, epaper.ident + ".ep").exists();
	}
	
	/**
	 * Returns true whenever a partial file existed, whatever File.delete reports; false means no
	 * partial file was found.
	 */
	public final boolean deleteUnfinishedDownload() {
		boolean found = false;
		if (this.hasUnfinishedDownload()) {
	        File partialDownload = new File(directory, epaper.ident + ".epd");
	        if (partialDownload.exists()) {
	            found = true;
	            partialDownload.delete();
	            Log.d("ZipFileFetcher", "delete unfinished download file: " + epaper.ident + ".epd");
	        }
		}
        return found;
	}
}
