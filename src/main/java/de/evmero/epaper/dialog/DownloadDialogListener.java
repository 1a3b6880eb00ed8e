/*
 * Callback the host activity implements to start downloading the current issue.
 */
package de.evmero.epaper.dialog;

public interface DownloadDialogListener {
	void onDownload();
}
