package com.tencent.stat;

import android.content.Context;

import java.util.Properties;

/**
 * Stand-in for Tencent MTA's StatService (usage statistics): every call is a no-op and nothing is
 * kept or sent.
 */
public class StatService {

    private StatService() {
    }

    public static void setContext(Context context) {
    }

    public static void onResume(Context context) {
    }

    public static void onPause(Context context) {
    }

    public static void trackBeginPage(Context context, String pageName) {
    }

    public static void trackEndPage(Context context, String pageName) {
    }

    public static void trackCustomKVEvent(Context context, String eventId, Properties properties) {
    }
}
