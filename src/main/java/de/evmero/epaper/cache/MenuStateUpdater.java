package de.evmero.epaper.cache;

import android.os.Build;

/**
 * To avoid a "ViewRootImpl$CalledFromWrongThreadException: Only the original
 * thread that created a view hierarchy can touch its views." the whole update
 * process is handed over to the correct thread for interacting with views, the
 * UI thread.
 */
final class MenuStateUpdater implements Runnable {

	final boolean isDownloading;

	final boolean isDownloaded;

	final MenuUpdateTask task;

	MenuStateUpdater(final MenuUpdateTask onTask, final boolean onDownloading,
			final boolean onDownloaded) {
		task = onTask;
		isDownloading = onDownloading;
		isDownloaded = onDownloaded;
	}

	/**
	 * Update the visibility of the menu items from the download and purchase state.
	 */
	@Override
	public void run() {
		// Refresh is hidden in every state.
		MenuItems.setItemVisible(task.items.refreshItem, false);

		// Without a purchase requirement or a billing connector, purchase state is ignored.
		if (!task.book.mustPurchase || null == task.bookFilter) {
			MenuItems.setItemVisible(task.items.deleteItem, !isDownloading && isDownloaded);
			// Read online stays available during a download because the offline copy is not
			// complete.
			MenuItems.setItemVisible(task.items.readOnlineItem, !isDownloaded || isDownloading);
			// Download is offered only on Honeycomb or later.
			MenuItems.setItemVisible(task.items.downloadItem,
					!isDownloading && !isDownloaded && Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB);
			MenuItems.setItemVisible(task.items.readOfflineItem, !isDownloading && isDownloaded);
		} else {
			// Same rules as above, but each item also requires the book to be purchased.
			MenuItems.setItemVisible(
					task.items.deleteItem,
					!isDownloading && isDownloaded && true == task.bookFilter.isPurchased(task.book));
			MenuItems.setItemVisible(
					task.items.readOnlineItem,
					(!isDownloaded || isDownloading) && true == task.bookFilter.isPurchased(task.book));
			MenuItems.setItemVisible(
					task.items.downloadItem,
					!isDownloading && !isDownloaded && true == task.bookFilter.isPurchased(task.book)
							&& Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB);
			MenuItems.setItemVisible(
					task.items.readOfflineItem,
					!isDownloading && isDownloaded && true == task.bookFilter.isPurchased(task.book));
		}
		// Purchase and preview show only while the book is not yet purchased, and never without a
		// connector.
		if (task.book.mustPurchase) {
			MenuItems.setItemVisible(
					task.items.purchaseItem,
					null != task.bookFilter ? !task.bookFilter.isPurchased(task.book) : false);
			MenuItems.setItemVisible(task.items.previewItem,
					null != task.bookFilter ? !task.bookFilter.isPurchased(task.book) : false);
		} else {
			MenuItems.setItemVisible(task.items.purchaseItem, false);
			MenuItems.setItemVisible(task.items.previewItem, false);
		}
		// Consume needs a purchase requirement, consumeEnabled, a connector and a completed
		// purchase.
		MenuItems.setItemVisible(
				task.items.consumeItem,
				task.book.mustPurchase
						&& task.items.consumeEnabled
						&& null != task.bookFilter
						&& task.bookFilter.isPurchased(task.book));
	}

}
