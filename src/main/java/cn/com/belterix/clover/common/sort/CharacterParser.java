package cn.com.belterix.clover.common.sort;

import android.os.Build;

/**
 * Turns Chinese text into its pinyin spelling, one syllable after another without tones or
 * spaces, so names can be ordered and grouped by letter. Characters that are no Han ideograph
 * are kept as they are.
 */
public class CharacterParser {

    private Object transliterator;

    public CharacterParser() {
    }

    /**
     * Pinyin of every Han character of chs, e.g. "张三" gives "zhangsan"; other characters are
     * copied through.
     */
    public String getSelling(String chs) {
        if (chs == null)
            return "";
        StringBuilder buffer = new StringBuilder();
        for (int i = 0; i < chs.length(); ) {
            int codePoint = chs.codePointAt(i);
            String ch = new String(Character.toChars(codePoint));
            if (isHan(codePoint)) {
                buffer.append(convert(ch));
            } else {
                buffer.append(ch);
            }
            i += Character.charCount(codePoint);
        }
        return buffer.toString();
    }

    /**
     * Pinyin of one Han character, letters only, or the character itself when no spelling is
     * known on this system.
     */
    public String convert(String ch) {
        String latin = transliterate(ch);
        if (latin == null)
            return ch;
        StringBuilder letters = new StringBuilder();
        for (int i = 0; i < latin.length(); i++) {
            char c = latin.charAt(i);
            if ((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z'))
                letters.append(Character.toLowerCase(c));
        }
        return letters.length() > 0 ? letters.toString() : ch;
    }

    private String transliterate(String ch) {
        // ICU (android.icu) is on the device from Android 7 on; its Han-Latin transform is public
        // from Android 10 and present before that.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N)
            return null;
        try {
            if (transliterator == null)
                transliterator = android.icu.text.Transliterator.getInstance("Han-Latin; Latin-ASCII");
            return ((android.icu.text.Transliterator) transliterator).transliterate(ch);
        } catch (Throwable e) {
            return null;
        }
    }

    private static boolean isHan(int codePoint) {
        return Character.UnicodeScript.of(codePoint) == Character.UnicodeScript.HAN;
    }
}
