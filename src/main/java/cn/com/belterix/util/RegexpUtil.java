package cn.com.belterix.util;

import java.util.regex.Pattern;

/**
 * Format checks of codes typed by the user.
 */
public class RegexpUtil {

    /** A class code: 4 to 20 letters or digits, nothing else (no spaces around it). */
    private static final Pattern CLASS_CODE = Pattern.compile("^[A-Za-z0-9]{4,20}$");

    public static boolean verifyClassCode(String classCode) {
        return classCode != null && CLASS_CODE.matcher(classCode).matches();
    }
}
