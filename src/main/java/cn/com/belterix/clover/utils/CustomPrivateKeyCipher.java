package cn.com.belterix.clover.utils;

import android.util.Base64;

import java.nio.charset.Charset;
import java.security.MessageDigest;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * Symmetric cipher over a private key string, for values that travel in URLs (the login token,
 * the params of an opened link). Scheme: AES/ECB/PKCS5Padding with the first 16 bytes of the
 * SHA-256 of the key string as AES key; the cipher text is written as URL-safe Base64 without
 * padding or line breaks, so it can stand in a path segment or a query value.
 */
public class CustomPrivateKeyCipher {

    public static final String DEFAULT_KEY = "YOUR_CIPHER_KEY";

    private static final String TRANSFORMATION = "AES/ECB/PKCS5Padding";
    private static final int BASE64_FLAGS = Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING;
    private static final Charset UTF_8 = Charset.forName("UTF-8");

    private final SecretKeySpec keySpec;

    public CustomPrivateKeyCipher() {
        this(DEFAULT_KEY);
    }

    public CustomPrivateKeyCipher(String key) {
        this.keySpec = new SecretKeySpec(deriveKey(key == null ? DEFAULT_KEY : key), "AES");
    }

    private static byte[] deriveKey(String key) {
        try {
            byte[] digest = MessageDigest.getInstance("SHA-256").digest(key.getBytes(UTF_8));
            byte[] aesKey = new byte[16];
            System.arraycopy(digest, 0, aesKey, 0, aesKey.length);
            return aesKey;
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Returns the cipher text of str, or null when str is null.
     */
    public String encrypt(String str) {
        if (str == null)
            return null;
        try {
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            cipher.init(Cipher.ENCRYPT_MODE, keySpec);
            byte[] encrypted = cipher.doFinal(str.getBytes(UTF_8));
            return Base64.encodeToString(encrypted, BASE64_FLAGS);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Returns the plain text of a value made by encrypt with the same key, or null when the value
     * is missing or was not made that way.
     */
    public String decrypt(String str) {
        if (str == null || str.length() == 0)
            return null;
        try {
            byte[] data = Base64.decode(str, BASE64_FLAGS);
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            cipher.init(Cipher.DECRYPT_MODE, keySpec);
            return new String(cipher.doFinal(data), UTF_8);
        } catch (Exception e) {
            return null;
        }
    }
}
