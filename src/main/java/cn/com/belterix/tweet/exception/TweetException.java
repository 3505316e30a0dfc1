/*
 * Checked tweet exception under TweetCoreException and the parent of SettingException; its
 * constructors only delegate upward, so a resource-id message is resolved through the Context as
 * in TweetCoreException.
 */
package cn.com.belterix.tweet.exception;

import android.content.Context;

/**
 * 动态（微博）专用异常
 * 
 */
public class TweetException extends TweetCoreException {
	private static final long serialVersionUID = -2301912079903745647L;

	public TweetException(){
		
	}
	
	public TweetException(int resId, Context context) {
		super(resId, context);
	}

	public TweetException(String detailMessage,Throwable throwable) {
		super(detailMessage, throwable);
	}

	public TweetException(String detailMessage){
		super(detailMessage);
	}

	public TweetException(Throwable throwable) {
		super(throwable);
	}
}
