/*
 * Adds entity writes to the query base class. insert, update and delete build ContentValues from
 * the entity's fields by reflection and match rows on the primary key column, each between one
 * obtain and release of the shared database. After a write, an entity with fulltext columns has
 * its stored row read back and handed to SchemaBuilder.insertFulltextRow. A delete also removes
 * the FTS_ row whose docid is the key. The transaction methods act on the shared handle directly,
 * so every begin needs a matching commit or rollback.
 */
package app.orm.core;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import app.db.DatabaseException;
import app.db.query.NamedParamQuery;
import app.db.query.QueryBuilder;
import app.db.schema.SchemaBuilder;
import app.db.schema.SqlUtils;
import app.prefs.PrefsUtil;

import com.quadalix.SORM.core.meta.EntityColumnMetadata;
import com.quadalix.SORM.core.meta.EntityMetadata;

import java.lang.reflect.Field;
import java.util.Collection;

/**
 * A session on one database opened by DatabaseFactory: queries, saving and deleting entities by
 * their primary key, and transactions. Entities with fulltext columns keep their FTS_ row in step.
 */
public class DatabaseHelper extends app.db.DatabaseHelper {

    public DatabaseHelper(SQLiteDatabase database, Collection<EntityMetadata> metadata) {
        super(database, metadata);
    }

    /**
     * The preferences where the library keeps its own values, such as the last schema version.
     */
    public static SharedPreferences getPreferences(Context context) {
        return PrefsUtil.getPrefs(context);
    }

    public <T> QueryBuilder<T> query(Class<T> entityClass) {
        // getMetadata throws DatabaseException for a class that is not an entity of this database.
        return new QueryBuilder<T>(this, getMetadata(entityClass));
    }

    public <T> NamedParamQuery<T> query(Class<T> entityClass, String sql) {
        return new NamedParamQuery<T>(this, getMetadata(entityClass), sql, true);
    }

    /**
     * Inserts every column but the primary key, then sets the key the database gave the row.
     */
    public void insert(Object entity) {
        EntityMetadata em = getMetadata(entity.getClass());
        SQLiteDatabase db = obtainWritableDatabase();
        try {
            // With no field names, buildValues leaves the key column out so the database assigns
            // it. insertOrThrow throws on a failed insert instead of returning -1.
            long id = db.insertOrThrow(em.getTableName(), null, buildValues(em, entity, null));
            Field pk = em.getPrimaryKey().getField();
            // An int or Integer key gets the new id cast to int, and any other key field receives
            // a boxed long.
            if (pk.getType().equals(Integer.TYPE) || pk.getType().equals(Integer.class))
                pk.set(entity, (int) id);
            else
                pk.set(entity, id);
            // Runs after the key is set, using the id the database returned.
            indexFulltext(db, em, id);
        } catch (IllegalAccessException e) {
            throw new DatabaseException(e);
        } finally {
            releaseDatabase(db);
        }
    }

    /**
     * Writes the named fields of the entity's row, or every column when no field is named.
     */
    public void update(Object entity, String[] fields) {
        EntityMetadata em = getMetadata(entity.getClass());
        SQLiteDatabase db = obtainWritableDatabase();
        try {
            // The key field must hold a non-null Number, and it is bound as its decimal text.
            long id = primaryKeyOf(em, entity);
            db.update(em.getTableName(), buildValues(em, entity, fields), em.getPrimaryKey().getColumnName() + " = ?",
                    new String[] {String.valueOf(id)});
            // Indexed from the stored row, so columns this update did not write still reach the
            // fulltext row.
            indexFulltext(db, em, id);
        } finally {
            releaseDatabase(db);
        }
    }

    public void delete(Object entity) {
        EntityMetadata em = getMetadata(entity.getClass());
        SQLiteDatabase db = obtainWritableDatabase();
        try {
            // One argument array serves both deletes, because the FTS_ row uses the entity key as
            // its docid.
            String[] id = new String[] {String.valueOf(primaryKeyOf(em, entity))};
            db.delete(em.getTableName(), em.getPrimaryKey().getColumnName() + " = ?", id);
            if (em.isFulltextIndexed())
                db.delete("FTS_" + em.getTableName(), "docid = ?", id);
        } finally {
            releaseDatabase(db);
        }
    }

    public void beginTransaction() {
        database.beginTransaction();
    }

    public void commitTransaction() {
        // Statements since beginTransaction are committed once endTransaction runs after this
        // mark.
        database.setTransactionSuccessful();
        database.endTransaction();
    }

    public void rollbackTransaction() {
        // Ending without setTransactionSuccessful rolls the transaction back.
        database.endTransaction();
    }

    public void closeSession() {
        database.close();
    }

    private static ContentValues buildValues(EntityMetadata em, Object entity, String[] fields) {
        ContentValues values = new ContentValues();
        try {
            // Names may be field or column names, as getColumn accepts both, and a named key
            // column is written too.
            if (fields != null && fields.length > 0) {
                for (String field : fields) {
                    EntityColumnMetadata cm = em.getColumn(field);
                    SqlUtils.putColumn(values, cm, cm.getField().get(entity));
                }
            } else {
                // An empty array also takes this path, so update with no names writes every column
                // except the key.
                for (EntityColumnMetadata cm : em.getColumns().values()) {
                    if (!cm.isPrimaryKey())
                        SqlUtils.putColumn(values, cm, cm.getField().get(entity));
                }
            }
        } catch (IllegalAccessException e) {
            throw new DatabaseException(e);
        }
        return values;
    }

    private static long primaryKeyOf(EntityMetadata em, Object entity) {
        try {
            // Works for any Number key type, and a null key throws NullPointerException when
            // longValue is called.
            return ((Number) em.getPrimaryKey().getField().get(entity)).longValue();
        } catch (IllegalAccessException e) {
            throw new DatabaseException(e);
        }
    }

    private static void indexFulltext(SQLiteDatabase db, EntityMetadata em, long id) {
        if (!em.isFulltextIndexed())
            return;
        // Reads the row as it is stored after the write, which is what insertFulltextRow receives.
        Cursor cursor = db.rawQuery("SELECT * FROM " + em.getTableName() + " WHERE " + em.getPrimaryKey().getColumnName() + " = ?",
                new String[] {String.valueOf(id)});
        try {
            // When no row is found, nothing is indexed.
            if (cursor.moveToFirst())
                SchemaBuilder.insertFulltextRow(db, cursor, em);
        } finally {
            cursor.close();
        }
    }
}
