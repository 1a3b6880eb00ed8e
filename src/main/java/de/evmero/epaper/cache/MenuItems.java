package de.evmero.epaper.cache;

import android.view.MenuItem;

public final class MenuItems {

	public MenuItem nextItem;

	public MenuItem prevItem;

	public MenuItem shareItem;

	public MenuItem refreshItem;

	public MenuItem readItem;

	public MenuItem copyItem;

	public MenuItem searchItem;

	public MenuItem deleteItem;
	
	public boolean actionBarEnabled;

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
