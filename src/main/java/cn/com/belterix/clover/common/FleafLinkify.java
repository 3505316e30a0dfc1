package cn.com.belterix.clover.common;

import android.util.Patterns;

import java.util.Locale;

/**
 * Link rules of the app's texts.
 */
public class FleafLinkify {

    private FleafLinkify() {
    }

    /**
     * Whether url is an ordinary web address: http, https or rtsp with a host, or a bare
     * "www." address.
     */
    public static boolean isNormalUrl(String url) {
        if (url == null)
            return false;
        String trimmed = url.trim();
        String lower = trimmed.toLowerCase(Locale.ROOT);
        if (!(lower.startsWith("http://") || lower.startsWith("https://") || lower.startsWith("rtsp://")
                || lower.startsWith("www."))) {
            return false;
        }
        return Patterns.WEB_URL.matcher(trimmed).matches();
    }
}
