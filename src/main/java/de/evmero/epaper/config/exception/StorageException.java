/*
 * Checked exception that carries only a message, for storage failures.
 */
package de.evmero.epaper.config.exception;

public final class StorageException extends Exception {
	public StorageException(String detailMessage) {
		super(detailMessage);
	}
}
