/*
 * Stand-in for xUtils 2's @Id: marks the primary key field of an entity. An int/long (or boxed)
 * key is auto-incremented whenever the entity is saved with it unset (0/null). Without a column
 * name the field name is used.
 */
package com.lidroid.xutils.db.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.FIELD)
@Retention(RetentionPolicy.RUNTIME)
public @interface Id {

    String column() default "";
}
