package com.quadalix.iQuran.util;

import android.content.Context;

import com.quadalix.iQuran.bookmarks.StorageManager;
import com.readystatesoftware.sqliteasset.SQLiteAssetHelper;

import java.io.File;

/**
 * Opens "meta.db" at schema version 1 from the storage manager's meta directory, with the default
 * cursor factory.
 */
public class MetaDbHelper extends SQLiteAssetHelper {
    private final File databaseFile;

    public MetaDbHelper(Context context) {
        super(context, "meta.db", StorageManager.getMetaDir(context).getAbsolutePath(), null, 1);
        databaseFile = new File(StorageManager.getMetaDir(context), "meta.db");
    }

    /**
     * True once the bundled database has been copied to the meta directory, which the library
     * does on the first getReadableDatabase/getWritableDatabase.
     */
    public boolean isDatabaseCopied() {
        return databaseFile.exists();
    }
}
