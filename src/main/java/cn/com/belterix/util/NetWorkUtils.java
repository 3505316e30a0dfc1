package cn.com.belterix.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

public class NetWorkUtils {

	/**
	 * Both managers are cached from the first context passed in and reused for every later call.
	 */
	private static ConnectivityManager connectivityManager;
	private static TelephonyManager telephonyManager;

	/**
	 * @methodsName: hasNet
	 * @description: 判断有无网络
	 * @param context
	 * @return true/false
	 */
	public static boolean hasNet(Context context) {
		// Wi-Fi is checked first; mobile data is queried only when Wi-Fi is not up.
		return wifi(context) || net(context);
	}

	/**
	 * @methodsName: wifi
	 * @description: 判断WiFi网络
	 * @param context
	 * @return true/false
	 */
	private static boolean wifi(Context context) {
		NetworkInfo wifi_networkInfo = getConnectivityManager(context)
				.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		return wifi_networkInfo != null ? getState(wifi_networkInfo.getState())
				: false;
	}

	/**
	 * @methodsName: net
	 * @description: 判断移动网络
	 * @param context
	 * @return true/false
	 */
	private static boolean net(Context context) {
		// The mobile NetworkInfo is fetched twice; the null check guards devices without a mobile
		// radio.
		return getConnectivityManager(context).getNetworkInfo(
				ConnectivityManager.TYPE_MOBILE) != null ? getState(getConnectivityManager(
				context).getNetworkInfo(ConnectivityManager.TYPE_MOBILE)
				.getState()) : false;
	}

	private static ConnectivityManager getConnectivityManager(Context context) {
		if (connectivityManager == null) {
			connectivityManager = (ConnectivityManager) context
					.getSystemService(Context.CONNECTIVITY_SERVICE);
		}
		return connectivityManager;
	}

	private static TelephonyManager getTelephonyManager(Context context) {
		if (telephonyManager == null) {
			telephonyManager = (TelephonyManager) context
					.getSystemService(Context.TELEPHONY_SERVICE);
		}
		return telephonyManager;
	}

	/**
	 * @methodsName: isNetWell
	 * @description: 判断网络是否良好
	 * @param context
	 * @return true/false
	 */
	public static boolean isNetWell(Context context) {
		// Wi-Fi counts as good whenever it is connected or connecting; otherwise only the listed
		// 3G, EVDO, HSPA+ and LTE types count, and 2G or any other type counts as poor.
		boolean isNetWell = wifi(context);
		if (!isNetWell) {
			// This reads the radio network type only, without checking that mobile data is
			// actually connected.
			switch (getTelephonyManager(context).getNetworkType()) {
			case TelephonyManager.NETWORK_TYPE_GPRS: // 2G
				isNetWell = false;
				break;
			case TelephonyManager.NETWORK_TYPE_EDGE: // 2G
				isNetWell = false;
				break;
			case TelephonyManager.NETWORK_TYPE_UMTS: // 3G
				isNetWell = true;
				break;
			// 3G
			case TelephonyManager.NETWORK_TYPE_HSDPA: // 3G
				isNetWell = true;
				break;
			case TelephonyManager.NETWORK_TYPE_HSUPA: // 3G
				isNetWell = true;
				break;
			case TelephonyManager.NETWORK_TYPE_HSPA: // 3G
			case TelephonyManager.NETWORK_TYPE_HSPAP: // 3G
			case TelephonyManager.NETWORK_TYPE_EVDO_0: // 3G
			case TelephonyManager.NETWORK_TYPE_EVDO_A: // 3G
			case TelephonyManager.NETWORK_TYPE_EVDO_B: // 3G
			case TelephonyManager.NETWORK_TYPE_LTE: // 4G
				isNetWell = true;
				break;
			default:
				isNetWell = false;
				break;
			}
		}
		return isNetWell;
	}

	/**
	 * @method: 判断当前网络状态
	 * @param state
	 * @return true/false
	 */
	private static boolean getState(NetworkInfo.State state) {
		// CONNECTING is treated as available, so a link still being set up already reports true.
		if (state == NetworkInfo.State.CONNECTED
				|| state == NetworkInfo.State.CONNECTING) {
			return true;
		} else if (state == NetworkInfo.State.DISCONNECTED) { // 没有连接
			return false;
		} else if (state == NetworkInfo.State.DISCONNECTING) { // 正在断开连接中
			return false;
		} else if (state == NetworkInfo.State.SUSPENDED) { // 网络状态待定中
			return false;
		}
		return false;
	}

}
