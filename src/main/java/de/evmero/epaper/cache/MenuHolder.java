package de.evmero.epaper.cache;

import android.view.Menu;
import android.view.View;

/**
 * Holder for option menu and also visibility property.
 */
public final class MenuHolder {
	
	public Menu menu;

	public MenuItems items;

	/**
	 * Starts hidden until a caller changes it.
	 */
	public int visibility = View.GONE;

	public MenuHolder(final Menu onMenu) {
		menu = onMenu;
		items = new MenuItems();
	}

}
