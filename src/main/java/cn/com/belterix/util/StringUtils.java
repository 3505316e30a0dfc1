package cn.com.belterix.util;

import com.tools.BaseStringUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Array;
import java.net.URLEncoder;
import java.util.Collection;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The app's string helpers. The commons-lang3 helpers (isBlank, isNotBlank, isNotEmpty, join...)
 * come through BaseStringUtils; this class adds the checks and formats the screens and the
 * network layer use.
 */
public class StringUtils extends BaseStringUtils {

    /** Chinese mobile numbers: 11 digits starting with 1, an optional +86 or 86 prefix allowed. */
    private static final Pattern PHONE = Pattern.compile("^(\\+?86)?1[3-9]\\d{9}$");

    private static final Pattern EMAIL = Pattern.compile(
            "^[A-Za-z0-9._%+-]+@[A-Za-z0-9-]+(\\.[A-Za-z0-9-]+)*\\.[A-Za-z]{2,}$");

    private static final Pattern URL = Pattern.compile(
            "^(https?|ftp)://[\\w.-]+(:\\d+)?([/?#][^\\s]*)?$", Pattern.CASE_INSENSITIVE);

    private static final Pattern FLOAT = Pattern.compile("^[-+]?(\\d+(\\.\\d*)?|\\.\\d+)$");

    private static final Pattern LETTER = Pattern.compile("[A-Za-z]");

    /** Opening and closing paragraph tags, with or without attributes. */
    private static final Pattern P_TAG = Pattern.compile("</?p(\\s[^>]*)?>", Pattern.CASE_INSENSITIVE);

    private static final Pattern IMG_TAG = Pattern.compile("<img[^>]*>", Pattern.CASE_INSENSITIVE);
    private static final Pattern IMG_SRC = Pattern.compile("src\\s*=\\s*['\"]([^'\"]+)['\"]",
            Pattern.CASE_INSENSITIVE);
    private static final Pattern IMG_ALT = Pattern.compile("(?:alt|title)\\s*=\\s*['\"]([^'\"]*)['\"]",
            Pattern.CASE_INSENSITIVE);
    /** A face picture of the backend, e.g. ".../face/em_12.gif". */
    private static final Pattern FACE_SRC = Pattern.compile("face/([^/]+?)\\.gif", Pattern.CASE_INSENSITIVE);

    /**
     * Empty for null, an empty char sequence, an empty collection, map or array. Any other object
     * (an enum constant, a bean) counts as present. Strings resolve to the CharSequence overload
     * inherited from commons-lang3, which answers the same for them.
     */
    public static boolean isEmpty(Object obj) {
        if (obj == null) {
            return true;
        }
        if (obj instanceof CharSequence) {
            return ((CharSequence) obj).length() == 0;
        }
        if (obj instanceof Collection) {
            return ((Collection<?>) obj).isEmpty();
        }
        if (obj instanceof Map) {
            return ((Map<?, ?>) obj).isEmpty();
        }
        if (obj.getClass().isArray()) {
            return Array.getLength(obj) == 0;
        }
        return false;
    }

    /**
     * True only for a JSON object or array, which is what every caller goes on to parse. Null,
     * blank text, an HTML error page or a bare JSON value are not JSON here.
     */
    public static boolean isJson(String str) {
        if (str == null) {
            return false;
        }
        String s = str.trim();
        if (s.length() < 2) {
            return false;
        }
        try {
            if (s.charAt(0) == '{' && s.charAt(s.length() - 1) == '}') {
                new JSONObject(s);
                return true;
            }
            if (s.charAt(0) == '[' && s.charAt(s.length() - 1) == ']') {
                new JSONArray(s);
                return true;
            }
        } catch (JSONException e) {
            return false;
        }
        return false;
    }

    /** A random id of 32 lower-case hex digits (a UUID without its dashes). */
    public static String getUUID() {
        return UUID.randomUUID().toString().replace("-", "");
    }

    /**
     * Player time: "mm:ss", or "h:mm:ss" from one hour on. Negative values show as "00:00".
     */
    public static String secondsToString(int seconds) {
        if (seconds < 0) {
            seconds = 0;
        }
        int h = seconds / 3600;
        int m = (seconds % 3600) / 60;
        int s = seconds % 60;
        if (h > 0) {
            return String.format("%d:%02d:%02d", h, m, s);
        }
        return String.format("%02d:%02d", m, s);
    }

