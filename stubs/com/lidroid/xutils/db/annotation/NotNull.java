/*
 * Stand-in for xUtils 2's @NotNull: the field's column is declared NOT NULL when its table is
 * created, so SQLite refuses rows that leave it null.
 */
package com.lidroid.xutils.db.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.FIELD)
@Retention(RetentionPolicy.RUNTIME)
public @interface NotNull {
}
