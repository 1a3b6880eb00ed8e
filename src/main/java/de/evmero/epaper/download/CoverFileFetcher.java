/*
 * Downloads an issue's cover image into a local directory, under a file name derived from the
 * issue ident. fetchCover streams the image from the issue's cover URL in 1 KB chunks.
 * getCoverFile builds the same path without using the network, so callers can fetch first and then
 * read the file.
 */
package de.evmero.epaper.download;

import android.util.Log;

import de.evmero.epaper.config.EPaper;
import de.evmero.epaper.network.HttpFetcher;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class CoverFileFetcher  {

	private File directory;
	private EPaper epaper;
	
	public CoverFileFetcher(EPaper epaper, File directory) {
		this.epaper = epaper;
		this.directory = directory;
	}
	
	/**
	 * The name is the ident with a c_ prefix and no extension; for example, ident 123 gives c_123.
	 */
	private String coverFileName() {
		return "c_" + this.epaper.ident;
	}
	
	/**
	 * Does nothing if the file already exists; an interrupted copy deletes its file, so the cover
	 * is fetched again next time.
	 */
	public final void fetchCover() throws IOException {
		File coverFile = new File(directory, coverFileName());
		Log.d("CoverFileFetcher", String.format("Checking for cover of %s at %s", epaper, coverFile.toString()));
		if (!coverFile.exists()) {
			InputStream is = new HttpFetcher().openStream(this.epaper.coverUrl.toExternalForm());
		    OutputStream os = new BufferedOutputStream(new FileOutputStream(coverFile));
		    byte[] data = new byte[1024];
		    int count;
		    int total = 0;
		    boolean complete = false;
		    try {
		    	while ((count = is.read(data)) != -1) {
		    		total += count;
		    		os.write(data, 0, count);
		    	}
		    	complete = true;
		    } finally {
		    	is.close();
		    	os.close();
		    	if (!complete) {
		    		coverFile.delete();
		    	}
		    }
		    Log.d("CoverFileFetcher", String.format("Loaded %d bytes for %s", total, this.epaper.coverUrl.toExternalForm()));
		}
	}
	
	public final File getCoverFile() {
		return new File(this.directory, coverFileName());
	}
	
}
