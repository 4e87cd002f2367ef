/*
 * Names a fulltext field, defaulting to the abstract column that every FTS table gets.
 */
package app.db.annotation;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(value = RetentionPolicy.RUNTIME)
public @interface FulltextIndex {
    String field() default "abstract";
}
