package cn.com.belterix.util;

import android.util.Log;

/**
 * Logcat output tagged with the calling class, method and line, e.g.
 * "LoginView.onClick(L:120)". Debug and verbose lines are written only while debug is on (see
 * {@link #setDebug(boolean)}); errors are always written.
 */
public class LogUtils {

    private static volatile boolean debug = true;

    public static void setDebug(boolean isDebug) {
        debug = isDebug;
    }

    public static boolean isDebug() {
        return debug;
    }

    public static void d(String msg) {
        if (debug) {
            Log.d(callerTag(), String.valueOf(msg));
        }
    }

    public static void v(String msg) {
        if (debug) {
            Log.v(callerTag(), String.valueOf(msg));
        }
    }

    public static void e(String msg) {
        Log.e(callerTag(), String.valueOf(msg));
    }

    public static void e(String msg, Throwable tr) {
        Log.e(callerTag(), String.valueOf(msg), tr);
    }

    /** Class, method and line of the first stack frame outside this class. */
    private static String callerTag() {
        StackTraceElement[] trace = new Throwable().getStackTrace();
        for (StackTraceElement element : trace) {
            if (!LogUtils.class.getName().equals(element.getClassName())) {
                String className = element.getClassName();
                className = className.substring(className.lastIndexOf('.') + 1);
                return className + "." + element.getMethodName() + "(L:" + element.getLineNumber() + ")";
            }
        }
        return "LogUtils";
    }
}
