package score.util;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

import org.slf4j.Logger;

/**
 * Decrypts the values of upload.properties that are kept encrypted with the event's upload
 * password.
 * <p>
 * Cipher text is Base64 of: salt (16 bytes), IV (12 bytes), then the AES-GCM output (cipher text
 * and 128-bit tag) of the UTF-8 plain text. The 256-bit AES key is PBKDF2WithHmacSHA256 of the
 * password with that salt, 65536 iterations.
 */
public class Security
{
    private static final Logger logger = ScoreLoggerFactory.make();

    private static final int SALT_LENGTH = 16;
    private static final int IV_LENGTH = 12;
    private static final int ITERATIONS = 65536;
    private static final int KEY_BITS = 256;
    private static final int TAG_BITS = 128;

    private Security() {}

    /**
     * @return the plain text, or "" when the cipher text is missing or malformed or the password
     *         is wrong
     */
    public static String decrypt(String cipher, String password)
    {
        if (cipher == null || password == null)
        {
            return "";
        }
        try
        {
            // trim drops whitespace around the value, such as a trailing line break. The basic
            // decoder rejects any other character that is not Base64.
            byte[] all = Base64.getDecoder().decode(cipher.trim());
            // Bytes 0-15 are the salt, 16-27 the IV, and 28 onward the cipher text plus the
            // 16-byte tag. For example, a 5-byte plain text gives 16 + 12 + 5 + 16 = 49 bytes,
            // which is 68 Base64 characters.
            byte[] salt = Arrays.copyOfRange(all, 0, SALT_LENGTH);
            byte[] iv = Arrays.copyOfRange(all, SALT_LENGTH, SALT_LENGTH + IV_LENGTH);
            byte[] key = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA256")
                    .generateSecret(new PBEKeySpec(password.toCharArray(), salt, ITERATIONS, KEY_BITS)).getEncoded();
            Cipher aes = Cipher.getInstance("AES/GCM/NoPadding");
            aes.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key, "AES"), new GCMParameterSpec(TAG_BITS, iv));
            // doFinal checks the tag. A wrong password derives a different key, so the check fails
            // and the catch below returns "".
            byte[] plain = aes.doFinal(all, SALT_LENGTH + IV_LENGTH, all.length - SALT_LENGTH - IV_LENGTH);
            return new String(plain, StandardCharsets.UTF_8);
        }
        catch (Exception e)
        {
            logger.debug("Could not decrypt: " + e.getMessage());
            return "";
        }
    }
}
