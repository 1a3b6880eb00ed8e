package de.evmero.epaper.cache.crypto;

import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.Security;
import java.security.spec.InvalidKeySpecException;
import java.util.Arrays;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;

import org.spongycastle.jce.provider.BouncyCastleProvider;

/**
 * A class to decrypt files that are stored locally on the device.
 * 
 */
public final class Encrypter {

	static {
		// Register the SpongyCastle provider with the highest priority
		Security.insertProviderAt(new BouncyCastleProvider(), 1);
	}

	/**
	 * Generator used to determine the password.
	 */
	private PasswordGenerator generator;

	/**
	 * Create a new decrypter using the given password generator.
	 * 
	 * @param pwgen
	 */
	public Encrypter(final PasswordGenerator pwgen) {
		// The generator's password is computed once and reused for every decryption.
		generator = pwgen;
	}

	/**
	 * Decrypt the provided bytes and return the deciphered string. The first
	 * 8 bytes are the salt.
	 * 
	 * @param data
	 * @return
	 */
	private String decryptBytes(final byte[] data) {
		// Returned unchanged on any crypto failure, so an error looks like empty plaintext.
		String str = "";
		try {
			final Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding", "SC");
			// Resolves to PBEWITHMD5AND256BITAES-CBC-OPENSSL, an OpenSSL-compatible derivation of
			// key and IV from password and salt.
			final String name = String.format("PBEWITHMD5AND%dBITAES-CBC-OPENSSL", 256);
			final SecretKeyFactory factory = SecretKeyFactory.getInstance(name, "SC");
			// Data must hold at least the 8 salt bytes; the ciphertext follows them.
			final byte[] salt = Arrays.copyOfRange(data, 0, 8);
			final PBEKeySpec _spec = new PBEKeySpec(generator.getPassword().toCharArray(), salt, 1);
			cipher.init(Cipher.DECRYPT_MODE, factory.generateSecret(_spec));
			final byte[] decrypted = cipher.doFinal(data, 8, data.length - 8);
			// The plaintext is read as UTF-8.
			str = new String(decrypted, "UTF-8");
		} catch (NoSuchPaddingException e) {
			Log.e("Encrypter", "Error while decrypting", e);
		} catch (NoSuchAlgorithmException e) {
			Log.e("Encrypter", "Error while decrypting", e);
		} catch (NoSuchProviderException e) {
			Log.e("Encrypter", "Error while decrypting", e);
		} catch (InvalidKeySpecException e) {
			Log.e("Encrypter", "Error while decrypting", e);
		} catch (InvalidKeyException e) {
			Log.e("Encrypter", "Error while decrypting", e);
		} catch (BadPaddingException e) {
			Log.e("Encrypter", "Error while decrypting", e);
		} catch (IllegalBlockSizeException e) {
			Log.e("Encrypter", "Error while decrypting", e);
		} catch (UnsupportedEncodingException e) {
			Log.e("Encrypter", "Error while decrypting", e);
		}
		return str;
	}

	/**
	 * Read all bytes from the provided stream.
	 * 
	 * @param inputStream
	 * @return Byte array with the content of the stream.
	 * @throws IOException
	 */
	private static byte[] readStream(final InputStream inputStream) throws IOException {
		ByteArrayOutputStream baos = null;
		try {
			final byte[] buffer = new byte[1024];
			baos = new ByteArrayOutputStream();
			int r = -1;
			// read returns -1 only at end of stream; short reads are appended as they come.
			while (-1 != (r = inputStream.read(buffer))) {
				baos.write(buffer, 0, r);
			}
		} finally {
			if (null != baos) {
				try {
					baos.close();
				} catch (IOException e) {
					Log.e("Encrypter", "Error while reading input stream", e);
				}
			}
			// The caller's stream is closed here and cannot be reused.
			if (null != inputStream) {
				try {
					inputStream.close();
				} catch (IOException e) {
					Log.e("Encrypter", "Could not close input stream", e);
				}
			}
		}
		// Closing a ByteArrayOutputStream has no effect, so its contents are still readable.
		return baos.toByteArray();
	}

	/**
	 * Read the encrypted stream and return the decrypted content.
	 * 
	 * @param inputStream
	 * @return Decoded string.
	 */
	public final String decryptStream(final InputStream inputStream) {
		// Null means the stream could not be read; an empty string means decryption failed.
		String decodedStream = null;
		try {
			byte[] streamContent = readStream(inputStream);
			decodedStream = decryptBytes(streamContent);
		} catch (IOException e) {
			Log.e("Encrypter", "Could not decode from input stream", e);
		}
		return decodedStream;
	}

}
