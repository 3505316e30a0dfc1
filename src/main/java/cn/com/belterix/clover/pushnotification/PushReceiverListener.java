package cn.com.belterix.clover.pushnotification;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import cn.com.belterix.clover.AppContext;
import cn.com.belterix.clover.manager.utils.Constants;
import cn.com.belterix.clover.utils.NotificationUtils;
import cn.com.belterix.util.StringUtils;

import java.util.Map;

/**
 * Shared sink for both push SDKs. A pass-through message is posted as a notification whose tap
 * opens the app as a tapped push does; arrival messages are shown by the push service itself.
 */
class PushReceiverListener {
    void onRegistSuccess(String regId) {
        PushUtils.PUSH_REG_ID = regId;
        Log.d("testuser", regId);
    }

    void onReceivePassThroughMsg(PushMessageDTO message) {
        Context context = AppContext.getInstance();
        String text = StringUtils.isEmpty(message.getDescription()) ? message.getContent() : message.getDescription();
        NotificationUtils.showMsgState(message.getSysType() == null ? Integer.MAX_VALUE : message.getSysType().hashCode(),
                text, message.getTitle(), buildIntent(context, message), context);
    }

    void onReceiveMsg(PushMessageDTO message) {

    }

    /**
     * FLAG_ACTIVITY_NEW_TASK is required to start an activity from a receiver context.
     */
    void onClickMsg(Context context, PushMessageDTO message) {
        context.startActivity(buildIntent(context, message));
    }

    /**
     * Main with the push's extras at the top level, where Main reads key_view_type and the rest.
     */
    private Intent buildIntent(Context context, PushMessageDTO message) {
        Intent intent = new Intent(context, Constants.getMainClazz());
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
        if (message.getIntentExtra() != null) {
            for (Map.Entry<String, String> extra : message.getIntentExtra().entrySet()) {
                intent.putExtra(extra.getKey(), extra.getValue());
            }
        }
        return intent;
    }
}
