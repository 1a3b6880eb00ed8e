package de.evmero.epaper.cache;

import android.os.Build;

/**
 * To avoid a "ViewRootImpl$CalledFromWrongThreadException: Only the original
 * thread that created a view hierarchy can touch its views." the whole update
 * process is handed over to the correct thread for interacting with views, the
 * UI thread.
 */
final class MenuStateUpdater implements Runnable {

	final boolean isDownloaded;

	final boolean isArchived;

	final MenuUpdateTask task;

	MenuStateUpdater(final MenuUpdateTask onTask, final boolean onDownloaded,
			final boolean onArchived) {
		task = onTask;
		isDownloaded = onDownloaded;
		isArchived = onArchived;
	}

	/**
	 * Update the visibility of the menu items from the download and purchase state.
	 */
	@Override
	public void run() {
		MenuItems.setItemVisible(task.items.refreshItem, false);

		if (!task.book.mustPurchase || null == task.bookFilter) {
			MenuItems.setItemVisible(task.items.nextItem, !isDownloaded && isArchived);
			MenuItems.setItemVisible(task.items.prevItem, !isArchived || isDownloaded);
			MenuItems.setItemVisible(task.items.shareItem,
					!isDownloaded && !isArchived && Build.VERSION.SDK_INT >= 11);
			MenuItems.setItemVisible(task.items.readItem, !isDownloaded && isArchived);
		} else {
			MenuItems.setItemVisible(
					task.items.nextItem,
					!isDownloaded && isArchived && true == task.bookFilter.isPurchased(task.book));
			MenuItems.setItemVisible(
					task.items.prevItem,
					(!isArchived || isDownloaded) && true == task.bookFilter.isPurchased(task.book));
			MenuItems.setItemVisible(
					task.items.shareItem,
					!isDownloaded && !isArchived && true == task.bookFilter.isPurchased(task.book)
							&& Build.VERSION.SDK_INT >= 11);
			MenuItems.setItemVisible(
					task.items.readItem,
					!isDownloaded && isArchived && true == task.bookFilter.isPurchased(task.book));
		}
		if (task.book.mustPurchase) {
			MenuItems.setItemVisible(
					task.items.copyItem,
					null != task.bookFilter ? !task.bookFilter.isPurchased(task.book) : false);
			MenuItems.setItemVisible(task.items.searchItem,
					null != task.bookFilter ? !task.bookFilter.isPurchased(task.book) : false);
		} else {
			MenuItems.setItemVisible(task.items.copyItem, false);
			MenuItems.setItemVisible(task.items.searchItem, false);
		}
		MenuItems.setItemVisible(
				task.items.deleteItem,
				task.book.mustPurchase
						&& task.items.actionBarEnabled
						&& null != task.bookFilter
						&& task.bookFilter.isPurchased(task.book));
	}

}
