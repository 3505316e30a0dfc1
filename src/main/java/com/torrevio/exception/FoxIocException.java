/*
 * Unchecked root of the framework's exceptions, with the usual message and cause constructors plus
 * one that builds the message from a string resource.
 */
package com.torrevio.exception;

import android.content.Context;

/**
 * FoxIoC 框架异常
 */
public class FoxIocException extends RuntimeException {
	private static final long serialVersionUID = -4293605818517963758L;

	/**
	 * Formats context.getString(resId) with args. The context must be non-null, because it is used
	 * before the exception exists.
	 */
	public FoxIocException(int resId, Object[] args, Context context) {
		super(String.format(context.getString(resId), args));
	}
	public FoxIocException() {
		super();
	}
	public FoxIocException(String detailMessage, Throwable throwable) {
		super(detailMessage, throwable);
	}
	public FoxIocException(String detailMessage) {
		super(detailMessage);
	}
	public FoxIocException(Throwable throwable) {
		super(throwable);
	}
}
