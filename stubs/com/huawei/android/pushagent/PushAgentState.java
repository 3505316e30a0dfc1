package com.huawei.android.pushagent;

/**
 * Part of the Huawei push stand-in (no such class in the SDK): what PushManager and PushReceiver
 * remember in this process, as there is no push agent here: whether a token was requested, and
 * the token last delivered to a PushReceiver.
 */
public final class PushAgentState {

    private static boolean sTokenRequested;
    private static String sToken;

    private PushAgentState() {
    }

    public static synchronized void onTokenRequested() {
        sTokenRequested = true;
    }

    static synchronized void onToken(String token) {
        sToken = token;
    }

    public static synchronized void onTokenDeregistered(String token) {
        sTokenRequested = false;
        if (token == null || token.equals(sToken)) {
            sToken = null;
        }
    }

    public static synchronized boolean isTokenRequested() {
        return sTokenRequested;
    }

    public static synchronized String getToken() {
        return sToken;
    }
}
