/*
 * Tests that Encrypter decrypts data encrypted with the password PasswordGenerator derives from an
 * app name and issue ident, and that another ident's password does not give the text back. The
 * test's encrypt helper builds the archive's layout itself, an 8-byte salt then AES-CBC
 * ciphertext. It uses the "SC" provider, which is available only after an Encrypter has been
 * constructed.
 */
package de.evmero.epaper.cache.crypto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

// Robolectric only for android.util.Log, which a failed decryption calls.
@RunWith(RobolectricTestRunner.class)
public class EncrypterTest {
    /**
     * The non-ASCII characters check that the decrypted bytes are decoded as UTF-8.
     */
    private static final String TEXT = "reader.start({page: 1}); // Grüße";

    /**
     * The password seed combines the app name with one issue ident; the ident is what the two
     * tests vary.
     */
    private static PasswordGenerator generator(String ident) {
        return new PasswordGenerator(new PasswordSeed("de.evmero.xsmag", ident));
    }

    // salt + ciphertext, as the archive stores it
    private static byte[] encrypt(String password, String text) throws Exception {
        // A new random salt on each call, so the same text never encrypts to the same bytes twice.
        byte[] salt = new byte[8];
        new SecureRandom().nextBytes(salt);
        SecretKeyFactory factory = SecretKeyFactory.getInstance("PBEWITHMD5AND256BITAES-CBC-OPENSSL", "SC");
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding", "SC");
        // PBE key derived from the password and salt with an iteration count of 1.
        cipher.init(Cipher.ENCRYPT_MODE, factory.generateSecret(new PBEKeySpec(password.toCharArray(), salt, 1)));
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(salt);
        out.write(cipher.doFinal(text.getBytes(StandardCharsets.UTF_8)));
        return out.toByteArray();
    }

    @Test
    public void decryptsWhatTheSeedsPasswordEncrypted() throws Exception {
        Encrypter encrypter = new Encrypter(generator("xs201402")); // registers "SC"
        byte[] data = encrypt(generator("xs201402").getPassword(), TEXT);
        assertEquals(TEXT, encrypter.decryptStream(new ByteArrayInputStream(data)));
    }

    @Test
    public void otherSeedDoesNotDecrypt() throws Exception {
        Encrypter encrypter = new Encrypter(generator("xs201403"));
        // Encrypted with the p201402 password but decrypted with the p201403 one, so the result
        // must differ from the text.
        byte[] data = encrypt(generator("xs201402").getPassword(), TEXT);
        assertNotEquals(TEXT, encrypter.decryptStream(new ByteArrayInputStream(data)));
    }
}
