/*
 * Class-level annotation, kept at runtime so reflection can read it, carrying a constraint name
 * and a columns string.
 */
package com.lidroid.xutils.db.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.TYPE)
@Retention(RetentionPolicy.RUNTIME) //注意：注解的保留位置   Retention――>三种取值，RetentionPolicy.SOURCE源码、CLASS类编译时一般默认，RUNTIME运行时
public @interface Constraint {

    String name();

    String columns();
}
