/*
 * Static helpers shared by the query builders and the entity mapping code. They cover a reusable
 * per-thread StringBuilder, in-place text replacement inside builders, mapping of field types to
 * SQLite column types, reading cursor columns into entity fields by reflection, and writing field
 * values into ContentValues. Reading and writing follow one storage convention: dates as epoch
 * milliseconds, booleans as integers and enums as their name text. All methods are synchronized on
 * the class, so calls from different threads run one at a time.
 */
package app.db.schema;

import android.content.ContentValues;
import android.database.Cursor;
import android.text.TextUtils;
import android.util.SparseIntArray;

import app.db.DatabaseException;

import com.quadalix.SORM.core.meta.EntityColumnMetadata;
import com.quadalix.SORM.core.meta.EntityMetadata;

import java.lang.reflect.Field;
import java.util.Date;

public class SqlUtils {

    /**
     * Holds one StringBuilder per thread, created on first use.
     */
    private static ThreadLocal<StringBuilder> builderPool = new ThreadLocal<StringBuilder>();


    /**
     * Clears and returns the calling thread's builder. Callers must finish with it, usually via
     * toString, before calling again, because a second call on the same thread clears text still
     * being built.
     */
    public synchronized static final StringBuilder obtainBuilder() {
        StringBuilder result = builderPool.get();
        if (result == null) {
            result = new StringBuilder();
            builderPool.set(result);
        }

        return result.delete(0, result.length());
    }

    /**
     * Replaces only the first occurrence and does nothing when the text is absent.
     */
    public synchronized static void replaceFirst(StringBuilder strBuilder, String what, String with) {
        int indexOf = strBuilder.indexOf(what);
        if (indexOf != -1) {
            strBuilder.replace(indexOf, what.length() + indexOf, with);
        }
    }

    /**
     * Sets one field from one cursor column according to the field's declared type, for example a
     * nonzero int becomes true and a long becomes a Date. A char takes the first character of the
     * stored string. Field types not listed here are left unchanged.
     */
    private synchronized static void loadField(Field f, Cursor cursor, int columnId, Object entity) {
        Class<?> type = f.getType();

        try {

            if (type.equals(byte[].class)) {
                f.set(entity, cursor.getBlob(columnId));
            } else if (type.equals(Boolean.class) || type.equals(Boolean.TYPE)) {
                f.set(entity, cursor.getInt(columnId) != 0);
            } else if (type.equals(Date.class)) {
                f.set(entity, new Date(cursor.getLong(columnId)));
            } else if (type.equals(java.sql.Date.class)) {
                f.set(entity, new java.sql.Date(cursor.getLong(columnId)));
            } else if (type.equals(Double.class) || type.equals(Double.TYPE)) {
                f.set(entity, cursor.getDouble(columnId));
            } else if (type.equals(Float.class) || type.equals(Float.TYPE)) {
                f.set(entity, cursor.getFloat(columnId));
            } else if (type.equals(Integer.class) || type.equals(Integer.TYPE)) {
                f.set(entity, cursor.getInt(columnId));
            } else if (type.equals(Long.class) || type.equals(Long.TYPE)) {
                f.set(entity, cursor.getLong(columnId));
            } else if (type.equals(String.class)) {
                f.set(entity, cursor.getString(columnId));
            } else if (type.equals(Character.TYPE)) {
                f.set(entity, cursor.getString(columnId).charAt(0));
            } else if (type.isEnum()) {
                String enumValue = cursor.getString(columnId);
                // A null or empty stored name leaves the enum field at its existing value.
                // Otherwise valueOf resolves the name that putColumn wrote.
                if (!TextUtils.isEmpty(enumValue))
                    f.set(entity, Enum.valueOf((Class<Enum>) type, enumValue));
            }
        } catch (Throwable e) {
            e.printStackTrace();
            System.err.println("Field Type: " + type + " Column: " + cursor.getString(columnId));
        }
    }

    /**
     * The search resumes after the inserted text, so a replacement that contains the search text
     * is not replaced again and the loop ends. An empty replacement resumes at the same index.
     */
    public synchronized static void replaceAll(StringBuilder strBuilder, String findFor, String replaceWith) {
        int indexOf = strBuilder.indexOf(findFor);
        while (indexOf != -1) {
            strBuilder.replace(indexOf, indexOf + findFor.length(), replaceWith);
            indexOf = strBuilder.indexOf(findFor, indexOf + replaceWith.length());
        }
    }

