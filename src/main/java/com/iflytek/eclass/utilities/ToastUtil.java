package com.iflytek.eclass.utilities;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.Toast;

/**
 * Toasts of the JXT screens.
 */
public class ToastUtil {

    /**
     * Shows an error message briefly; may be called from any thread.
     */
    public static void showErrorToast(final Context context, final String message) {
        if (context == null || TextUtils.isEmpty(message))
            return;
        Runnable show = new Runnable() {
            @Override
            public void run() {
                Toast.makeText(context.getApplicationContext(), message, Toast.LENGTH_SHORT).show();
            }
        };
        if (Looper.myLooper() == Looper.getMainLooper())
            show.run();
        else
            new Handler(Looper.getMainLooper()).post(show);
    }
}
