package de.evmero.epaper.cache.crypto;

/**
 * Passwords need a '.' separated input that is used to deliver the actual
 * decryption passwords.
 * 
 */
public final class PasswordSeed {

	/**
	 * Read once when a PasswordGenerator is built; later changes do not affect it.
	 */
	String prefix;

	String suffix;

	/**
	 * The default <tt>PasswordSeed</tt> constructor.
	 * 
	 * @param prefix
	 * @param suffix
	 */
	public PasswordSeed(final String prefix, final String suffix) {
		this.prefix = prefix;
		this.suffix = suffix;
	}

}
