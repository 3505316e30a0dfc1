/*
 * Stand-in for xUtils 2's @Table: names the SQLite table an entity class is stored in. Without a
 * name the table is named after the class (its full name with dots turned into underscores, as
 * xUtils does).
 */
package com.lidroid.xutils.db.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.TYPE)
@Retention(RetentionPolicy.RUNTIME)
public @interface Table {

    String name() default "";
}
