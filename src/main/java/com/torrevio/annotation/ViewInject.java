/*
 * Runtime-retained marker for fields or methods carrying an int id, which is -1 when none is
 * given.
 */
package com.torrevio.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.METHOD, ElementType.FIELD})
public @interface ViewInject {
	public int id() default -1;
}
