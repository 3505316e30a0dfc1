/*
 * Stand-in for xUtils 2's @Column: names the column a field is stored in (the field name when
 * empty). As in xUtils, fields of storable types are columns even without it; it only renames.
 */
package com.lidroid.xutils.db.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.FIELD)
@Retention(RetentionPolicy.RUNTIME)
public @interface Column {

    String column() default "";
}
