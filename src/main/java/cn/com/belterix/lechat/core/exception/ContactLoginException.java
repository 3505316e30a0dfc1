package cn.com.belterix.lechat.core.exception;

import android.content.Context;

/**
 * Sign-in refused or failed; the message says why (the server's message, or one of the app's
 * texts).
 */
public class ContactLoginException extends Exception {

    public ContactLoginException(String message) {
        super(message);
    }

    public ContactLoginException(Context context, int resId) {
        super(context.getString(resId));
    }
}
