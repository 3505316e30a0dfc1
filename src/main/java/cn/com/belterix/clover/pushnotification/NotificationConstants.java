/*
 * Keys read from push extra maps to get the sys and sysType values.
 */
package cn.com.belterix.clover.pushnotification;

public class NotificationConstants {
    public static final String KEY_SYS = "sys";
    public static final String KEY_INTENT_EXTRA = "intentExtra";
    public static final String KEY_SYS_TYPE = "sysType";
}
