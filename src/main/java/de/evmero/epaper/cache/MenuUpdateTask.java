package de.evmero.epaper.cache;

import android.view.View;

import de.evmero.epaper.billing.BillingConnector;
import de.evmero.epaper.config.EPaper;

/**
 * Take the book, the book ID and a list of view menu items, and update its
 * visibility to simulate a generic menu.
 */
public final class MenuUpdateTask implements Runnable {

	/**
	 * Download state is read on the thread that runs this; views are changed only through
	 * view.post.
	 */
	final MenuItems items;

	final EPaper book;

	final String downloadFolder;

	final View view;

	final BillingConnector bookFilter;

	public MenuUpdateTask(final MenuItems onItems, final EPaper onBook, final String onDownloadFolder,
			final View onView, final BillingConnector onBookFilter) {
		items = onItems;
		book = onBook;
		downloadFolder = onDownloadFolder;
		view = onView;
		bookFilter = onBookFilter;
	}

	/**
	 * Invoke the updater, and pass the result.
	 */
	@Override
	public void run() {
		final boolean isDownloading = book.isDownloading(downloadFolder);
		final boolean isDownloaded = book.isDownloaded(downloadFolder);
		// Posting to the view's queue runs MenuStateUpdater on the UI thread.
		view.post(new MenuStateUpdater(this, isDownloading, isDownloaded));
	}

}
