/*
 * Exception for a bean that cannot be found. It adds no state, and each constructor passes its
 * arguments straight to BeansException, so catching BeansException or FoxIocException also catches
 * it.
 */
package com.torrevio.exception;

import android.content.Context;

public class BeanNotFoundException extends BeansException{
	private static final long serialVersionUID = -6101854620648116287L;

	public BeanNotFoundException(int resId, Object[] args, Context context) {
        super(resId, args, context);
    }
	public BeanNotFoundException() {
		super();
	}
	public BeanNotFoundException(String detailMessage, Throwable throwable) {
		super(detailMessage, throwable);
	}
	public BeanNotFoundException(String detailMessage) {
		super(detailMessage);
	}
	public BeanNotFoundException(Throwable throwable) {
		super(throwable);
	}
	
}
