/*
 * Column settings visible at runtime; empty strings and zero mean unset, and a column is nullable,
 * non-unique and not lazily loaded unless stated otherwise.
 */
package app.db.annotation;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(value = RetentionPolicy.RUNTIME)
public @interface Column {
    String defaultValue() default "";
    String name() default "";
    String type() default "";
    boolean isNullable() default true;
    boolean isUnique() default false;
    long defaultSize() default 0;
    boolean loadLazily() default false;
}
