/*
 * Handles callbacks from the Huawei push agent and hands each one to a PushReceiverListener. When
 * a token arrives, the device IMEI is reported as the registration id. Pass-through bytes are
 * decoded as UTF-8 into the content of a PushMessageDTO with type 2. When a notification is opened
 * or one of its buttons is clicked, the shown notification is cancelled, the JSON pushMsg extra is
 * turned into intent extras plus sys and sysType, and the listener is asked to open the app.
 */
package cn.com.belterix.clover.pushnotification;

import android.app.NotificationManager;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import cn.com.belterix.util.StringUtils;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;
import com.huawei.android.pushagent.PushReceiver;
import com.huawei.android.pushagent.api.PushEventReceiver;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class HuaweiPushReceiver extends PushEventReceiver {

    /**
     * The listener has no fields, so a separate instance for each receiver works the same as a
     * shared one.
     */
    PushReceiverListener helper = new PushReceiverListener();

    @Override
    public void onToken(Context context, String token, Bundle extras) {
        String belongId = extras.getString("belongId");
        String content = "获取token和belongId成功，token = " + token + ",belongId = " + belongId;

		// Reports the IMEI instead of the token; PushUtils.getRegId also falls back to the IMEI
		// for Huawei, so the two ids agree.
		String imei = DeviceUtils.getIMEI(context);
        helper.onRegistSuccess(imei);
    }

    @Override
    public boolean onPushMsg(Context context, byte[] msg, Bundle bundle) {
        // Any exception from decoding or from the listener is printed and swallowed, so a bad
        // message is dropped without leaving this callback.
        try {
            // CP可以自己解析消息内容，然后做相应的处理
            String content = new String(msg, "UTF-8");

            PushMessageDTO messageDTO = new PushMessageDTO();
            // 2 equals PushUtils.HUAWEI and marks which platform the message came from.
            messageDTO.setPushType(2);
            messageDTO.setContent(content);
            helper.onReceivePassThroughMsg(messageDTO);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }


    @Override
    public void onEvent(Context context, PushReceiver.Event event, Bundle extras) {
        if(PushReceiver.Event.NOTIFICATION_OPENED.equals(event) || PushReceiver.Event.NOTIFICATION_CLICK_BTN.equals(event)) {
            // 0 is the default when the extra is missing, and in that case no notification is
            // cancelled.
            int notifyId = extras.getInt("pushNotifyId", 0);
            if(0 != notifyId) {
                NotificationManager manager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
                manager.cancel(notifyId);
            }
            String content = "收到通知附加消息： " + extras.getString("pushMsg");
            PushMessageDTO messageDTO = HuaweiPushMsg2PushMessageDTO(extras);
            helper.onClickMsg(context, messageDTO);
        } else if (PushReceiver.Event.PLUGINRSP.equals(event)){
            final int pluginRspType = extras.getInt("reportType", -1);
            boolean result = extras.getBoolean("isReportSuccess", false);
        }
        // The superclass still gets every event after the local handling.
        super.onEvent(context, event, extras);
    }

    /**
     * pushMsg must be a JSON array of string maps. All entries are merged into one map, and later
     * keys overwrite earlier ones. A null or malformed pushMsg yields an empty intent extra map.
     */
    private PushMessageDTO HuaweiPushMsg2PushMessageDTO(Bundle extras){
        // Title, description and content start as empty strings; only the intent extras, sys and
        // sysType are filled from the payload.
        PushMessageDTO messageDTO = new PushMessageDTO();
        messageDTO.setPushType(2);
        messageDTO.setTitle("");
        messageDTO.setDescription("");
        messageDTO.setContent("");
        String pushMsg =  extras.getString("pushMsg");
        Log.d("testuser", String.valueOf(pushMsg));
        Gson gson = new Gson();
        List<Map<String,String>> list = null;
        try {
            // If pushMsg is null, Gson returns null and the loop below does nothing; a parse
            // failure also leaves list null.
            list = gson.fromJson(pushMsg, new TypeToken<List<Map<String,String>>>(){}.getType());
        } catch (JsonParseException e) {
            e.printStackTrace();
        }
        HashMap<String,String> mapAll = new HashMap<>(5);
        // For example, [{"sys":"1"},{"sys":"3","sysType":"a"}] merges to sys=3 and sysType=a.
        for (int i = 0; list != null && i < list.size(); i++){
            if (list.get(i) != null) {
                mapAll.putAll(list.get(i));
            }
        }
        messageDTO.setIntentExtra(mapAll);
        String sys = mapAll.get(NotificationConstants.KEY_SYS);
        if (!StringUtils.isEmpty(sys)) {
            // sys must be a decimal integer string, for example "3" becomes 3; any other text
            // throws NumberFormatException, which is not caught in onEvent.
            messageDTO.setSys(Integer.parseInt(sys));//数字类型
        }
        String sysType = mapAll.get(NotificationConstants.KEY_SYS_TYPE);
        messageDTO.setSysType(sysType);
        return messageDTO;
    }
}
