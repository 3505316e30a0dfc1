/*
 * Subclass of TweetException that adds nothing of its own; each constructor passes its arguments
 * up, and the resource-id form gets its message through the given Context in TweetCoreException.
 */
package cn.com.belterix.tweet.exception;

import android.content.Context;

/**
 * 设置异常
 * 
 */
public class SettingException extends TweetException {

	private static final long serialVersionUID = -3787252767826209628L;

	public SettingException() {

	}

	public SettingException(int resId, Context context) {
		super(resId, context);
	}

	public SettingException(String detailMessage, Throwable throwable) {
		super(detailMessage, throwable);
	}

	public SettingException(String detailMessage) {
		super(detailMessage);
	}

	public SettingException(Throwable throwable) {
		super(throwable);
	}

}
