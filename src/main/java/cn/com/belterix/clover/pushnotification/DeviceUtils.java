package cn.com.belterix.clover.pushnotification;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

/**
 * The device facts push registration needs: the maker's brand (which push service to use) and
 * the device id the Huawei service is registered under.
 */
public class DeviceUtils {

    private DeviceUtils() {
    }

    /** The maker's brand (Build.BRAND), e.g. "Huawei", "Xiaomi"; never null. */
    public static String getBrand() {
        return Build.BRAND == null ? "" : Build.BRAND;
    }

    /**
     * The phone's IMEI when the app may read it, otherwise the device's ANDROID_ID; "" when
     * neither is known.
     */
    @SuppressLint({"MissingPermission", "HardwareIds"})
    public static String getIMEI(Context context) {
        String id = null;
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            if (tm != null) {
                id = tm.getDeviceId();
            }
        } catch (SecurityException e) {
            id = null;
        } catch (RuntimeException e) {
            id = null;
        }
        if (TextUtils.isEmpty(id)) {
            id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        }
        return id == null ? "" : id;
    }
}
