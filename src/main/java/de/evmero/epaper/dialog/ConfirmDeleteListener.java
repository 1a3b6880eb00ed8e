package de.evmero.epaper.dialog;

/**
 * Implemented by the host activity to perform the delete.
 */
public interface ConfirmDeleteListener {
	void onConfirmDelete();
}
