package cn.com.belterix.util;

import android.content.Context;
import android.telephony.TelephonyManager;

/**
 * SIM card state, checked before the app offers to call or text.
 */
public class SimUtils {

    /** True when the device has a SIM card that is ready for calls and messages. */
    public static boolean isCanUseSim(Context context) {
        TelephonyManager manager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        if (manager == null) {
            return false;
        }
        return manager.getSimState() == TelephonyManager.SIM_STATE_READY;
    }
}
