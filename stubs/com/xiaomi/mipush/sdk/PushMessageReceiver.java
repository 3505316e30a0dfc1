package com.xiaomi.mipush.sdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import java.io.Serializable;

/**
 * Stand-in for the Xiaomi push SDK's PushMessageReceiver: a BroadcastReceiver that turns an Intent
 * into the callback the app overrides. How to deliver a push (e.g. from a test: broadcast the
 * Intent to the receiver registered for ACTION_RECEIVE_MESSAGE, or call onReceive directly):
 * <ul>
 * <li>action {@link #ACTION_RECEIVE_MESSAGE} ("com.xiaomi.mipush.RECEIVE_MESSAGE");</li>
 * <li>extra {@link #EXTRA_TYPE} ("mipush_type", int): {@link #TYPE_PASS_THROUGH} (1),
 * {@link #TYPE_NOTIFICATION_ARRIVED} (2), {@link #TYPE_NOTIFICATION_CLICKED} (3),
 * {@link #TYPE_COMMAND_RESULT} (4) or {@link #TYPE_REGISTER_RESULT} (5);</li>
 * <li>types 1-3: extra {@link #EXTRA_MESSAGE} ("key_message") holding a {@link MiPushMessage};</li>
 * <li>types 4-5: extra {@link #EXTRA_COMMAND} ("key_command") holding a
 * {@link MiPushCommandMessage}. A "register" result with code 0 in type 5 also gives
 * MiPushClient.getRegId its reg id (the first argument).</li>
 * </ul>
 * As the SDK does, a notification's arrival may also come by action {@link #ACTION_MESSAGE_ARRIVED}
 * ("com.xiaomi.mipush.MESSAGE_ARRIVED", type 2 whatever EXTRA_TYPE says) and a failed command by
 * {@link #ACTION_ERROR} ("com.xiaomi.mipush.ERROR", type 4 unless EXTRA_TYPE says 5), with the
 * same extras. An Intent of another action, or without its message, is ignored.
 */
public abstract class PushMessageReceiver extends BroadcastReceiver {

    public static final String ACTION_RECEIVE_MESSAGE = "com.xiaomi.mipush.RECEIVE_MESSAGE";
    public static final String ACTION_MESSAGE_ARRIVED = "com.xiaomi.mipush.MESSAGE_ARRIVED";
    public static final String ACTION_ERROR = "com.xiaomi.mipush.ERROR";
    public static final String EXTRA_TYPE = "mipush_type";
    public static final String EXTRA_MESSAGE = "key_message";
    public static final String EXTRA_COMMAND = "key_command";

    public static final int TYPE_PASS_THROUGH = 1;
    public static final int TYPE_NOTIFICATION_ARRIVED = 2;
    public static final int TYPE_NOTIFICATION_CLICKED = 3;
    public static final int TYPE_COMMAND_RESULT = 4;
    public static final int TYPE_REGISTER_RESULT = 5;

    @Override
    public final void onReceive(Context context, Intent intent) {
        if (intent == null) {
            return;
        }
        int type = intent.getIntExtra(EXTRA_TYPE, 0);
        if (ACTION_MESSAGE_ARRIVED.equals(intent.getAction())) {
            type = TYPE_NOTIFICATION_ARRIVED;
        } else if (ACTION_ERROR.equals(intent.getAction())) {
            type = type == TYPE_REGISTER_RESULT ? TYPE_REGISTER_RESULT : TYPE_COMMAND_RESULT;
        } else if (!ACTION_RECEIVE_MESSAGE.equals(intent.getAction())) {
            return;
        }
        if (type == TYPE_COMMAND_RESULT || type == TYPE_REGISTER_RESULT) {
            Serializable extra = intent.getSerializableExtra(EXTRA_COMMAND);
            if (!(extra instanceof MiPushCommandMessage)) {
                return;
            }
            MiPushCommandMessage command = (MiPushCommandMessage) extra;
            if (type == TYPE_REGISTER_RESULT) {
                if ("register".equals(command.getCommand()) && command.getResultCode() == 0L
                        && command.getCommandArguments() != null
                        && !command.getCommandArguments().isEmpty()) {
                    MiPushClient.onRegistered(command.getCommandArguments().get(0));
                }
                onReceiveRegisterResult(context, command);
            } else {
                onCommandResult(context, command);
            }
            return;
        }
        Serializable extra = intent.getSerializableExtra(EXTRA_MESSAGE);
        if (!(extra instanceof MiPushMessage)) {
            return;
        }
        MiPushMessage message = (MiPushMessage) extra;
        switch (type) {
            case TYPE_PASS_THROUGH:
                onReceivePassThroughMessage(context, message);
                break;
            case TYPE_NOTIFICATION_ARRIVED:
                onNotificationMessageArrived(context, message);
                break;
            case TYPE_NOTIFICATION_CLICKED:
                onNotificationMessageClicked(context, message);
                break;
            default:
                break;
        }
    }

    public void onReceivePassThroughMessage(Context context, MiPushMessage message) {
    }

    public void onNotificationMessageClicked(Context context, MiPushMessage message) {
    }

    public void onNotificationMessageArrived(Context context, MiPushMessage message) {
    }

    public void onCommandResult(Context context, MiPushCommandMessage message) {
    }

    public void onReceiveRegisterResult(Context context, MiPushCommandMessage message) {
    }
}