    /** Input that holds something besides white space. */
    public static boolean isValidInput(String input) {
        return input != null && input.trim().length() > 0;
    }

    /** Joins the string forms of the parts; null parts are skipped. */
    public static String concat(Object... parts) {
        StringBuilder builder = new StringBuilder();
        if (parts != null) {
            for (Object part : parts) {
                if (part != null) {
                    builder.append(part);
                }
            }
        }
        return builder.toString();
    }

    /** URL-encodes the text as UTF-8; null stays null. */
    public static String encodeURL(String str) {
        if (str == null) {
            return null;
        }
        try {
            return URLEncoder.encode(str, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            // UTF-8 is always supported.
            throw new IllegalStateException(e);
        }
    }

    /**
     * A school id is valid when it is set and is not one of the "no school" markers the app and
     * the server use ("-1", "0", "null").
     */
    public static boolean verfySchoolId(String schoolId) {
        if (schoolId == null) {
            return false;
        }
        String id = schoolId.trim();
        return id.length() > 0 && !"-1".equals(id) && !"0".equals(id) && !"null".equalsIgnoreCase(id);
    }

    /**
     * Option letter of a zero-based index: 0 gives "A", 25 gives "Z", 26 gives "AA". A negative
     * index gives an empty string.
     */
    public static String Number2Alphabet(int number) {
        if (number < 0) {
            return "";
        }
        StringBuilder builder = new StringBuilder();
        int n = number;
        do {
            builder.insert(0, (char) ('A' + n % 26));
            n = n / 26 - 1;
        } while (n >= 0);
        return builder.toString();
    }

    public static boolean isPhone(String phone) {
        return phone != null && PHONE.matcher(phone.trim()).matches();
    }

    /**
     * True when the text holds at least one Latin letter, so English and mixed Chinese-English
     * input both count (the search screens then match against pinyin).
     */
    public static boolean isEnglish(String str) {
        return str != null && LETTER.matcher(str).find();
    }

    public static boolean isEmail(String email) {
        return email != null && EMAIL.matcher(email).matches();
    }

    /** Removes paragraph tags, so HTML answers render without the paragraph spacing. */
    public static String replacePTag(String html) {
        if (html == null) {
            return null;
        }
        return P_TAG.matcher(html).replaceAll("");
    }

    /** The number in the text, or 0 when the text is empty or not a whole number. */
    public static long parseLong(String str) {
        if (str == null) {
            return 0L;
        }
        try {
            return Long.parseLong(str.trim());
        } catch (NumberFormatException e) {
            return 0L;
        }
    }

    /** An http, https or ftp address. */
    public static boolean isUrl(String str) {
        return str != null && URL.matcher(str.trim()).matches();
    }

    /** The text cut to length characters with "..." appended when it was longer. */
    public static String cutString(String str, int length) {
        if (str == null || length < 0 || str.length() <= length) {
            return str;
        }
        return str.substring(0, length) + "...";
    }

    /**
     * Replaces the picture tags of a text before it is shared as plain text: a tag's alt or title
     * text when it has one, "[em:N:]" for a backend face picture (".../face/N.gif"), nothing for
     * any other picture.
     */
    public static String replaceFaceImage(String text) {
        if (text == null) {
            return null;
        }
        Matcher tag = IMG_TAG.matcher(text);
        StringBuffer out = new StringBuffer();
        while (tag.find()) {
            String img = tag.group();
            String replacement = "";
            Matcher alt = IMG_ALT.matcher(img);
            Matcher src = IMG_SRC.matcher(img);
            if (alt.find() && alt.group(1).length() > 0) {
                replacement = alt.group(1);
            } else if (src.find()) {
                Matcher face = FACE_SRC.matcher(src.group(1));
                if (face.find()) {
                    replacement = "[em:" + face.group(1) + ":]";
                }
            }
            tag.appendReplacement(out, Matcher.quoteReplacement(replacement));
        }
        tag.appendTail(out);
        return out.toString();
    }

    /** A decimal number such as "90", "-3.5" or ".5". */
    public static boolean isFloat(String str) {
        return str != null && FLOAT.matcher(str.trim()).matches();
    }
}
