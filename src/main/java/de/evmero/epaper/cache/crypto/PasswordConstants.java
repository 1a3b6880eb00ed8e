package de.evmero.epaper.cache.crypto;

/**
 * Configuration for the generation of the passwords.
 * 
 */
public final class PasswordConstants {

	/**
	 * Modulus applied to the length of the combined seed string before it is appended.
	 */
	static int padModulus = 14;

	/**
	 * Modulus applied to the length of the stripped password before it is prefixed.
	 */
	static int trimModulus = 3;

	/**
	 * Characters removed from the password.
	 */
	static String stripPattern = "[eins.ur]";

}
