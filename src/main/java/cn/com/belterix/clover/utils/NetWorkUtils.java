/*
 * Answers two questions about the device's connection using Android system services: whether any
 * network is usable, and whether it is fast enough. Wi-Fi is checked first, then the mobile
 * network, and a network counts when its state is connected or still connecting. The two system
 * managers are fetched once from the first Context passed in and kept in static fields for all
 * later calls.
 */
package cn.com.belterix.clover.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

/**
 * 网络管理工具类
 */
public class NetWorkUtils {

	/**
	 * Cached on first use, so contexts passed in later calls are not used to fetch it again.
	 */
	private static ConnectivityManager cm;
	private static TelephonyManager tm;

	public static boolean hasNet(Context context){
		// Short-circuits, so the mobile network is checked only when Wi-Fi does not count.
		return wifi(context) || net(context);
	}
	
	private static boolean wifi(Context context) {
		NetworkInfo info = getConnectivityManager(context).getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		if(info != null){
			return getState(info.getState());
		}
		return false;
	}

	/**
	 * Returns false when the device reports no mobile network info at all.
	 */
	private static boolean net(Context context) {
		return getConnectivityManager(context).getNetworkInfo(ConnectivityManager.TYPE_MOBILE) == null 
				? false
				: getState(getConnectivityManager(context).getNetworkInfo(ConnectivityManager.TYPE_MOBILE).getState());
	}
	
	private static ConnectivityManager getConnectivityManager(Context context){
		if(cm == null)
			cm = (ConnectivityManager) context .getSystemService(Context.CONNECTIVITY_SERVICE);
		return cm;
	}
	
	private static TelephonyManager getTelephonyManager(Context context){
		if(tm == null)
			tm = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
		return tm;
	}
	
	/**
	 * Wi-Fi always counts as good. On mobile, the 3G types UMTS, HSDPA, HSUPA, HSPA, HSPA+ and EVDO
	 * and LTE count as good. EDGE, GPRS and every other type count as not good.
	 */
	public static boolean isNetWell(Context context){
		boolean isstrong = false;
		// Wi-Fi that is still connecting already counts here, because wifi goes through getState.
		if(wifi(context)){
			isstrong = true;
		}else{
			// Reached when Wi-Fi is neither connected nor connecting; the type is read from the
			// telephony service without checking whether mobile data is connected.
			switch(getTelephonyManager(context).getNetworkType()) {  
		         case TelephonyManager.NETWORK_TYPE_UMTS:  
		             isstrong = true;  
		             break;  
		         case TelephonyManager.NETWORK_TYPE_HSDPA:  
		             isstrong = true;  
		             break;  
		         case TelephonyManager.NETWORK_TYPE_HSUPA:  
		             isstrong = true;  
		             break;  
		         case TelephonyManager.NETWORK_TYPE_HSPA:  
		         case TelephonyManager.NETWORK_TYPE_HSPAP:  
		         case TelephonyManager.NETWORK_TYPE_EVDO_0:  
		         case TelephonyManager.NETWORK_TYPE_EVDO_A:  
		         case TelephonyManager.NETWORK_TYPE_EVDO_B:  
		         case TelephonyManager.NETWORK_TYPE_LTE:  
		             isstrong = true;  
		             break;  
		         case TelephonyManager.NETWORK_TYPE_EDGE:  
		             isstrong = false;  
		             break;  
		         case TelephonyManager.NETWORK_TYPE_GPRS:  
		             isstrong = false;  
		             break;  
	             default:  
	                 // 未知  
	                 isstrong = false;  
	                 break;  
	        }
		}
		return isstrong;
	}

	// true is connected, false not connected
	private static boolean getState(NetworkInfo.State state) {
		// CONNECTED and CONNECTING give true, while DISCONNECTED, DISCONNECTING, SUSPENDED and any
		// other state give false.
		if (state == NetworkInfo.State.CONNECTED) {
			return true;
		} else if (state == NetworkInfo.State.CONNECTING) {
			return true;
		} else if (state == NetworkInfo.State.DISCONNECTED) {
			return false;
		} else if (state == NetworkInfo.State.DISCONNECTING) {
			return false;
		} else if (state == NetworkInfo.State.SUSPENDED) {
			return false;
		}
		return false;
	}
}
