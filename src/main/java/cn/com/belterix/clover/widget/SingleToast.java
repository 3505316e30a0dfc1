package cn.com.belterix.clover.widget;

import android.content.Context;
import android.widget.Toast;

/**
 * One toast for the whole app: a new message replaces the one showing instead of queueing
 * behind it.
 */
public class SingleToast {

    private static Toast toast;

    private SingleToast() {
    }

    public static void show(Context context, int resId, int duration) {
        show(context, context.getString(resId), duration);
    }

    private static void show(Context context, CharSequence text, int duration) {
        if (toast != null)
            toast.cancel();
        toast = Toast.makeText(context.getApplicationContext(), text, duration);
        toast.show();
    }
}
