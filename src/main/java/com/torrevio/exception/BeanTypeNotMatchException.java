/*
 * Runtime exception for a bean whose type does not match. Each constructor only forwards to
 * BeansException, and the resource-id form builds its message from a localized format string.
 */
package com.torrevio.exception;

import android.content.Context;

/**
 * Java Bean 定义类型不匹配异常
 */
public class BeanTypeNotMatchException extends BeansException {
	private static final long serialVersionUID = -1677885528640364840L;

	public BeanTypeNotMatchException() {
		super();
	}
	public BeanTypeNotMatchException(int resId, Object[] args, Context context) {
        super(resId, args, context);
    }
	public BeanTypeNotMatchException(String detailMessage, Throwable throwable) {
		super(detailMessage, throwable);
	}
	public BeanTypeNotMatchException(String detailMessage) {
		super(detailMessage);
	}
	public BeanTypeNotMatchException(Throwable throwable) {
		super(throwable);
	}
}
