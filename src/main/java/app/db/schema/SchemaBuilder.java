package app.db.schema;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import app.db.config.MigrationMode;

import com.quadalix.SORM.core.meta.EntityColumnMetadata;
import com.quadalix.SORM.core.meta.EntityMetadata;
import com.quadalix.SORM.core.meta.FieldIndexMetadata;
import com.quadalix.iQuran.logging.Logger;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class SchemaBuilder {

    /**
     * Statements keep entity order, and each entity's table creation precedes its indexes, so the
     * list must be executed in sequence.
     */
    public static Collection<String> generateSchemaStatements(final Context context, final SQLiteDatabase db, final Collection<EntityMetadata> metadata, MigrationMode mode) {
        final List<String> statements = new ArrayList<>();

        // Build schema statements for each entity.
        for (EntityMetadata m : metadata) {
            statements.addAll(buildTableStatements(db, m, mode));
        }

        return statements;
    }

    private static synchronized void appendCreateTable(List<String> statements, SQLiteDatabase db, EntityMetadata metadata) {
        // Create table statement.
        StringBuilder queryBuilder = new StringBuilder();
        // The table name is formatted in unquoted, so it must be a valid SQL identifier.
        queryBuilder.append(String.format("CREATE TABLE IF NOT EXISTS %s (", metadata.getTableName()));
        int colIdx = 0;
        for (EntityColumnMetadata cm : metadata.getColumns().values()) {
            // Column order follows the metadata map; with columns a and b the result reads "CREATE
            // TABLE IF NOT EXISTS T (a ..., b ...);".
            if (colIdx > 0)
                queryBuilder.append(", ");
            queryBuilder.append(buildColumnDefinition(db, cm));
            colIdx++;
        }
        queryBuilder.append(");");
        statements.add(queryBuilder.toString());
    }


    private static synchronized void appendIndexStatements(List<String> statements, SQLiteDatabase db, EntityMetadata metadata) {
        for (EntityColumnMetadata cm : metadata.getColumns().values()) {
            for (FieldIndexMetadata im : cm.getIndexes()) {
                // A non-unique index yields "CREATE  INDEX" with a double space, which SQLite
                // accepts; IF NOT EXISTS makes repeating the statement harmless.
                statements.add(String.format("CREATE %s INDEX IF NOT EXISTS %s ON %s (%s)", im.isUnique() ? "UNIQUE" : "", im.getIndexName(), metadata.getTableName(), cm.getColumnName()));
            }
        }
    }

    /**
     * Returns true only when at least one metadata column was absent from the table; database
     * columns unknown to the metadata are neither reported nor dropped.
     */
    private static boolean appendAddedColumns(List<String> statements, SQLiteDatabase db, EntityMetadata metadata) {
        boolean schemaUpgraded = false;
        // check for consistency with database.
        boolean needUpdateFulltextTable = false;
        Map<String, EntityColumnMetadata> dbCols = SchemaBuilder.getExistingColumns(db, metadata);
        for (EntityColumnMetadata cm : metadata.getColumns().values()) {
            if (!dbCols.containsKey(cm.getColumnName())) {
                // SQLite rejects ADD COLUMN for PRIMARY KEY or UNIQUE columns and needs a non-null
                // default alongside NOT NULL, so such definitions fail when executed.
                statements.add(String.format("ALTER TABLE %s ADD COLUMN %s", metadata.getTableName(), SchemaBuilder.buildColumnDefinition(db, cm)));
                needUpdateFulltextTable = needUpdateFulltextTable || cm.isFulltextIndexed();
                schemaUpgraded = true;
            }
        }
        // A newly added fulltext column changes the FTS column list, so that table is dropped and
        // recreated rather than altered.
        if (needUpdateFulltextTable) {
            SchemaBuilder.appendFulltextTable(statements, db, metadata);
        }
        return schemaUpgraded;
    }

    /**
     * CREATE drops the table and rebuilds it with its fulltext table and indexes. UPDATE does the
     * same without the drop when the table is missing; otherwise it only adds columns and, if any
     * were added, indexes. Upgrade statements are appended on every pass, so they must tolerate
     * running repeatedly.
     */
    public static Collection<String> buildTableStatements(SQLiteDatabase db , EntityMetadata metadata, MigrationMode mode) {
        // Update schema if need be.
        List<String> statements = new ArrayList<>();

        if (mode == MigrationMode.CREATE)
            statements.add(String.format("DROP TABLE IF EXISTS %s", metadata.getTableName()));

        // Starts true so a freshly created table always gets its indexes.
        boolean schemaUpgraded = true;

        if (mode == MigrationMode.CREATE || !tableExists(db, metadata.getTableName()))
        {
            appendCreateTable(statements, db, metadata);
            appendFulltextTable(statements, db, metadata);
        } else
            schemaUpgraded = appendAddedColumns(statements, db, metadata);

        // Append index statements
        if (schemaUpgraded)
            appendIndexStatements(statements, db, metadata);

        // Append any additional statements to be executed.
        statements.addAll(metadata.getTableUpgradeStatements());

        return statements;
    }

    /**
     * Selects the indexed columns followed by the primary key, e.g. "SELECT title,body,id FROM
     * Book", and rewrites one FTS row per base row inside a single transaction.
     */
    private static synchronized void rebuildFulltextIndex(SQLiteDatabase db, EntityMetadata em) {
        if (em.getFulltextIndexedColumns().values().size() <= 0)
            return;

        db.beginTransaction();
        StringBuilder sqlBuilder = new StringBuilder();
        sqlBuilder.append("SELECT ");
        for (EntityColumnMetadata cm : em.getFulltextIndexedColumns().values()) {
            sqlBuilder.append(cm.getColumnName());
            sqlBuilder.append(",");
        }
        sqlBuilder.append(em.getPrimaryKey().getColumnName());
        sqlBuilder.append(" FROM ");
        sqlBuilder.append(em.getTableName());

        String sql = sqlBuilder.toString();
        Logger.debug("DATABASE", "Executing SQL: " + sql);
        Cursor cursor = db.rawQuery(sql, null);
        // An empty base table leaves the freshly created FTS table empty.
        if (cursor.moveToFirst()) {
            do {
                insertFulltextRow(db, cursor, em);
            } while (cursor.moveToNext());
        }
        cursor.close();
        // Marking success before endTransaction is what commits the inserts.
        db.setTransactionSuccessful();
        db.endTransaction();
    }

    /**
     * Matches any sqlite_master entry of that name, not only tables, and reports any error as
     * absent, which sends buildTableStatements down the create path.
     */
    private static synchronized boolean tableExists(SQLiteDatabase db, String tableName) {
        Cursor cursor = null;
        boolean exists;

        try {
            cursor = db.rawQuery("SELECT name FROM sqlite_master WHERE name=?", new String[] {tableName});
            if (cursor != null && cursor.moveToFirst()) {
                cursor.close();
                exists = true;
            } else {
                Logger.info("DATABASE", "Did NOT find table: " + tableName + " (cursor okay? " + (cursor != null) + ")");
                if (cursor != null)
                    cursor.close();
                exists = false;
            }
        } catch (Throwable th) {
            Logger.error("DATABASE", th.toString());
            exists = false;
        }
        return exists;
    }

    /**
     * The FTS table is named "FTS_" plus the base table and is always dropped first, so its rows
     * are lost until executeSchemaStatements rebuilds them.
     */
    private static synchronized void appendFulltextTable(List<String> statements, SQLiteDatabase db, EntityMetadata em) {
        if (em.getFulltextIndexedColumns().values().size() <= 0)
            return;

        // Create fulltext table.
        StringBuilder queryBuilder = new StringBuilder();
        // drop table.
        statements.add(String.format("DROP TABLE IF EXISTS %s%s", "FTS_", em.getTableName()));
        queryBuilder.append(String.format("CREATE VIRTUAL TABLE %s%s USING fts3 (", "FTS_", em.getTableName()));

        for (EntityColumnMetadata cm : em.getFulltextIndexedColumns().values()) {
            // Fields mapped to "abstract" are left out here because that column is always appended
            // last; with title mapped to itself and body to abstract the result is "CREATE VIRTUAL
            // TABLE FTS_Book USING fts3 (title,abstract);".
            if (!"abstract".equalsIgnoreCase(cm.getFulltextIndexFieldName())) {
                queryBuilder.append(cm.getFulltextIndexFieldName());
                queryBuilder.append(",");
            }
        }
        queryBuilder.append("abstract");
        queryBuilder.append(");");

        statements.add(queryBuilder.toString());
    }

    private static synchronized Map<String, EntityColumnMetadata> getExistingColumns(SQLiteDatabase db, EntityMetadata em) {
        Map<String, EntityColumnMetadata> cols = new HashMap<>();

        Cursor c = db.rawQuery(String.format("PRAGMA table_info(%s)", em.getTableName()), null);
        if (c.moveToFirst())
        {
            do {
                String col = c.getString(1);
                EntityColumnMetadata cm = em.getColumn(col);
                if (cm != null) {
                    cols.put(col, cm);
                }
            } while (c.moveToNext());
        }
        c.close();

        return cols;
    }

    /**
     * For a non-key column named title of type TEXT, size 64, not nullable, with default x, this
     * gives "title TEXT(64) NOT NULL DEFAULT 'x'". A primary key gets only name, type, size and
     * PRIMARY KEY AUTOINCREMENT, which SQLite accepts only on INTEGER columns.
     */
    private static synchronized String buildColumnDefinition(SQLiteDatabase db, EntityColumnMetadata colMeta) {
        StringBuilder builder = new StringBuilder();
        builder.append(String.format("%s %s", colMeta.getColumnName(), colMeta.getSqlType()));

        // SQL needs ASCII digits whatever the device locale.
        if (colMeta.getSize() > 0)
            builder.append(String.format(Locale.US, "(%d)", colMeta.getSize()));

        if (colMeta.isUnique() && !colMeta.isPrimaryKey())
            builder.append(" UNIQUE");

        if (!colMeta.isPrimaryKey() && !colMeta.isNullable())
            builder.append(" NOT NULL");

        if (!colMeta.isPrimaryKey() && colMeta.getDefaultValue() != null)
            builder.append(String.format(" DEFAULT '%s'", colMeta.getDefaultValue()));

        if (colMeta.isPrimaryKey())
            builder.append(" PRIMARY KEY AUTOINCREMENT");


        return builder.toString();
    }

    /**
     * Statements run one by one with execSQL, so a failing statement throws and leaves the rest
     * unexecuted. Any statement containing "VIRTUAL TABLE", including an upgrade statement,
     * triggers a rebuild of every fulltext-indexed entity in metadata, not only the one whose
     * table changed.
     */
    public static synchronized void executeSchemaStatements(final Context context, final SQLiteDatabase db, Collection<String> statements, Collection<EntityMetadata> metadata) {
        boolean ftsTableUpdated = false;

        Logger.info("DATABASE", "Checking and upgrading schema...");

        for (String sql : statements) {
            Logger.debug("DATABASE", "Executing SQL: " + sql);
            db.execSQL(sql);

            if (sql.contains("VIRTUAL TABLE"))
                ftsTableUpdated = true;
        }

        if (ftsTableUpdated) {
            rebuildFulltextIndexes(db, metadata);
        }

        Logger.info("DATABASE", "Schema check/upgrade completed");
    }

    /**
     * Entities without fulltext indexing are skipped; each remaining one is refilled from its
     * whole base table.
     */
    public static synchronized void rebuildFulltextIndexes(final SQLiteDatabase db, Collection<EntityMetadata> metadata) {
        Logger.info("DATABASE", "Rebuilding fulltext indicies...");
        for (EntityMetadata em : metadata) {
            if (!em.isFulltextIndexed())
                continue;
            rebuildFulltextIndex(db, em);
        }
    }

    /**
     * Uses the primary key as the FTS docid and appends each non-key indexed value, lower-cased
     * and space-prefixed, to its FTS column. For example, two columns mapped to abstract holding
     * Hello and World give " hello world". The cursor must contain the primary key and every
     * indexed column.
     */
    public static synchronized void insertFulltextRow(SQLiteDatabase db, Cursor cursor, EntityMetadata em) {
        ContentValues values = new ContentValues();

        long id = cursor.getLong(cursor.getColumnIndex(em.getPrimaryKey().getColumnName()));
        values.put("docid", id);

        for (EntityColumnMetadata cm : em.getFulltextIndexedColumns().values()) {
            String colName = cm.isPrimaryKey() ? "docid" : cm.getFulltextIndexFieldName();
            if (!cm.isPrimaryKey()) {
                String currentValue = values.getAsString(colName);
                if (currentValue == null)
                    currentValue = "";
                if (cursor != null && cm != null) {
                    final String valObj = cursor.getString(cursor.getColumnIndex(cm.getColumnName()));
                    if (valObj != null)
                        currentValue += " " + valObj.toLowerCase();
                }

                values.put(colName, currentValue);
            }
        }

        // Deleting the docid first makes the insert a replacement, so calling this again for the
        // same row leaves a single entry.
        db.delete("FTS_" + em.getTableName(), "docid=" + id, null);
        db.insert("FTS_" + em.getTableName(), null, values);
    }

    /**
     * Empties the entity's whole FTS table; entities without fulltext indexing are left untouched.
     */
    public static synchronized void clearFulltextIndex(SQLiteDatabase db, EntityMetadata em, Long roid) {
        if (!em.isFulltextIndexed())
            return;
        String sql = "FTS_"+em.getTableName();
        db.execSQL("DELETE FROM " + sql);
    }
}
