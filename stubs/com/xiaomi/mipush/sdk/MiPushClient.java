package com.xiaomi.mipush.sdk;

import android.content.Context;

/**
 * Stand-in for the Xiaomi push SDK's MiPushClient. There is no Xiaomi push service here:
 * registerPush only remembers the app id and key (no reg id comes back by itself), unregisterPush
 * forgets them, and setLocalNotificationType remembers the sound/vibration flags. A reg id exists
 * once a "register" command result with code 0 has been delivered to a PushMessageReceiver (see
 * there); getRegId answers it, or null before that, as the SDK does.
 */
public class MiPushClient {

    private static String sAppId;
    private static String sAppKey;
    private static String sRegId;
    private static int sNotificationType;

    private MiPushClient() {
    }

    public static synchronized void registerPush(Context context, String appId, String appKey) {
        sAppId = appId;
        sAppKey = appKey;
    }

    public static synchronized void unregisterPush(Context context) {
        sAppId = null;
        sAppKey = null;
        sRegId = null;
    }

    public static synchronized String getRegId(Context context) {
        return sRegId;
    }

    /** Bit flags: 1 sound, 2 vibration. */
    public static synchronized void setLocalNotificationType(Context context, int type) {
        sNotificationType = type;
    }

    /** Called by PushMessageReceiver when a successful "register" result arrives. */
    static synchronized void onRegistered(String regId) {
        if (sAppId != null) {
            sRegId = regId;
        }
    }
}
