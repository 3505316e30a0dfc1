package cn.com.belterix.util;

import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * MD5 digests of text, as 32 lower-case hex digits. Text is hashed as UTF-8.
 */
public class MD5 {

    private static final char[] HEX = "0123456789abcdef".toCharArray();

    /** The digest of the text; the digest of the empty text for null. */
    public static String encode(String text) {
        byte[] input = (text == null ? "" : text).getBytes(Charset.forName("UTF-8"));
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(input);
            char[] out = new char[digest.length * 2];
            for (int i = 0; i < digest.length; i++) {
                out[i * 2] = HEX[(digest[i] >> 4) & 0x0f];
                out[i * 2 + 1] = HEX[digest[i] & 0x0f];
            }
            return new String(out);
        } catch (NoSuchAlgorithmException e) {
            // Every Java platform provides MD5.
            throw new IllegalStateException(e);
        }
    }

    /** Same digest as {@link #encode(String)}, the name the auth helpers use. */
    public static String getMD5Str(String text) {
        return encode(text);
    }
}
