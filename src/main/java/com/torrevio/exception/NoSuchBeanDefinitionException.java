/*
 * Runtime exception for a missing bean definition. It extends FoxIocException directly rather than
 * BeansException, so a handler that catches only BeansException does not see it; every constructor
 * just forwards.
 */
package com.torrevio.exception;

import android.content.Context;

public class NoSuchBeanDefinitionException extends FoxIocException {
	private static final long serialVersionUID = 8564074136243602574L;

	public NoSuchBeanDefinitionException() {
		super();
	}
	public NoSuchBeanDefinitionException(int resId, Object[] args, Context context) {
        super(resId, args, context);
    }
	public NoSuchBeanDefinitionException(String detailMessage, Throwable throwable) {
		super(detailMessage, throwable);
	}
	public NoSuchBeanDefinitionException(String detailMessage) {
		super(detailMessage);
	}
	public NoSuchBeanDefinitionException(Throwable throwable) {
		super(throwable);
	}

}
