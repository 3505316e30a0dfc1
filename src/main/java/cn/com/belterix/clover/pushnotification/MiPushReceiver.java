/*
 * Handles callbacks from the Xiaomi MiPush SDK. Each message is turned into a PushMessageDTO with
 * type 1, and the message's extra map becomes the intent extras. Pass-through messages go to the
 * listener, which posts a notification. Clicks go to the listener, which opens the app. Arrivals
 * go to the listener's empty onReceiveMsg. Successful command results are stored in per-instance
 * fields, and only onReceiveRegisterResult passes the registration id on to the listener, which
 * caches it in PushUtils.PUSH_REG_ID.
 */
package cn.com.belterix.clover.pushnotification;

import android.content.Context;
import android.text.TextUtils;

import cn.com.belterix.util.StringUtils;

import com.xiaomi.mipush.sdk.MiPushCommandMessage;
import com.xiaomi.mipush.sdk.MiPushMessage;
import com.xiaomi.mipush.sdk.PushMessageReceiver;

import java.util.HashMap;
import java.util.List;

public class MiPushReceiver extends PushMessageReceiver {
    /**
     * These six fields hold the arguments of the last successful command of each kind, or the
     * topic and alias of the last message, on this receiver instance only.
     */
    private String mRegId;
    private String mTopic;
    private String mAlias;
    private String mAccount;
    private String mStartTime;
    private String mEndTime;

    PushReceiverListener helper = new PushReceiverListener();

    @Override
    public void onReceivePassThroughMessage(Context context,
                                            MiPushMessage message) {
        // The topic takes priority; the alias is recorded only when the message has no topic.
        if (!TextUtils.isEmpty(message.getTopic())) {
            mTopic = message.getTopic();
        } else if (!TextUtils.isEmpty(message.getAlias())) {
            mAlias = message.getAlias();
        }
        PushMessageDTO messageDTO = MiPushMessage2PushMessageDTO(message);
        helper.onReceivePassThroughMsg(messageDTO);
    }

    @Override
    public void onNotificationMessageClicked(Context context,
                                             MiPushMessage message) {
        PushMessageDTO messageDTO = MiPushMessage2PushMessageDTO(message);
        helper.onClickMsg(context, messageDTO);
    }

    @Override
    public void onNotificationMessageArrived(Context context,
                                             MiPushMessage message) {
        if (!TextUtils.isEmpty(message.getTopic())) {
            mTopic = message.getTopic();
        } else if (!TextUtils.isEmpty(message.getAlias())) {
            mAlias = message.getAlias();
        }

        PushMessageDTO messageDTO = MiPushMessage2PushMessageDTO(message);
        // The listener's onReceiveMsg has an empty body, so an arriving message only updates the
        // topic or alias fields above.
        helper.onReceiveMsg(messageDTO);

    }

    @Override
    public void onCommandResult(Context context,
                                MiPushCommandMessage message) {
        String command = message.getCommand();
        List<String> arguments = message.getCommandArguments();
        // The arguments are null when the list is missing or too short, so a register command with
        // no arguments stores a null id.
        String cmdArg1 = ((arguments != null && arguments.size() > 0) ? arguments
                .get(0) : null);
        String cmdArg2 = ((arguments != null && arguments.size() > 1) ? arguments
                .get(1) : null);

        // Each branch changes its fields only when the result code is 0; a non-zero code leaves
        // the earlier values in place.
        if ("register".equals(command)) {
            if (message.getResultCode() == 0L) {
                mRegId = cmdArg1;
            }
        } else if ("set-alias".equals(command)) {
            if (message.getResultCode() == 0L) {
                mAlias = cmdArg1;
            }
        } else if ("unset-alias".equals(command)) {
            if (message.getResultCode() == 0L) {
                mAlias = cmdArg1;
            }
        } else if ("set-account".equals(command)) {
            if (message.getResultCode() == 0L) {
                mAccount = cmdArg1;
            }
        } else if ("unset-account".equals(command)) {
            if (message.getResultCode() == 0L) {
                mAccount = cmdArg1;
            }
        } else if ("subscribe-topic".equals(command)) {
            if (message.getResultCode() == 0L) {
                mTopic = cmdArg1;
            }
        } else if ("unsubscibe-topic".equals(command)) {
            if (message.getResultCode() == 0L) {
                mTopic = cmdArg1;
            }
        } else if ("accept-time".equals(command)) {
            if (message.getResultCode() == 0L) {
                // accept-time is the only command here that carries two arguments: the start time
                // and then the end time.
                mStartTime = cmdArg1;
                mEndTime = cmdArg2;
            }
        }

    }

    @Override
    public void onReceiveRegisterResult(Context context,
                                        MiPushCommandMessage message) {
        String command = message.getCommand();
        List<String> arguments = message.getCommandArguments();
        String cmdArg1 = ((arguments != null && arguments.size() > 0) ? arguments
                .get(0) : null);
        if ("register".equals(command)) {
            if (message.getResultCode() == 0L) {
                mRegId = cmdArg1;
                // This is the only point that notifies the listener of a registration; the
                // register branch in onCommandResult just keeps the id locally.
                helper.onRegistSuccess(mRegId);
            }
        }
    }

    private PushMessageDTO MiPushMessage2PushMessageDTO(MiPushMessage message){
        PushMessageDTO messageDTO = new PushMessageDTO();
        // 1 equals PushUtils.MI and marks which platform the message came from.
        messageDTO.setPushType(1);
        messageDTO.setTitle(message.getTitle());
        // Content is never set here, so the listener's pass-through text is the description,
        // falling back to a null content when the description is empty.
        messageDTO.setDescription(message.getDescription());
        // The extra map is cast to HashMap and read directly, so the SDK must supply a non-null
        // HashMap here.
        HashMap<String,String> extraMap = (HashMap<String,String>)message.getExtra();
        // The same map becomes the intent extras, so each of its keys becomes a top-level Intent
        // extra when the app is opened.
        messageDTO.setIntentExtra(extraMap);
        String sys = extraMap.get(NotificationConstants.KEY_SYS);
        if (!StringUtils.isEmpty(sys)) {
            // Same parsing as the Huawei path: "3" becomes 3, and text that is not numeric throws.
            messageDTO.setSys(Integer.parseInt(sys));//数字类型
        }
        String sysType = extraMap.get(NotificationConstants.KEY_SYS_TYPE);
        messageDTO.setSysType(sysType);
        return messageDTO;
    }
}
