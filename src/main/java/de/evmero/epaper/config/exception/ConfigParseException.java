/*
 * Checked exception for config parse errors; toString puts a fixed error label before the message.
 */
package de.evmero.epaper.config.exception;

public final class ConfigParseException extends Exception {
	public ConfigParseException(String detailMessage) {
		super(detailMessage);
	}

	@Override
	public final String toString() {
		return String.format("Error during config parsing: %s", getMessage());
	}
}
