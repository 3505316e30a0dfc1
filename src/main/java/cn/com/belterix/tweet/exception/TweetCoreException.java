/*
 * Checked base of the tweet exceptions, extending Exception with the usual constructors plus one
 * that turns a string resource id into the message.
 */
package cn.com.belterix.tweet.exception;

import android.content.Context;

/**
 * 动态功能核心异常，只有特殊层次的异常才会有此异常直接派生
 * 
 */
public class TweetCoreException extends Exception {

	private static final long serialVersionUID = 4236936719523041539L;

	public TweetCoreException() {
	}

	public TweetCoreException(String detailMessage, Throwable throwable) {
		super(detailMessage, throwable);
	}

	public TweetCoreException(String detailMessage) {
		super(detailMessage);
	}

	public TweetCoreException(Throwable throwable) {
		super(throwable);
	}

	/**
	 * The message comes from context.getString, so context must not be null and resId must name an
	 * existing string resource, or the lookup throws before the exception is built.
	 */
	public TweetCoreException(int resId, Context context) {
		this(context.getString(resId));
	}

}
