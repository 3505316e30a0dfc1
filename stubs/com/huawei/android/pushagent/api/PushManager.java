package com.huawei.android.pushagent.api;

import android.content.Context;

import com.huawei.android.pushagent.PushAgentState;

/**
 * Stand-in for the Huawei push SDK's PushManager. There is no Huawei push agent here:
 * requestToken only remembers that a token was asked for (no token comes back by itself; one is
 * delivered by broadcasting to the PushReceiver), and deregisterToken forgets it.
 */
public class PushManager {

    private PushManager() {
    }

    public static void requestToken(Context context) {
        PushAgentState.onTokenRequested();
    }

    public static void deregisterToken(Context context, String token) {
        PushAgentState.onTokenDeregistered(token);
    }
}
