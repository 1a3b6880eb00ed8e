package de.evmero.epaper.cache;

import android.view.MenuItem;

/**
 * Items are null until a caller assigns them; setItemVisible fails on a null item.
 */
public final class MenuItems {

	public MenuItem deleteItem;

	public MenuItem readOnlineItem;

	public MenuItem downloadItem;

	public MenuItem refreshItem;

	public MenuItem readOfflineItem;

	public MenuItem purchaseItem;

	public MenuItem previewItem;

	public MenuItem consumeItem;
	
	/**
	 * Also required, besides a purchase, for the consume item to show.
	 */
	public boolean consumeEnabled;

	MenuItems() {

	}

	/**
	 * Toggle menu item visibility, including action bar icons.
	 * 
	 * @param item
	 * @param isVisible
	 */
	public static void setItemVisible(final MenuItem item, final boolean isVisible) {
		item.setVisible(isVisible);
	}

}