    /**
     * Booleans and dates map to INTEGER because they are stored as 1/0 and epoch milliseconds.
     * Doubles and floats map to FLOAT. Everything else, including strings, enums and byte arrays,
     * maps to TEXT.
     */
    public synchronized final static String sqlTypeOf(Field f) {
        if (isIntegral(f.getType())) return "INTEGER";
        if (isReal(f.getType())) return "FLOAT";
        return "TEXT";
    }

    public synchronized static void loadEntity(Cursor cursor, SparseIntArray columns, EntityMetadata entityMetadata, Object entity) {
        for (EntityColumnMetadata columnMetadata : entityMetadata.getColumns().values()) {
            // columns maps the hash code of a column name to its cursor index. A column missing
            // from the cursor yields -1 and is skipped, so a select that leaves out lazily loaded
            // columns simply leaves those fields unset.
            int columnId = columns.get(columnMetadata.getColumnName().hashCode(), -1);
            if (columnId < 0) continue;

            if (columnMetadata.isLob()) {
                // Unlike loadField, a blob failure is rethrown as DatabaseException rather than
                // printed.
                loadBlob(columnMetadata.getField(), cursor, columnId, entity);
            } else {
                loadField(columnMetadata.getField(), cursor, columnId, entity);
            }
        }
    }

    private static void loadBlob(Field field, Cursor cursor, int columnId, Object entity) {
        try {
            field.set(entity, cursor.getBlob(columnId));
        } catch (IllegalAccessException e) {
            throw new DatabaseException("Error loading blob field: " + field.getName());
        }
    }


    /**
     * Writes one field value under its column name and returns the same ContentValues so calls can
     * be chained.
     */
    public synchronized static ContentValues putColumn(ContentValues values, EntityColumnMetadata entityColumnMetadata, Object fieldValue) {

        final Field f = entityColumnMetadata.getField();
        final Class<?> type = f.getType();
        final String columnName = entityColumnMetadata.getColumnName();

        // Only String fields and LOB columns may be null; any other null is rejected with the
        // column name in the message.
        if (fieldValue == null && !type.equals(String.class) && !entityColumnMetadata.isLob()) {
            throw new IllegalArgumentException(String.format("Only string and LOB types are allowed to be set to null values. " +
                    "Attempt to set %s to NULL", entityColumnMetadata.getColumnName()));
        }

        if (entityColumnMetadata.isLob()) {
            // LOB values are stored as raw byte arrays and bypass the type switch below.
            values.put(columnName, fieldValue == null ? null : ((byte[]) fieldValue));
            return values;
        }

        try {
            if (type.equals(Boolean.class) || type.equals(Boolean.TYPE)) {
                values.put(columnName, (Boolean) fieldValue);
            } else if (type.equals(Date.class)) {
                // Dates are stored as epoch milliseconds, matching how loadField reads them back
                // with getLong.
                values.put(columnName, ((Date) fieldValue).getTime());
            } else if (type.equals(java.sql.Date.class)) {
                values.put(columnName, ((java.sql.Date) fieldValue).getTime());
            } else if (type.equals(Double.class) || type.equals(Double.TYPE)) {
                values.put(columnName, (Double) fieldValue);
            } else if (type.equals(Float.class) || type.equals(Float.TYPE)) {
                values.put(columnName, (Float) fieldValue);
            } else if (type.equals(Integer.class) || type.equals(Integer.TYPE)) {
                values.put(columnName, ((Integer) fieldValue));
            } else if (type.equals(Long.class) || type.equals(Long.TYPE)) {
                values.put(columnName, (Long) fieldValue);
            } else if (type.equals(String.class) || type.equals(Character.TYPE)) {
                values.put(columnName, fieldValue == null ? null : fieldValue.toString());
            } else if (type.isEnum()) {
                // Enums are stored by name, which loadField resolves with Enum.valueOf.
                values.put(columnName, ((Enum) fieldValue).name());
            } else {
                values.put(columnName, fieldValue.toString());
            }

            return values;
        } catch (Throwable e) {
            throw new DatabaseException(e);
        }
    }

    /**
     * Types sqlTypeOf stores as INTEGER: booleans, both date classes, ints and longs.
     */
    private synchronized static boolean isIntegral(Class<?> type) {
        return type.equals(Boolean.class) || type.equals(Boolean.TYPE) || type.equals(Date.class) ||
                type.equals(java.sql.Date.class) || type.equals(Integer.class) || type.equals(Integer.TYPE) ||
                type.equals(Long.class) || type.equals(Long.TYPE);
    }

    /**
     * Types sqlTypeOf stores as FLOAT: doubles and floats.
     */
    private synchronized static boolean isReal(Class<?> type) {
        return type.equals(Double.class) || type.equals(Double.TYPE) || type.equals(Float.class) ||
                type.equals(Float.TYPE);
    }

}
