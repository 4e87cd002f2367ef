/*
 * Runs raw SQL on one shared SQLiteDatabase and turns each row into a new instance of a registered
 * entity class. The constructor files metadata by class. query looks that metadata up, takes a
 * reference, and fills one entity per row through SqlUtils.loadEntity with a map from column-name
 * hash to cursor index. It can run one keyed query per row for lazy columns the main query lacked,
 * and it always gives the reference back in finally.
 */
package app.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.SparseIntArray;

import app.db.schema.SqlUtils;

import com.quadalix.SORM.core.meta.EntityColumnMetadata;
import com.quadalix.SORM.core.meta.EntityMetadata;

import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Gives the queries access to one open database and maps result rows to entities. Each obtain
 * takes a reference on the database and releaseDatabase gives it back, so a database closed while
 * a query runs is only really closed when that query is done.
 */
public class DatabaseHelper {
    protected final SQLiteDatabase database;
    /**
     * Keyed by exact class, so an instance of an unregistered subclass fails in getMetadata.
     */
    private final Map<Class, EntityMetadata> entities = new HashMap<>();

    public DatabaseHelper(SQLiteDatabase database, Collection<EntityMetadata> metadata) {
        this.database = database;
        // A later entry for the same class replaces an earlier one.
        for (EntityMetadata em : metadata)
            entities.put(em.getEntityClass(), em);
    }

    /**
     * Both obtain methods return the same handle, so readable and writable differ only in name.
     * Each call must be paired with one releaseDatabase.
     */
    public SQLiteDatabase obtainReadableDatabase() {
        database.acquireReference();
        return database;
    }

    public SQLiteDatabase obtainWritableDatabase() {
        database.acquireReference();
        return database;
    }

    public void releaseDatabase(SQLiteDatabase db) {
        db.releaseReference();
    }

    public EntityMetadata getMetadata(Class entityClass) {
        EntityMetadata em = entities.get(entityClass);
        if (em == null)
            throw new DatabaseException("Not an entity of this database: " + entityClass.getName());
        return em;
    }

    /**
     * Runs sql and builds one entity per row from the columns the row holds. With loadLazy, the
     * lazily loaded columns the sql did not select are then read for each entity by its key.
     */
    public <T> List<T> query(Class<T> entityClass, String sql, boolean readOnly, boolean loadLazy, String[] args) {
        EntityMetadata em = getMetadata(entityClass);
        SQLiteDatabase db = readOnly ? obtainReadableDatabase() : obtainWritableDatabase();
        List<T> result = new ArrayList<>();
        Cursor cursor = null;
        try {
            // The no-argument constructor may be private, and setAccessible lets it run. A class
            // without one ends in NoSuchMethodException, rethrown as DatabaseException.
            Constructor<T> constructor = entityClass.getDeclaredConstructor();
            constructor.setAccessible(true);
            cursor = db.rawQuery(sql, args);
            // Built once per cursor, since every row has the same columns.
            SparseIntArray columns = columnsOf(cursor);
            // Built once as well, from the lazy columns missing in this result set; null means no
            // row needs a second query.
            String lazySql = loadLazy ? lazyColumnsSql(em, columns) : null;
            while (cursor.moveToNext()) {
                T entity = constructor.newInstance();
                SqlUtils.loadEntity(cursor, columns, em, entity);
                if (lazySql != null)
                    loadLazyColumns(db, em, lazySql, entity);
                result.add(entity);
            }
        } catch (ReflectiveOperationException e) {
            throw new DatabaseException(e);
        } finally {
            // The cursor is still null if the constructor lookup or rawQuery threw, so only an
            // opened cursor is closed, while the reference is always released.
            if (cursor != null)
                cursor.close();
            releaseDatabase(db);
        }
        return result;
    }

    // The query for the lazily loaded columns the main query did not select, or null if none.
    private static String lazyColumnsSql(EntityMetadata em, SparseIntArray loaded) {
        StringBuilder lazyColumns = new StringBuilder();
        for (EntityColumnMetadata cm : em.getColumns().values()) {
            // -1 marks an absent column because cursor indexes start at 0. Example: a lazy column
            // body missing from SELECT id, title is added to the list.
            if (cm.isLoadLazily() && loaded.get(cm.getColumnName().hashCode(), -1) < 0) {
                if (lazyColumns.length() > 0)
                    lazyColumns.append(", ");
                lazyColumns.append(cm.getColumnName());
            }
        }
        if (lazyColumns.length() == 0)
            return null;
        // Example: lazy columns a and b in table T keyed by id give SELECT a, b FROM T WHERE id =
        // ?.
        return "SELECT " + lazyColumns + " FROM " + em.getTableName() + " WHERE " + em.getPrimaryKey().getColumnName() + " = ?";
    }

    private void loadLazyColumns(SQLiteDatabase db, EntityMetadata em, String lazySql, Object entity) throws IllegalAccessException {
        // The key is read by reflection and bound as its String.valueOf text.
        Cursor cursor = db.rawQuery(lazySql, new String[] {String.valueOf(em.getPrimaryKey().getField().get(entity))});
        try {
            // When no row matches the key, the lazy fields keep whatever the constructor set.
            if (cursor.moveToFirst())
                SqlUtils.loadEntity(cursor, columnsOf(cursor), em, entity);
        } finally {
            cursor.close();
        }
    }

    // Maps the hashCode of each column name to its cursor index, as SqlUtils.loadEntity expects.
    private static SparseIntArray columnsOf(Cursor cursor) {
        SparseIntArray columns = new SparseIntArray();
        for (int i = 0; i < cursor.getColumnCount(); i++)
            columns.put(cursor.getColumnName(i).hashCode(), i);
        return columns;
    }
}
