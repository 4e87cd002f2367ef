/*
 * Builds metadata for every entity class, opens or creates the database file where the config's
 * storage setting puts it, and, when needed, generates and runs the schema statements in one
 * transaction. It then wraps the open database and its metadata in a DatabaseHelper. The version
 * last checked is kept in the library's SharedPreferences.
 */
package app.orm.core;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;

import app.db.config.DatabaseConfig;
import app.db.schema.SchemaBuilder;

import com.quadalix.SORM.core.meta.EntityMetadata;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Opens a database for a set of entity classes. The schema is checked and brought up to date when
 * the file is new or the app's version code differs from the one stored after the last check
 * (storing -1 forces a check on the next open).
 */
public class DatabaseFactory {
    private static final String PREFS_LAST_DATABASE_VERSION = "SORM_Prefs_LastUsedDatabaseVersion";

    /**
     * Manifest meta-data entries named "SORM_" + field override the given config.
     */
    public static DatabaseHelper open(Context context, DatabaseConfig config, Collection<Class> entityClasses) {
        // Runs first because the storage, name and mode read below must already include the
        // manifest values.
        config.loadFromManifest(context);

        File file = getDatabaseFile(context, config);
        // Tested before openOrCreateDatabase, which would create the file.
        boolean isNew = !file.exists();
        // Makes sure the folder exists before the database file is opened inside it.
        file.getParentFile().mkdirs();

        List<EntityMetadata> metadata = new ArrayList<>();
        for (Class entityClass : entityClasses)
            metadata.add(new EntityMetadata(entityClass));

        SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(file, null);

        SharedPreferences prefs = DatabaseHelper.getPreferences(context);
        int version = getVersionCode(context);
        // Example: a stored 12 and a version code of 13 trigger a check. A missing key reads -1,
        // and so does a stored -1.
        if (isNew || prefs.getInt(PREFS_LAST_DATABASE_VERSION, -1) != version) {
            db.beginTransaction();
            try {
                Collection<String> statements = SchemaBuilder.generateSchemaStatements(context, db, metadata, config.getMode());
                SchemaBuilder.executeSchemaStatements(context, db, statements, metadata);
                // Without this, endTransaction in finally rolls back every schema statement.
                db.setTransactionSuccessful();
            } finally {
                db.endTransaction();
            }
            // Reached only when the transaction ended without an exception. If a statement throws,
            // the version is not stored and the next open checks again.
            prefs.edit().putInt(PREFS_LAST_DATABASE_VERSION, version).commit();
        }

        return new DatabaseHelper(db, metadata);
    }

    /**
     * EXPLICIT uses the export path; MEMORY_CARD the data folder on external storage; AUTOMATIC the
     * memory card when one is mounted; PHONE_MEMORY the app's database folder.
     */
    private static File getDatabaseFile(Context context, DatabaseConfig config) {
        switch (config.getStorage()) {
            case EXPLICIT:
                return new File(config.getExportPath(), config.getDatabaseName());
            case AUTOMATIC:
                // When no card is mounted, break leaves the switch for the phone-memory path
                // below.
                if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()))
                    break;
                // mounted: same as MEMORY_CARD
            case MEMORY_CARD:
                return new File(context.getExternalFilesDir(config.getDataFolder()), config.getDatabaseName());
        }
        // Reached by PHONE_MEMORY, by AUTOMATIC without a mounted card, and by any other storage
        // value.
        return context.getDatabasePath(config.getDatabaseName());
    }

    private static int getVersionCode(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            // 0 is then stored and compared like any other version code.
            return 0;
        }
    }
}
