/*
 * Exercises the database library with only the Tag model registered. Every test opens iqsystem.db
 * under the app's files directory through open() and closes the session at its end. The tests
 * cover transaction rollback and commit, the unique tag-name constraint, and how opening upgrades
 * an existing IQ_TAGS table that lacks a column.
 */
package app.orm.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;

import android.app.Application;
import android.database.Cursor;
import android.database.sqlite.SQLiteConstraintException;
import android.database.sqlite.SQLiteDatabase;

import app.db.config.DatabaseConfig;
import app.db.config.StorageLocation;

import com.quadalix.iQuran.data.model.Tag;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

/**
 * The database library with the program's Tag model, opened the way BookmarkStore opens it.
 */
@RunWith(RobolectricTestRunner.class)
public class DatabaseFactoryTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * EXPLICIT storage with this export path puts the database file here, so the upgrade test can
     * create the same file beforehand with plain SQLiteDatabase.
     */
    private final File dir = new File(app.getFilesDir(), "meta3");

    private DatabaseHelper open() {
        DatabaseConfig config = new DatabaseConfig();
        config.setStorage(StorageLocation.EXPLICIT);
        config.setExportPath(dir.getAbsolutePath());
        config.setDatabaseName("iqsystem.db");
        Collection<Class> classes = Collections.<Class>singleton(Tag.class);
        return DatabaseFactory.open(app, config, classes);
    }

    private static Tag tag(String name, int red) {
        Tag tag = new Tag();
        tag.setName(name);
        tag.setRedColor(red);
        return tag;
    }

    @Test
    public void rolledBackInsertIsGoneAndCommittedOneStays() {
        DatabaseHelper db = open();
        db.beginTransaction();
        db.insert(tag("Dropped", 1));
        // The rollback must discard Dropped, so the query below sees exactly one tag.
        db.rollbackTransaction();
        db.beginTransaction();
        db.insert(tag("Kept", 2));
        db.commitTransaction();

        List<Tag> tags = db.query(Tag.class).list();
        assertEquals(1, tags.size());
        assertEquals("Kept", tags.get(0).getName());
        db.closeSession();
    }

    @Test
    public void tagNameIsUniqueInTheCreatedTable() {
        DatabaseHelper db = open();
        db.insert(tag("Duas", 1));
        try {
            // A second tag with the same name violates the UNIQUE constraint on the name column,
            // and the library must let SQLiteConstraintException reach the caller.
            db.insert(tag("Duas", 2));
            fail("a second tag named Duas was stored");
        } catch (SQLiteConstraintException expected) {
        }
        db.closeSession();
    }

    @Test
    public void laterOpenAddsTheNewColumnOnce() {
        dir.mkdirs();
        SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(new File(dir, "iqsystem.db"), null);
        // This table lacks TAG_COLOR_B, so opening must add that column while keeping the existing
        // row.
        old.execSQL("CREATE TABLE IQ_TAGS (_ID INTEGER PRIMARY KEY AUTOINCREMENT, TAG_ID TEXT UNIQUE NOT NULL, "
                + "TAG_COLOR_R INTEGER, TAG_COLOR_G INTEGER, TAG_NAME TEXT UNIQUE NOT NULL)");
        old.execSQL("INSERT INTO IQ_TAGS (TAG_ID, TAG_COLOR_R, TAG_COLOR_G, TAG_NAME) VALUES ('abc', 1, 2, 'Old')");
        old.close();

        DatabaseHelper db = open();
        assertEquals(1, countColumn(db, "TAG_COLOR_B"));
        // The id property is matched against TAG_ID, so the row inserted with 'abc' is found.
        Tag old1 = db.query(Tag.class).startWhere("id").whereEquals("abc").first();
        assertEquals("Old", old1.getName());
        // The added column is empty for old rows, and it reads back as 0.
        assertEquals(0, old1.getBlueColor());
        db.closeSession();

        // As BookmarkStore.resetDatabase does: the next open checks the schema again.
        DatabaseHelper.getPreferences(app).edit().putInt("SORM_Prefs_LastUsedDatabaseVersion", -1).commit();
        db = open();
        // The count stays 1: the second schema check must not add the column again, and the old
        // row must still be there.
        assertEquals(1, countColumn(db, "TAG_COLOR_B"));
        assertNotNull(db.query(Tag.class).startWhere("name").whereEquals("Old").first());
        db.closeSession();
    }

    private static int countColumn(DatabaseHelper db, String column) {
        SQLiteDatabase sql = db.obtainReadableDatabase();
        Cursor c = sql.rawQuery("PRAGMA table_info(IQ_TAGS)", null);
        int count = 0;
        while (c.moveToNext())
            if (column.equals(c.getString(1)))
                count++;
        c.close();
        // The readable database is handed back to the helper only after the cursor is closed.
        db.releaseDatabase(sql);
        return count;
    }
}
