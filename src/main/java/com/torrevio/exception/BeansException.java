/*
 * Common parent of the bean lookup exceptions. It is unchecked through FoxIocException and each
 * constructor forwards unchanged, so catching BeansException covers both BeanNotFoundException and
 * BeanTypeNotMatchException.
 */
package com.torrevio.exception;

import android.content.Context;

public class BeansException extends FoxIocException {
	private static final long serialVersionUID = -2325123597125865272L;

	public BeansException() {
		super();
	}
	public BeansException(int resId, Object[] args, Context context) {
        super(resId, args, context);
    }
	public BeansException(String detailMessage, Throwable throwable) {
		super(detailMessage, throwable);
	}
	public BeansException(String detailMessage) {
		super(detailMessage);
	}
	public BeansException(Throwable throwable) {
		super(throwable);
	}

}
