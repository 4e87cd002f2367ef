/*
 * Holds the database settings, starting from built-in defaults. loadFromManifest overwrites any
 * field that has a matching meta-data entry in the application manifest, and copyFrom overlays
 * another config's fields onto this one. Both walk the declared fields by reflection, so a newly
 * added field becomes settable through both paths without further code.
 */
package app.db.config;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import app.db.core.DatabaseException;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

public class DatabaseConfig {
    private String databaseName;
    /**
     * These defaults apply until loadFromManifest or copyFrom replaces them; databaseName and both
     * paths start out null.
     */
    private MigrationMode mode = MigrationMode.UPDATE;
    private StorageLocation storage = StorageLocation.PHONE_MEMORY;
    private String dataFolder = "data";
    private String exportPath;
    private String importPath;
    private boolean logging = false;
    private boolean encrypted = false;

    public void loadFromManifest(final Context context) {
        try {
            ApplicationInfo ai = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            // Each field may be overridden by a manifest meta-data entry named "SORM_" + field name.
            for (Field f : DatabaseConfig.class.getDeclaredFields()) {
                // The fields are private, so access must be enabled before Field.set can write
                // them.
                f.setAccessible(true);
                Object value;
                String key = "SORM_" + f.getName();
                if (ai != null &&
                        ai.metaData != null &&
                        ai.metaData.containsKey(key)) {
                    value = ai.metaData.get(key);
                    // Field.set needs the meta-data value's runtime type to fit the field, for
                    // example a Boolean for logging; a mismatch throws and is rethrown below.
                    f.set(this, value);
                }
            }
        } catch (Throwable e) {
            // Any failure, including an unknown package name, surfaces as DatabaseException
            // carrying the original message and cause.
            throw new DatabaseException(e.getMessage(), e);
        }
    }

    public String getDatabaseName() {
        return databaseName;
    }

    public void setDatabaseName(String databaseName) {
        this.databaseName = databaseName;
    }

    public void setExportPath(String path) {
        this.exportPath = path;
    }

    public String getExportPath() {
        return exportPath;
    }

    public String getDataFolder() {
        return dataFolder;
    }

    public MigrationMode getMode() {
        return mode;
    }

    public boolean isLogging() {
        return logging;
    }

    public boolean isEncrypted() {
        return encrypted;
    }

    public void setImportPath(String path) {
        this.importPath = path;
    }

    public String getImportPath() {
        return importPath;
    }

    // Copies every non-null instance field of base into this config.
    public void copyFrom(DatabaseConfig base) {
        if (base == null) return;
        for (Field f : DatabaseConfig.class.getDeclaredFields()) {
            // Constants are skipped, leaving only per-instance settings.
            boolean isFinal = (f.getModifiers() & Modifier.FINAL) > 0;
            boolean isStatic = (f.getModifiers() & Modifier.STATIC) > 0;
            if (!isFinal && !isStatic) {
                try {
                    Object val = f.get(base);
                    // Primitive fields box to non-null values, so logging and encrypted are always
                    // copied; a base with logging false turns this config's logging off.
                    if (val != null) {
                        f.set(this, val);
                    }
                } catch (IllegalAccessException e) {
                    // A field that cannot be read is skipped and copying continues with the next
                    // one.
                    e.printStackTrace();
                }
            }
        }
    }

    public StorageLocation getStorage() {
        return storage;
    }

    public void setStorage(StorageLocation storage) {
        this.storage = storage;
    }
}
