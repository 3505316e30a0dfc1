package cn.com.belterix.clover.pushnotification;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import cn.com.belterix.clover.manager.utils.Constants;

/**
 * Shared sink for both push SDKs. Pass-through and arrival messages are ignored here.
 */
class PushReceiverListener {
    void onRegistSuccess(String regId) {
        PushUtils.PUSH_REG_ID = regId;
        Log.d("testuser", regId);
    }

    void onReceivePassThroughMsg(PushMessageDTO message) {

    }

    void onReceiveMsg(PushMessageDTO message) {

    }

    /**
     * FLAG_ACTIVITY_NEW_TASK is required to start an activity from a receiver context. The merged
     * extras map travels under EXTRA_STREAM.
     */
    void onClickMsg(Context context, PushMessageDTO message) {
        Intent intent = new Intent(context, Constants.getMainClazz());
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
        intent.putExtra(Intent.EXTRA_STREAM, message.getIntentExtra());
        context.startActivity(intent);

    }
}
