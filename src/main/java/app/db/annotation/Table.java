/*
 * Table settings at runtime: an optional table name, an inheritance flag and extra upgrade
 * statements, empty by default.
 */
package app.db.annotation;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(value = RetentionPolicy.RUNTIME)
public @interface Table {
    String table() default "";
    boolean inheritance() default false;
    String[] upgradeStatements() default {};
}
