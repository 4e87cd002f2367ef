/*
 * Turns a SQL template into a runnable string by plain text substitution. Each bound value
 * replaces its ":name" placeholder as an inlined literal, and when column expansion is enabled the
 * {SkipLazyColumns} and {AllColumns} markers become column lists taken from the entity metadata.
 * Callers chain bind calls, then getSql or list runs buildSql, which edits the stored builder in
 * place. As a result, placeholders filled by one call are no longer present in the text seen by
 * later calls.
 */
package app.db.query;

import app.db.schema.SqlUtils;

import app.db.DatabaseHelper;

import com.quadalix.SORM.core.meta.EntityMetadata;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class NamedParamQuery<T> {

    private final EntityMetadata entityMetadata;
    /**
     * Gates the {SkipLazyColumns} and {AllColumns} expansion in buildSql; placeholders are
     * substituted either way.
     */
    private final boolean expandColumns;
    /**
     * Passed to both column-list builds in buildSql.
     */
    private String tableAlias;
    private final DatabaseHelper dbHelper;
    /**
     * Values keyed by placeholder name without the colon; binding the same name again overwrites
     * the earlier value.
     */
    private Map<String, Object> params = new HashMap<String, Object>();
    /**
     * Holds the template and is rewritten in place on every buildSql run.
     */
    private StringBuilder sql;

    public NamedParamQuery(DatabaseHelper dbHelper,
                           EntityMetadata entityMetadata,
                           String querySql,
                           boolean expandColumns) {
        this.expandColumns = expandColumns;

        this.dbHelper = dbHelper;
        this.entityMetadata = entityMetadata;
        this.sql = new StringBuilder(querySql);
    }

    /**
     * Renders one bound value as SQL text. Null becomes an empty string and booleans become 1 or
     * 0. A RawSql gives its text unquoted, a nested query gives its own built SQL, and an enum
     * gives its quoted name. Anything else goes through quote.
     */
    public static String toSqlValue(Object value) {
        if (value == null) {
            return "";
        }

        if (value instanceof Boolean) {
            return (value != null && ((Boolean) value)) ? "1" : "0";
        }

        if (value instanceof RawSql) {
            RawSql raw = (RawSql) value;
            return raw.getSql() != null ? raw.getSql() : "";
        }

        if (value instanceof NamedParamQuery) {
            NamedParamQuery<?> sub = (NamedParamQuery<?>) value;
            return sub.getSql();
        }

        if (value instanceof Enum<?>) {
            return "'" + ((Enum<?>) value).name() + "'";
        }

        return quote(value);
    }

    /**
     * Returns this so binds can be chained before getSql or list.
     */
    public NamedParamQuery<T> bind(String paramName, Object paramValue) {
        params.put(paramName, paramValue);
        return this;
    }

    /**
     * Passes an empty argument array because every value is already inlined into the SQL text.
     */
    public List<T> list(boolean shouldLoadLazyColumns) {
        return dbHelper.query(entityMetadata.getEntityClass(), getSql(), true, shouldLoadLazyColumns, new String[] {});
    }

    public String getSql() {
        return buildSql();
    }

    /**
     * Strings are wrapped in single quotes with embedded quotes doubled, so O'Brien becomes
     * 'O''Brien'. Other values use toString, so 42 stays 42 and null gives an empty string.
     */
    public static String quote(Object value) {
        if (value == null) {
            return "";
        } else if (value instanceof String) {
            return "'" + ((String) value).replaceAll("'", "''") + "'";
        } else {
            return value.toString();
        }
    }

    private String buildSql() {

        List<String> processedKeys = new ArrayList<String>();

        // Each pass marks one more key as processed, so the loop ends after as many passes as
        // there are bound names.
        while (processedKeys.size() != params.size()) {

            String key = null;

            // longest unprocessed key first, so ":ab" is not replaced inside ":abc"
            for (String k : params.keySet()) {

                // With equal lengths the >= lets the later key in map iteration win. That order is
                // harmless because two distinct keys of the same length cannot be prefixes of each
                // other.
                if ((key == null || (k.length() >= key.length()))
                        && processedKeys.contains(k) == false) {
                    key = k;
                }

            }

            if (key != null) {
                processedKeys.add(key);
                // replace named parameters
                Object val = params.get(key);
                String placeholder = ":" + key;
                // Every occurrence is replaced, and the search resumes after the inserted text.
                SqlUtils.replaceAll(sql, placeholder, toSqlValue(val));
            }
        }

        // Only the first occurrence of each marker is expanded. {SkipLazyColumns} is built with
        // flag true and {AllColumns} with flag false.
        if (expandColumns) {
            // replace {SkipLazyColumns}
            if (sql.indexOf("{SkipLazyColumns}") != -1) {
                SqlUtils.replaceFirst(sql, "{SkipLazyColumns}", entityMetadata.buildFieldsListSkippingLazilyLoadedColumns(true, tableAlias));
            }

            // replace {AllColumns}
            if (sql.indexOf("{AllColumns}") != -1) {
                SqlUtils.replaceFirst(sql, "{AllColumns}", entityMetadata.buildFieldsListSkippingLazilyLoadedColumns(false, tableAlias));
            }
        }

        return sql.toString();
    }

    /**
     * Wrapper whose text toSqlValue inserts verbatim instead of quoting; a null text renders as an
     * empty string.
     */
    public static class RawSql {
        private String sql;

        public String getSql() {
            return sql;
        }
    }

}
