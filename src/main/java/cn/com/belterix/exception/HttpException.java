/*
 * Checked exception for HTTP failures. Besides the usual constructors, it can build its message
 * from an Android string resource.
 */
package cn.com.belterix.exception;

import android.content.Context;


public class HttpException extends Exception {

    private static final long serialVersionUID = -6803085150521979852L;

    public HttpException() {
        super();
    }

    public HttpException(final String detailMessage,
            final Throwable throwable) {
        super(detailMessage, throwable);
    }

    public HttpException(final String detailMessage) {
        super(detailMessage);
    }

    
    public HttpException(final int resId, final Context ct) {
        // Resolves the resource id through the given Context, so ct must be non-null.
        this(ct.getString(resId));
    }

    public HttpException(final Throwable throwable) {
        super(throwable);
    }

    @Override
    public String toString() {
        // Returns only the message, without the class-name prefix that Throwable's default adds,
        // and falls back to "HttpException" when there is no message.
        String msg = this.getLocalizedMessage();
        msg = (msg == null) ? "HttpException" : msg;
        return msg;
    }
}
