/*
 * Declares a named index; name is mandatory, while uniqueness defaults to off and length to zero.
 */
package app.db.annotation;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(value = RetentionPolicy.RUNTIME)
public @interface Index {
    String name();
    boolean unique() default false;
    long length() default 0;
}
