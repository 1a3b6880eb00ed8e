package de.evmero.epaper.cache.crypto;

/**
 * Producing decryption password for files that have been downloaded to the
 * device and protected by a password, based on a seed given as a dot-separated string.
 * 
 */
public final class PasswordGenerator {

	private String seed;

	/**
	 * An empty cached value is treated as missing and regenerated.
	 */
	private String cachedPassword;

	/**
	 * The seed is the prefix and the suffix joined by a dot.
	 * 
	 * @param pwseed
	 */
	public PasswordGenerator(final PasswordSeed pwseed) {
		// A null prefix or suffix is formatted as the text "null".
		seed = String.format("%s.%s", pwseed.prefix, pwseed.suffix);
		cachedPassword = null; // Clear the password cache
	}

	/**
	 * Generate the key for decoding, based on the provided seed.
	 * 
	 * @return The generated access key
	 */
	final String getPassword() {
		if (this.cachedPassword != null && this.cachedPassword.length() > 0) {
			// Use existing password to save time
			return this.cachedPassword;
		}
		// Generate new password
		String password = this.seed;
		// Add length and the reversed seed:
		password = String.format("%s%d%s", password, password.length(),
				new StringBuilder(password).reverse().toString());
		// With seed "a.b" the previous step gives "a.b3b.a" (7 chars), so this appends 7 %
		// padModulus = 7.
		password = password + password.length() % PasswordConstants.padModulus;
		// Remove all characters matching the strip pattern:
		password = password.replaceAll(PasswordConstants.stripPattern, "");
		// Prefix the length modulo PasswordConstants.trimModulus
		password = password.length() % PasswordConstants.trimModulus + password;
		// Continuing the example: stripping leaves "ab3ba7" (6 chars), 6 % trimModulus = 0, giving
		// "0ab3ba7".
		this.cachedPassword = password;
		return this.cachedPassword;
	}

	/**
	 * To string for debugging: at the moment, the password is returned
	 */
	@Override
	public final String toString() {
		return "PasswordGenerator: " + this.getPassword();
	}

}
