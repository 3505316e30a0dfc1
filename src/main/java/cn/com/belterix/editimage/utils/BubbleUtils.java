package cn.com.belterix.editimage.utils;

import java.lang.reflect.Method;

/**
 * Helpers of the color picker's bubble: whether the phone runs MIUI, whose windows sit a little
 * lower (the bubble is placed 4dp lower there).
 */
public class BubbleUtils {

    private static final String KEY_MIUI_VERSION_NAME = "ro.miui.ui.version.name";
    private static Boolean miui;

    public static boolean isMIUI() {
        if (miui == null) {
            String name = systemProperty(KEY_MIUI_VERSION_NAME);
            miui = name != null && name.length() > 0;
        }
        return miui;
    }

    /** A system property (android.os.SystemProperties), or null when it cannot be read. */
    private static String systemProperty(String key) {
        try {
            Class<?> c = Class.forName("android.os.SystemProperties");
            Method get = c.getMethod("get", String.class);
            return (String) get.invoke(null, key);
        } catch (Exception e) {
            return null;
        }
    }
}
