package com.huawei.android.pushagent;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import java.nio.charset.Charset;

/**
 * Stand-in for the Huawei push SDK's PushReceiver: a BroadcastReceiver that turns an Intent into
 * the callback the app overrides. The Intent's extras are the Bundle passed on. How to deliver
 * (e.g. from a test: broadcast to the registered receiver, or call onReceive directly):
 * <ul>
 * <li>a token: action {@link #ACTION_TOKEN} ("com.huawei.android.push.intent.REGISTRATION"),
 * extra {@link #EXTRA_TOKEN} ("device_token", String) -&gt; onToken(context, token, extras);</li>
 * <li>a pass-through message: action {@link #ACTION_PUSH_MESSAGE}
 * ("com.huawei.android.push.intent.RECEIVE"), extra {@link #EXTRA_MESSAGE} ("msg_data", byte[]
 * or a String, sent as UTF-8) -&gt; onPushMsg(context, bytes, extras);</li>
 * <li>a notification event: action {@link #ACTION_EVENT} ("com.huawei.android.push.intent.CLICK"),
 * extra {@link #EXTRA_EVENT} ("event_type", the name of an {@link Event}, default
 * NOTIFICATION_OPENED) -&gt; onEvent(context, event, extras); for a click the app reads
 * "pushNotifyId" (int) and "pushMsg" (a JSON array of string maps) from the extras.</li>
 * </ul>
 * Other Intents are ignored.
 */
public abstract class PushReceiver extends BroadcastReceiver {

    public static final String ACTION_TOKEN = "com.huawei.android.push.intent.REGISTRATION";
    public static final String ACTION_PUSH_MESSAGE = "com.huawei.android.push.intent.RECEIVE";
    public static final String ACTION_EVENT = "com.huawei.android.push.intent.CLICK";
    public static final String EXTRA_TOKEN = "device_token";
    public static final String EXTRA_MESSAGE = "msg_data";
    public static final String EXTRA_EVENT = "event_type";

    /** What happened to a notification. */
    public enum Event {
        NOTIFICATION_OPENED,
        NOTIFICATION_CLICK_BTN,
        PLUGINRSP
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent == null || intent.getAction() == null) {
            return;
        }
        Bundle extras = intent.getExtras() != null ? intent.getExtras() : new Bundle();
        String action = intent.getAction();
        if (ACTION_TOKEN.equals(action)) {
            String token = extras.getString(EXTRA_TOKEN);
            if (token != null) {
                PushAgentState.onToken(token);
                onToken(context, token, extras);
            }
        } else if (ACTION_PUSH_MESSAGE.equals(action)) {
            Object data = extras.get(EXTRA_MESSAGE);
            byte[] msg = null;
            if (data instanceof byte[]) {
                msg = (byte[]) data;
            } else if (data instanceof String) {
                msg = ((String) data).getBytes(Charset.forName("UTF-8"));
            }
            if (msg != null) {
                onPushMsg(context, msg, extras);
            }
        } else if (ACTION_EVENT.equals(action)) {
            Event event = Event.NOTIFICATION_OPENED;
            String name = extras.getString(EXTRA_EVENT);
            if (name != null) {
                try {
                    event = Event.valueOf(name);
                } catch (IllegalArgumentException e) {
                    return;
                }
            }
            onEvent(context, event, extras);
        }
    }

    public void onToken(Context context, String token, Bundle extras) {
    }

    /** Returns whether the message was handled. */
    public boolean onPushMsg(Context context, byte[] msg, Bundle bundle) {
        return false;
    }

    public void onEvent(Context context, Event event, Bundle extras) {
    }
}
