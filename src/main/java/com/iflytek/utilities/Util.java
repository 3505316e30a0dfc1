package com.iflytek.utilities;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.iflytek.eclass.mvc.EClassApplication;

/**
 * Helpers of the JXT program.
 */
public class Util {

    /**
     * True while a network is connected or connecting.
     */
    public static boolean isNetOn() {
        EClassApplication app = EClassApplication.getApplication();
        if (app == null)
            return false;
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm == null)
            return false;
        NetworkInfo info = cm.getActiveNetworkInfo();
        return info != null && info.isConnectedOrConnecting();
    }
}
