package com.quadalix.iQuran.util;

import android.content.Context;

import com.quadalix.iQuran.bookmarks.StorageManager;
import com.readystatesoftware.sqliteasset.SQLiteAssetHelper;

/**
 * Opens "meta.db" at schema version 1 from the storage manager's meta directory, with the default
 * cursor factory.
 */
public class MetaDbHelper extends SQLiteAssetHelper {
    public MetaDbHelper(Context context) {
        super(context, "meta.db", StorageManager.getMetaDir(context).getAbsolutePath(), null, 1);
    }
}
