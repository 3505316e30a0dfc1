package cn.com.belterix.util;

import android.icu.text.Transliterator;

import java.util.Locale;

/**
 * Pinyin of Chinese names, for sorting and searching contacts. Han characters are read through
 * the platform's ICU transliterator ("Han-Latin", then stripped of tone marks). Where the platform
 * has no ICU transliterator (before Android 7.0) Han characters cannot be converted and are left
 * out, so such names sort under "#" like other names without letters.
 */
public class PinYinUtils {

    private static final String TRANSFORM = "Han-Latin; Latin-ASCII; Lower";

    private static Transliterator transliterator;
    private static boolean unavailable;

    private static synchronized String hanToPinyin(char c) {
        if (unavailable) {
            return null;
        }
        try {
            if (transliterator == null) {
                transliterator = Transliterator.getInstance(TRANSFORM);
            }
            String latin = transliterator.transliterate(String.valueOf(c)).trim();
            // A character ICU has no reading for comes back unchanged.
            if (latin.length() == 0 || latin.charAt(0) == c) {
                return null;
            }
            return latin.replaceAll("[^a-z]", "");
        } catch (Throwable e) {
            // NoClassDefFoundError on platforms without android.icu, or a missing rule set.
            unavailable = true;
            return null;
        }
    }

    private static boolean isHan(char c) {
        return Character.UnicodeBlock.of(c) == Character.UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS
                || Character.UnicodeBlock.of(c) == Character.UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS_EXTENSION_A
                || Character.UnicodeBlock.of(c) == Character.UnicodeBlock.CJK_COMPATIBILITY_IDEOGRAPHS;
    }

    /**
     * Full pinyin without tones or spaces, in lower case: "张三" gives "zhangsan". Latin letters
     * are lower-cased, digits kept, anything else (spaces, punctuation, symbols) left out.
     */
    public static String getPingYin(String str) {
        if (str == null) {
            return "";
        }
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < str.length(); i++) {
            char c = str.charAt(i);
            if (isHan(c)) {
                String pinyin = hanToPinyin(c);
                if (pinyin != null) {
                    builder.append(pinyin);
                }
            } else if (isAsciiLetterOrDigit(c)) {
                builder.append(Character.toLowerCase(c));
            }
        }
        return builder.toString();
    }

    /**
     * The first letter of each character's pinyin, in lower case: "张三" gives "zs", "Tom 李"
     * gives "toml". Characters without a letter are left out, so the result can be empty.
     */
    public static String getPinYinHeadChar(String str) {
        if (str == null) {
            return "";
        }
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < str.length(); i++) {
            char c = str.charAt(i);
            if (isHan(c)) {
                String pinyin = hanToPinyin(c);
                if (pinyin != null && pinyin.length() > 0) {
                    builder.append(pinyin.charAt(0));
                }
            } else if (isAsciiLetterOrDigit(c)) {
                builder.append(String.valueOf(c).toLowerCase(Locale.US));
            }
        }
        return builder.toString();
    }

    private static boolean isAsciiLetterOrDigit(char c) {
        return (c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z') || (c >= '0' && c <= '9');
    }
}
