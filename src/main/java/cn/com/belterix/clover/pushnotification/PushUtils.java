/*
 * Chooses the push platform and manages registration with it. registPush picks Huawei when the
 * device brand is "huawei", ignoring case, and MiPush otherwise, and stores the choice in the
 * static CUR_PUSH_TYPE. getRegId and setLocalNotificationType then read that choice, so until
 * registPush runs they assume MI. The registration id cached by the receivers' listener in
 * PUSH_REG_ID takes precedence over asking the platform. getDeviceToken joins the brand, school
 * type, role suffix and registration id into one string.
 */
package cn.com.belterix.clover.pushnotification;

import android.app.ActivityManager;
import android.content.Context;
import android.util.Log;

import cn.com.belterix.clover.AppContext;
import cn.com.belterix.clover.enums.AppType;
import cn.com.belterix.clover.enums.CustomVersion;
import cn.com.belterix.clover.manager.utils.Constants;
import cn.com.belterix.clover.model.NativeSetting;
import cn.com.belterix.clover.utils.NativeUtils;
import cn.com.belterix.util.StringUtils;

import com.huawei.android.pushagent.api.PushManager;
import com.xiaomi.mipush.sdk.MiPushClient;

import java.util.List;

public class PushUtils {

    /**
     * These values also serve as the PushMessageDTO push type set by the two receivers.
     */
    public static final int MI = 1;
    public static final int HUAWEI = 2;
    public static int CUR_PUSH_TYPE = MI;

    public static String HUAWEI_TOKEN;
    /**
     * An empty string means no registration has been reported yet; the listener fills it in on
     * success.
     */
    public static String PUSH_REG_ID = "";

    public static String getRegId() {
        AppContext context = AppContext.getInstance();

        // A cached id wins; only an empty one leads to asking the current platform.
        if (!StringUtils.isEmpty(PUSH_REG_ID)) {
            return PUSH_REG_ID;
        }
        String regId;
        if (CUR_PUSH_TYPE == MI) {
            regId = MiPushClient.getRegId(context);
        } else if (CUR_PUSH_TYPE == HUAWEI) {
            // For Huawei the IMEI serves as the id, which matches what HuaweiPushReceiver reports.
            regId = DeviceUtils.getIMEI(context);
        } else {//其他推送平台
            regId = "";
        }
        return regId;
    }


    /**
     * 通知形式设置
     */
    public static void setLocalNotificationType() {
        AppContext context = AppContext.getInstance();
        NativeSetting nativeSettings = NativeUtils.getInstance(context).getNativeSettings();

        // Bit flags: 1 is sound and 2 is vibration, so both settings give 3; missing settings give
        // 0.
        int type = 0;
        if (nativeSettings != null && nativeSettings.getIsSoundRemind()) {
            type |= 1;
        }
        if (nativeSettings != null && nativeSettings.isVibrationRemind()) {
            type |= 2;
        }
        Log.d("testuser", "type:" + type);

        if (CUR_PUSH_TYPE == MI) {
            MiPushClient.setLocalNotificationType(context, type);
        } else if (CUR_PUSH_TYPE == HUAWEI) {
            //TODO 华为通知形式设置
        }
    }

    /**
     * 注册推送
     */
    public static void registPush() {
        String brand = DeviceUtils.getBrand();
        // Any brand other than Huawei, whatever its case, falls back to MiPush.
        if (brand.toLowerCase().equals("huawei")) {
            CUR_PUSH_TYPE = HUAWEI;
        } else {
            CUR_PUSH_TYPE = MI;
        }
        AppContext context = AppContext.getInstance();
        if (CUR_PUSH_TYPE == MI) {
            // Registration happens only in the main process, the one named after the package, so
            // the app's other processes never register.
            if (shouldMiPushInit()) {
                // getMiBean is called twice and both calls read the same static settings.
                MiPushClient.registerPush(context, PushConstants.getMiBean().getMi_app_id(), PushConstants.getMiBean().getMi_app_key());
            }
        } else if (CUR_PUSH_TYPE == HUAWEI) {
            PushManager.requestToken(context);
        }

    }

    /**
     * 解除推送绑定
     */
    public static void unregistPush(int pushType) {

        AppContext context = AppContext.getInstance();
        if (pushType == MI) {
            MiPushClient.unregisterPush(context);
        } else if (pushType == HUAWEI) {
            PushManager.deregisterToken(context, HUAWEI_TOKEN);
        }

    }

    private static boolean shouldMiPushInit() {
        AppContext context = AppContext.getInstance();
        ActivityManager am = ((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE));
        List<ActivityManager.RunningAppProcessInfo> processInfos = am.getRunningAppProcesses();
        String mainProcessName = context.getPackageName();
        int myPid = android.os.Process.myPid();
        // A null process list returns false, which skips MiPush registration.
        if (processInfos != null) {
            for (ActivityManager.RunningAppProcessInfo info : processInfos) {
                if (info.pid == myPid && mainProcessName.equals(info.processName)) {
                    return true;
                }
            }
        }

        return false;
    }

    public static String getDeviceToken() {
        String brand = DeviceUtils.getBrand();
        if (brand.toLowerCase().equals("huawei")) {
            brand = "huawei";
        } else {
            brand = "xiaomi";
        }
        String schooltype = "";
        if (Constants.SCHOOL_TYPE == CustomVersion.NORMAL) {
            schooltype = "normal";
        } else if (Constants.SCHOOL_TYPE == CustomVersion.MMJY) {
            schooltype = "mmjy";
        } else {
            // Every other version uses its own getValue() text.
            schooltype = Constants.SCHOOL_TYPE.getValue();
        }
        String otherstring = "";
        if (Constants.DEVICE_APP_ROLE == AppType.NORM) {
            otherstring = "";
        } else {
            otherstring = ".parent";
        }
        // For example, a Xiaomi device on NORMAL with a non-NORM role and registration id "abc"
        // gives "xiaomi_normal.parent_abc".
        return brand + "_" + schooltype + otherstring + "_" + getRegId();
    }
}
