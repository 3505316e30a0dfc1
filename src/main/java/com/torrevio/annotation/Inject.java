/*
 * Runtime-retained marker for fields or methods, with an optional name that defaults to an empty
 * string.
 */
package com.torrevio.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.METHOD, ElementType.FIELD})
public @interface Inject {
	String name() default "";
}
