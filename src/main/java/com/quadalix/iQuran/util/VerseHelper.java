/*
 * Loads verse translations and runs full-text searches over a SQLite metadata database reached
 * through one lazily created MetaDbHelper kept in a static field. Most readers first call
 * ensureMetaData, which goes through copyMetaData and isMetaDataCopied, then getDatabase, and then
 * pick a table named trans<N>fts from the translation number, with trans3fts used for numbers the
 * switch does not list. Translation number 1000 is served from bookmark notes instead of the
 * database. When dbLoadFailed is set, the whole-surah loader reads plain text files, one line per
 * verse, from app assets or the translations directory. closeDatabase drops the shared helper so
 * the next getDatabase call builds a new one.
 */
package com.quadalix.iQuran.util;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;
import android.text.SpannableStringBuilder;

import com.quadalix.iQuran.bookmarks.BookmarkStore;
import com.quadalix.iQuran.bookmarks.StorageManager;
import com.quadalix.iQuran.data.model.Bookmark;
import com.quadalix.iQuran.data.model.SearchResultsSection;
import com.quadalix.iQuran.data.model.SurahVerse;
import com.quadalix.iQuran.logging.Logger;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Collection;

public class VerseHelper {

    /**
     * When true, getDatabase stops creating the helper, isTranslationInstalled starts checking
     * files on disk, and loadTranslation reads text files instead of querying. It starts false
     * and, being public and non-final, can be changed from outside this class.
     */
    @SuppressWarnings("unused")
    public static boolean dbLoadFailed = false;
    /**
     * Shared helper handed out by getDatabase; null until first created and null again after
     * closeDatabase.
     */
    private static MetaDbHelper database;
    /**
     * Set while copyMetaData opens the database, so an overlapping second call returns false
     * instead of opening it again; the finally block clears it even if opening throws.
     */
    private static boolean copyInProgress = false;

    /**
     * Returns true only when isMetaDataCopied already reports true. Otherwise the non-forced
     * copyMetaData path may open the database once but still returns false, so the caller skips
     * its work on that call.
     */
    public static boolean ensureMetaData(Context context) {
        return copyMetaData(context, false);
    }

    public static boolean isMetaDataCopied(Context context) {
        // With no storage the data is reported as already present, so ensureMetaData returns true
        // and callers go on to getDatabase, which then yields an earlier helper or null.
        if (!StorageManager.isStorageAvailable())
            return true;

        // Storage is known to be available here, so a null helper means dbLoadFailed is set; that
        // case also counts as copied, so no copy is tried for it.
        MetaDbHelper helper = VerseHelper.getDatabase(context);
        return helper == null || helper.isDatabaseCopied();
    }

    @SuppressWarnings("UnnecessaryLocalVariable")
    public static boolean isTranslationInstalled(int translationId, int surah, Context context) {
        Logger.debug("VERSEHELPER", "Checking if translation is installed: " + translationId + " surah: " + surah + "  DB CANNOT LOAD? " + dbLoadFailed);
        boolean result = true;

        if (dbLoadFailed) {
            if (translationId == 3) {
                Logger.debug("VERSEHELPER", "Shakir installed by default");
                result = true;

            } else if (translationId == 1000) {
                Logger.debug("VERSEHELPER","Notes installed by default");
                result = true;
                
            } else if (QuranUtils.isTranslationAvailable(1, translationId)) {
                Logger.debug("VERSEHELPER", "Checking if chapter available for translator on disk...");
                File transFile = new File(StorageManager.getTransDir(context), translationId + "/" + QuranUtils.getFileName(surah) + ".dat");
                if (transFile.exists()) {
                    Logger.debug("VERSEHELPER", "True, file exists");
                    result = true;
                } else {
                    Logger.debug("VERSEHELPER", "Transltion for chapter NOT found");
                    result = false;
                }
            } else {
                result = false;
            }
        }

        return result;
    }

    /**
     * Creates the helper only when none exists, dbLoadFailed is false and storage is available.
     * Every later call returns that same instance, even if storage has since gone away. It returns
     * null while those conditions block creation and nothing was created before.
     */
    public static MetaDbHelper getDatabase(Context context) {
        if ((database == null)  && (!dbLoadFailed) && (StorageManager.isStorageAvailable())){
            database = new MetaDbHelper(context);
            Logger.debug("VERSEHELPER", "Database initialized, database copied already? " + database.isDatabaseCopied());
            ArrayList<SurahVerse> sp = new ArrayList<>();
        }
        return database;
    }

    /**
     * With force false it returns true at once when isMetaDataCopied does; with force true that
     * check is skipped. It then returns false if storage is missing or another call is already
     * inside. Otherwise it opens a readable database on the shared helper and closes it right
     * away, and returns false in every case past the first check.
     */
    @SuppressWarnings("UnusedReturnValue")
    public static boolean copyMetaData(Context context, boolean force) {
        if (!force)
            if (isMetaDataCopied(context)) {
                Logger.debug("VERSEHELPER", "External meta data already exists");
                return true;
            }

        if (!StorageManager.isStorageAvailable()) {
            Logger.debug("VERSEHELPER", "External Storage not found");
            return false;
        }

        if (copyInProgress) {
            Logger.debug("VERSEHELPER", "Already copying file, ignoring request");
            return false;
        } else {
            copyInProgress = true;
            Logger.debug("VERSEHELPER", "Copying meta data, force? " + force);
            SQLiteDatabase db = null;
            try {
                // With force false, this line is reached only after isMetaDataCopied found a
                // non-null helper that is not yet copied.
                db = getDatabase(context).getReadableDatabase();
                if (db != null)
                    db.close();
            } finally {
                // Clearing the flag in finally keeps a failed open from blocking every later copy
                // attempt.
                copyInProgress = false;
            }
        }
        copyInProgress = false;
        
        return false;
    }

    /**
     * Returns one slot per verse, with slot verse-1 holding that verse's text. Slots stay null for
     * verses with no row, no note or no line. Failures are logged, and whatever was filled before
     * them is still returned, so callers must expect null entries.
     */
    @SuppressWarnings("ResultOfMethodCallIgnored")
    public static String[] loadTranslation(int surahIndex, int translationIndex, Context context) {
        int verseIndex = 0;
        // The array length equals the surah's verse count, so index i always means verse i+1
        // whichever source fills it.
        String[] translation = new String[QuranUtils.getVerseCount(surahIndex)];

        if (translationIndex == 1000) {
            // Number 1000 fills slots from the surah's bookmark notes. A bookmark whose verse
            // falls outside 1..verse count throws inside the loop and is skipped, while the
            // remaining notes still load.
            Collection<Bookmark> bm = BookmarkStore.instance.getSurahBookmarks(surahIndex, 0, false);
            if (bm != null) {
                for (Bookmark b : bm) {
                    try {
                        translation[b.getVerse() - 1] = b.getNote();
                    } catch (Exception ignored) {
                    }
                }
            }

        } else if (ensureMetaData(context)) {
            InputStreamReader reader = null;
            BufferedReader breader = null;
            SQLiteDatabase db = null;

            Logger.debug("VERSEHELPER", "Database exists, opening..");
            // Called to create the shared helper if needed; the result is read through the static
            // field on the next line.
            getDatabase(context);

            // When the helper exists the database is queried. The file fallback below runs only
            // when it is missing and dbLoadFailed is set. With no helper and the flag clear, such
            // as when storage was unavailable from the start, every slot stays null.
            if ((database != null) && (database != null)) {
                try {
                    // trans3fts is the default for any number the switch does not list, so 40
                    // reads trans3fts, while 0..22 map to trans0fts..trans22fts. Ordering by
                    // CAST(verse AS INTEGER) sorts numerically, so verse 10 comes after 9 even if
                    // the column stores text.
                    String query = "SELECT verse, translation FROM  trans3fts WHERE surah = ? order by CAST(verse AS INTEGER)";

                    switch (translationIndex) {
                        case 0:
                            query = "SELECT verse, translation FROM  trans0fts WHERE surah = ? order by CAST(verse AS INTEGER)";
                            break;

                        case 1:
                            query = "SELECT verse, translation FROM  trans1fts WHERE surah = ? order by CAST(verse AS INTEGER)";
                            break;

                        case 2:
                            query = "SELECT verse, translation FROM  trans2fts WHERE surah = ? order by CAST(verse AS INTEGER)";
                            break;

                        case 3:
                            query = "SELECT verse, translation FROM  trans3fts WHERE surah = ? order by CAST(verse AS INTEGER)";
                            break;

                        case 4:
                            query = "SELECT verse, translation FROM  trans4fts WHERE surah = ? order by CAST(verse AS INTEGER)";
                            break;

                        case 5:
                            query = "SELECT verse, translation FROM  trans5fts WHERE surah = ? order by CAST(verse AS INTEGER)";
                            break;

                        case 6:
                            query = "SELECT verse, translation FROM  trans6fts WHERE surah = ? order by CAST(verse AS INTEGER)";
                            break;

                        case 7:
                            query = "SELECT verse, translation FROM  trans7fts WHERE surah = ? order by CAST(verse AS INTEGER)";
                            break;

                        case 8:
                            query = "SELECT verse, translation FROM  trans8fts WHERE surah = ? order by CAST(verse AS INTEGER)";
                            break;

                        case 9:
                            query = "SELECT verse, translation FROM  trans9fts WHERE surah = ? order by CAST(verse AS INTEGER)";
                            break;

                        case 10:
                            query = "SELECT verse, translation FROM  trans10fts WHERE surah = ? order by CAST(verse AS INTEGER)";
                            break;

                        case 11:
                            query = "SELECT verse, translation FROM  trans11fts WHERE surah = ? order by CAST(verse AS INTEGER)";
                            break;

                        case 12:
                            query = "SELECT verse, translation FROM  trans12fts WHERE surah = ? order by CAST(verse AS INTEGER)";
                            break;

                        case 13:
                            query = "SELECT verse, translation FROM  trans13fts WHERE surah = ? order by CAST(verse AS INTEGER)";
                            break;

                        case 14:
                            query = "SELECT verse, translation FROM  trans14fts WHERE surah = ? order by CAST(verse AS INTEGER)";
                            break;

                        case 15:
                            query = "SELECT verse, translation FROM  trans15fts WHERE surah = ? order by CAST(verse AS INTEGER)";
                            break;

                        case 16:
                            query = "SELECT verse, translation FROM  trans16fts WHERE surah = ? order by CAST(verse AS INTEGER)";
                            break;

                        case 17:
                            query = "SELECT verse, translation FROM  trans17fts WHERE surah = ? order by CAST(verse AS INTEGER)";
                            break;

                        case 18:
                            query = "SELECT verse, translation FROM  trans18fts WHERE surah = ? order by CAST(verse AS INTEGER)";
                            break;

                        case 19:
                            query = "SELECT verse, translation FROM  trans19fts WHERE surah = ? order by CAST(verse AS INTEGER)";
                            break;

                        case 20:
                            query = "SELECT verse, translation FROM  trans20fts WHERE surah = ? order by CAST(verse AS INTEGER)";
                            break;

                        case 21:
                            query = "SELECT verse, translation FROM  trans21fts WHERE surah = ? order by CAST(verse AS INTEGER)";
                            break;

                        case 22:
                            query = "SELECT verse, translation FROM  trans22fts WHERE surah = ? order by CAST(verse AS INTEGER)";
                            break;
                    }

                    Cursor cursor = null;
                    Logger.debug("VERSEHELPER", "Running get translation query...");
                    // Only the cursor is closed in this method; the database object is left to the
                    // helper and to closeDatabase.
                    db = database.getReadableDatabase();

                    //noinspection TryFinallyCanBeTryWithResources
                    try {
                        // Only the surah number is bound as an argument; the table name comes from
                        // the fixed strings in the switch.
                        cursor = db.rawQuery(query, new String[]{String.valueOf(surahIndex)});
                        while (cursor.moveToNext()) {
                            int verse = cursor.getInt(0);
                            String translationString = cursor.getString(1);
                            // Each row is placed by its own verse number, not by row position, so
                            // missing verses leave null gaps. A verse of 0 or past the array
                            // throws and ends the loop; the catch below keeps the rows already
                            // stored.
                            translation[verse - 1] = translationString;
                        }
                    } finally {
                        if (cursor != null)
                            cursor.close();
                    }

                    Logger.debug("VERSEHELPER", "Query Executed on sqlite: " + db.getVersion());

                } catch (Exception ex) {
                    // Any failure, including failing to open the database, is only logged; the
                    // array is still returned.
                    ex.printStackTrace();
                    Logger.error("VERSEHELPER", "Could not open db: " + ex.toString());

                }

            } else if (dbLoadFailed) {
                if (translationIndex == 3) {
                    InputStream inputStream;

                    try {
                        inputStream = context.getAssets().open("translations/3/" + QuranUtils.getFileName(surahIndex) + ".jet");
                        reader = new InputStreamReader(inputStream);
                        breader = new BufferedReader(reader);
                        String thisLine;

                        while (((thisLine = breader.readLine()) != null)) {
                            translation[verseIndex++] = thisLine;
                        }

                        // Close the InputStream
                        breader.close();
                        reader.close();
                    } catch (IOException ex) {
                        ex.printStackTrace();
                        Logger.error("VERSEHELPER", "AlQuran: Exception: " + ex.toString());
                    }
                } else {
                    // Other translations need QuranUtils to accept the surah and translation pair
                    // and a .dat file under <transDir>/<translation number>/. If the file is
                    // absent, nothing is read and all slots stay null.
                    if (QuranUtils.isTranslationAvailable(surahIndex, translationIndex)) {
                        File fin = new File(StorageManager.getTransDir(context), translationIndex + "/" + QuranUtils.getFileName(surahIndex) + ".dat");
                        if (fin.exists()) {
                            try {
                                FileInputStream fis = new FileInputStream(fin);
                                reader = new InputStreamReader(fis);
                                breader = new BufferedReader(reader);
                                String thisLine;

                                // Lines are stored by position as in the asset branch; only one of
                                // the two branches runs, so verseIndex starts at 0 here too.
                                while (((thisLine = breader.readLine()) != null)) {
                                    translation[verseIndex++] = thisLine;
                                }

                                breader.close();
                                reader.close();
                            } catch (IOException ex) {
                                ex.printStackTrace();
                                Logger.error("VERSEHELPER", "AlQuran: Exception: " + ex.toString());
                            }
                        }
                    } else {
                        Logger.debug("VERSEHELPER", "AlQuran: Cannot Load as SDCard is not ready!!");
                    }
                }

            }
        }
        return translation;
    }

    /**
     * Reports true only when storage is available and the directory returned by
     * StorageManager.getBookmarksDir is non-null and exists. An exception while resolving it is
     * printed and gives false.
     */
    public static boolean isMetaDataFilePresent(Context context) {
        if (!StorageManager.isStorageAvailable())
            return false;

        try {
            File file = StorageManager.getBookmarksDir(context);
            return (file != null && file.exists());
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return false;
    }

    /**
     * Only makes sure the metadata check has run and the shared helper exists. It reads nothing
     * and always returns null, whatever surah and translation numbers are passed.
     */
    @SuppressWarnings("UnusedReturnValue")
    public static byte[] loadChapterData(int surahIndex, int translationIndex, Context context) {
        if (ensureMetaData(context)) {
            getDatabase(context);
        }
        return null;
    }

	/**
	 * Looks up one verse with a single query keyed on surah and verse and returns column 1 of the
	 * first matching row. It returns an empty string when metadata is not ready, the helper is
	 * null, no row matches or the query throws. It can return null if the stored text itself is
	 * null. Number -1 reads the simplearabic table, 0..22 their trans<N>fts tables, and any other
	 * number trans3fts.
	 */
	public static String getVerseTranslation(int surahIndex, int verseIndex,
			int translationIndex, Context context) {
		
		String translation = "";
        if (ensureMetaData(context)) {
            SQLiteDatabase db = null;

            getDatabase(context);

            if (database != null) {
                try {
                    String query = "SELECT verse, translation FROM  trans3fts WHERE surah = ? AND verse = ?";

                    switch (translationIndex) {
                        // -1 selects the simplearabic table; neither loadTranslation nor
                        // searchTranslations has this case, so there -1 falls back to trans3fts.
                        case -1:
                            query = "SELECT verse, translation FROM  simplearabic WHERE surah = ? AND verse = ?";
                            break;
                        	
                        case 0:
                            query = "SELECT verse, translation FROM  trans0fts WHERE surah = ? AND verse = ?";
                            break;

                        case 1:
                            query = "SELECT verse, translation FROM  trans1fts WHERE surah = ? AND verse = ?";
                            break;

                        case 2:
                            query = "SELECT verse, translation FROM  trans2fts WHERE surah = ? AND verse = ?";
                            break;

                        case 3:
                            query = "SELECT verse, translation FROM  trans3fts WHERE surah = ? AND verse = ?";
                            break;

                        case 4:
                            query = "SELECT verse, translation FROM  trans4fts WHERE surah = ? AND verse = ?";
                            break;

                        case 5:
                            query = "SELECT verse, translation FROM  trans5fts WHERE surah = ? AND verse = ?";
                            break;

                        case 6:
                            query = "SELECT verse, translation FROM  trans6fts WHERE surah = ? AND verse = ?";
                            break;

                        case 7:
                            query = "SELECT verse, translation FROM  trans7fts WHERE surah = ? AND verse = ?";
                            break;

                        case 8:
                            query = "SELECT verse, translation FROM  trans8fts WHERE surah = ? AND verse = ?";
                            break;

                        case 9:
                            query = "SELECT verse, translation FROM  trans9fts WHERE surah = ? AND verse = ?";
                            break;

                        case 10:
                            query = "SELECT verse, translation FROM  trans10fts WHERE surah = ? AND verse = ?";
                            break;

                        case 11:
                            query = "SELECT verse, translation FROM  trans11fts WHERE surah = ? AND verse = ?";
                            break;

                        case 12:
                            query = "SELECT verse, translation FROM  trans12fts WHERE surah = ? AND verse = ?";
                            break;

                        case 13:
                            query = "SELECT verse, translation FROM  trans13fts WHERE surah = ? AND verse = ?";
                            break;

                        case 14:
                            query = "SELECT verse, translation FROM  trans14fts WHERE surah = ? AND verse = ?";
                            break;

                        case 15:
                            query = "SELECT verse, translation FROM  trans15fts WHERE surah = ? AND verse = ?";
                            break;

                        case 16:
                            query = "SELECT verse, translation FROM  trans16fts WHERE surah = ? AND verse = ?";
                            break;

                        case 17:
                            query = "SELECT verse, translation FROM  trans17fts WHERE surah = ? AND verse = ?";
                            break;

                        case 18:
                            query = "SELECT verse, translation FROM  trans18fts WHERE surah = ? AND verse = ?";
                            break;

                        case 19:
                            query = "SELECT verse, translation FROM  trans19fts WHERE surah = ? AND verse = ?";
                            break;

                        case 20:
                            query = "SELECT verse, translation FROM  trans20fts WHERE surah = ? AND verse = ?";
                            break;

                        case 21:
                            query = "SELECT verse, translation FROM  trans21fts WHERE surah = ? AND verse = ?";
                            break;

                        case 22:
                            query = "SELECT verse, translation FROM  trans22fts WHERE surah = ? AND verse = ?";
                            break;
                    }

                    Cursor cursor = null;
                    Logger.debug("VERSEHELPER", "Running verse translation query...");
                    db = database.getReadableDatabase();

                    try {
                        cursor = db.rawQuery(query, new String[]{String.valueOf(surahIndex), String.valueOf(verseIndex)});
                        // Only the first row is used; any further rows for the same surah and
                        // verse are ignored.
                        if (cursor.moveToNext()) {
                            String translationString = cursor.getString(1);
                            // Returning inside the try still runs the finally block, so the cursor
                            // is closed before the value leaves the method.
                            return translationString;
                        }
                    } finally {
                        if (cursor != null)
                            cursor.close();
                    }

                    // Reached only when no row matched, after which the empty default is returned.
                    Logger.debug("VERSEHELPER", "Query Executed on sqlite: " + db.getVersion());

                } catch (Exception ex) {
                    ex.printStackTrace();
                    Logger.error("VERSEHELPER", "Could not open db: " + ex.toString());

                }

            } 
        }
        return translation;
	}

	/**
	 * Runs a full-text search on one translation table and groups hits into one
	 * SearchResultsSection per surah, in surah then verse order. LIMIT 20 caps the total across
	 * all surahs, not each section, so a broad search over the whole book can stop inside an early
	 * surah. It returns an empty list when storage is missing, metadata is not ready, the helper
	 * is null or the query fails. Sections built before a failure are kept.
	 */
	public static ArrayList<SearchResultsSection> searchTranslations(Context context, String term,
			int translationIndex, int surahSearchIndex) {
		ArrayList<SearchResultsSection> searchResults = new ArrayList<>();
		String state = Environment.getExternalStorageState();

		if (!StorageManager.isStorageAvailable())
			return searchResults;

		if (ensureMetaData(context)) {
			SQLiteDatabase db = null;

			getDatabase(context);

			if (database != null) {
				try {
					// As in the other lookups, trans3fts is the default for numbers outside 0..22.
					// The MATCH operand is the table name, which in SQLite FTS tests the term
					// against every column of the row. The surah bounds are compared after CAST to
					// integers, so 9 sorts and compares below 10.
					String query = "SELECT surah, verse, translation FROM  trans3fts WHERE CAST(surah AS INTEGER)  >= ? AND CAST(surah AS INTEGER)  <= ?  AND trans3fts MATCH ? ORDER BY CAST(surah AS INTEGER), CAST(verse AS INTEGER) LIMIT 20";

					switch (translationIndex) {

						case 0:
							query = "SELECT surah, verse, translation FROM  trans0fts WHERE CAST(surah AS INTEGER) >= ? AND CAST(surah AS INTEGER) <= ? AND trans0fts MATCH ? ORDER BY CAST(surah AS INTEGER), CAST(verse AS INTEGER) LIMIT 20";
							break;

						case 1:
							query = "SELECT surah, verse, translation FROM  trans1fts WHERE CAST(surah AS INTEGER)  >= ? AND CAST(surah AS INTEGER)  <= ?  AND trans1fts MATCH ? ORDER BY CAST(surah AS INTEGER), CAST(verse AS INTEGER) LIMIT 20";
							break;

						case 2:
							query = "SELECT surah, verse, translation FROM  trans2fts WHERE CAST(surah AS INTEGER)  >= ? AND CAST(surah AS INTEGER)  <= ?  AND trans2fts MATCH ? ORDER BY CAST(surah AS INTEGER), CAST(verse AS INTEGER) LIMIT 20";
							break;

						case 3:
							query = "SELECT surah, verse, translation FROM  trans3fts WHERE CAST(surah AS INTEGER)  >= ? AND CAST(surah AS INTEGER)  <= ?  AND trans3fts MATCH ? ORDER BY CAST(surah AS INTEGER), CAST(verse AS INTEGER) LIMIT 20";
							break;

						case 4:
							query = "SELECT surah, verse, translation FROM  trans4fts WHERE CAST(surah AS INTEGER)  >= ? AND CAST(surah AS INTEGER)   <= ?  AND trans4fts MATCH ? ORDER BY CAST(surah AS INTEGER), CAST(verse AS INTEGER) LIMIT 20";
							break;

						case 5:
							query = "SELECT surah, verse, translation FROM  trans5fts WHERE CAST(surah AS INTEGER)  >= ? AND CAST(surah AS INTEGER)  <= ?  AND trans5fts MATCH ? ORDER BY CAST(surah AS INTEGER), CAST(verse AS INTEGER) LIMIT 20";
							break;

						case 6:
							query = "SELECT surah, verse, translation FROM  trans6fts WHERE CAST(surah AS INTEGER)  >= ? AND CAST(surah AS INTEGER)  <= ?  AND trans6fts MATCH ? ORDER BY CAST(surah AS INTEGER), CAST(verse AS INTEGER) LIMIT 20";
							break;

						case 7:
							query = "SELECT surah, verse, translation FROM  trans7fts WHERE CAST(surah AS INTEGER)  >= ? AND CAST(surah AS INTEGER)  <= ?  AND trans7fts MATCH ? ORDER BY CAST(surah AS INTEGER), CAST(verse AS INTEGER) LIMIT 20";
							break;

						case 8:
							query = "SELECT surah, verse, translation FROM  trans8fts WHERE CAST(surah AS INTEGER)  >= ? AND CAST(surah AS INTEGER)  <= ?  AND trans8fts MATCH ? ORDER BY CAST(surah AS INTEGER), CAST(verse AS INTEGER) LIMIT 20";
							break;

						case 9:
							query = "SELECT surah, verse, translation FROM  trans9fts WHERE CAST(surah AS INTEGER)  >= ? AND CAST(surah AS INTEGER)  <= ?  AND trans9fts MATCH ? ORDER BY CAST(surah AS INTEGER), CAST(verse AS INTEGER) LIMIT 20";
							break;

						case 10:
							query = "SELECT surah, verse, translation FROM  trans10fts WHERE CAST(surah AS INTEGER)  >= ? AND CAST(surah AS INTEGER)  <= ?  AND trans10fts MATCH ? ORDER BY CAST(surah AS INTEGER), CAST(verse AS INTEGER) LIMIT 20";
							break;

						case 11:
							query = "SELECT surah, verse, translation FROM  trans11fts WHERE CAST(surah AS INTEGER)  >= ? AND CAST(surah AS INTEGER)  <= ?  AND trans11fts MATCH ? ORDER BY CAST(surah AS INTEGER), CAST(verse AS INTEGER) LIMIT 20";
							break;

						case 12:
							query = "SELECT surah, verse, translation FROM  trans12fts WHERE CAST(surah AS INTEGER)  >= ? AND CAST(surah AS INTEGER)  <= ?  AND trans12fts MATCH ? ORDER BY CAST(surah AS INTEGER), CAST(verse AS INTEGER) LIMIT 20";
							break;

						case 13:
							query = "SELECT surah, verse, translation FROM  trans13fts WHERE CAST(surah AS INTEGER)  >= ? AND CAST(surah AS INTEGER)  <= ?  AND trans13fts MATCH ? ORDER BY CAST(surah AS INTEGER), CAST(verse AS INTEGER) LIMIT 20";
							break;

						case 14:
							query = "SELECT surah, verse, translation FROM  trans14fts WHERE CAST(surah AS INTEGER)  >= ? AND CAST(surah AS INTEGER)  <= ?  AND trans14fts MATCH ? ORDER BY CAST(surah AS INTEGER), CAST(verse AS INTEGER) LIMIT 20";
							break;

						case 15:
							query = "SELECT surah, verse, translation FROM  trans15fts WHERE CAST(surah AS INTEGER)  >= ? AND CAST(surah AS INTEGER)  <= ?  AND trans15fts MATCH ? ORDER BY CAST(surah AS INTEGER), CAST(verse AS INTEGER) LIMIT 20";
							break;

						case 16:
							query = "SELECT surah, verse, translation FROM  trans16fts WHERE CAST(surah AS INTEGER)  >= ? AND CAST(surah AS INTEGER)  <= ?  AND trans16fts MATCH ? ORDER BY CAST(surah AS INTEGER), CAST(verse AS INTEGER) LIMIT 20";
							break;

						case 17:
							query = "SELECT surah, verse, translation FROM  trans17fts WHERE CAST(surah AS INTEGER)  >= ? AND CAST(surah AS INTEGER)  <= ?  AND trans17fts MATCH ? ORDER BY CAST(surah AS INTEGER), CAST(verse AS INTEGER) LIMIT 20";
							break;

						case 18:
							query = "SELECT surah, verse, translation FROM  trans18fts WHERE CAST(surah AS INTEGER)  >= ? AND CAST(surah AS INTEGER)  <= ?  AND trans18fts MATCH ? ORDER BY CAST(surah AS INTEGER), CAST(verse AS INTEGER) LIMIT 20";
							break;

						case 19:
							query = "SELECT surah, verse, translation FROM  trans19fts WHERE CAST(surah AS INTEGER)  >= ? AND CAST(surah AS INTEGER)  <= ?  AND trans19fts MATCH ? ORDER BY CAST(surah AS INTEGER), CAST(verse AS INTEGER) LIMIT 20";
							break;

						case 20:
							query = "SELECT surah, verse, translation FROM  trans20fts WHERE CAST(surah AS INTEGER)  >= ? AND CAST(surah AS INTEGER)  <= ?  AND trans20fts MATCH ? ORDER BY CAST(surah AS INTEGER), CAST(verse AS INTEGER) LIMIT 20";
							break;

						case 21:
							query = "SELECT surah, verse, translation FROM  trans21fts WHERE CAST(surah AS INTEGER)  >= ? AND CAST(surah AS INTEGER)  <= ?  AND trans21fts MATCH ? ORDER BY CAST(surah AS INTEGER), CAST(verse AS INTEGER) LIMIT 20";
							break;

						case 22:
							query = "SELECT surah, verse, translation FROM  trans22fts WHERE CAST(surah AS INTEGER)  >= ? AND CAST(surah AS INTEGER)  <= ?  AND trans22fts MATCH ? ORDER BY CAST(surah AS INTEGER), CAST(verse AS INTEGER) LIMIT 20";
							break;
					}

					Cursor cursor = null;
					Logger.debug("VERSEHELPER", "Running search query... ");
					db = database.getReadableDatabase();

					int currentSurah = -1;

					// A surahSearchIndex of -1 searches the whole range 1..114; any other value
					// sets both bounds to that one surah, so 18 gives 18..18.
					int surahStart = surahSearchIndex == -1 ? 1 : surahSearchIndex;
					int surahEnd = surahSearchIndex == -1 ? 114 : surahSearchIndex;

					// A null term is swapped for an empty string, so no selection argument passed
					// to rawQuery is null.
					if (term == null) {
						term = "";
					}

					// The section currently being filled. It is set before first use because
					// currentSurah starts at -1, which no stored surah number equals.
					SearchResultsSection rs = null;

					//noinspection TryFinallyCanBeTryWithResources
					try {
						cursor = db.rawQuery(query, new String[]{String.valueOf(surahStart), String.valueOf(surahEnd), term});

						while (cursor.moveToNext()) {
							int surah = cursor.getInt(0);
							int verse = cursor.getInt(1);
							String translationString = cursor.getString(2);

							// Rows whose text is null are skipped entirely and never open a
							// section.
							if (translationString != null) {
								// A new section starts whenever the surah changes, and the ORDER
								// BY ensures each surah gets only one section. Example: rows
								// (2,5), (2,9), (3,1) yield a surah 2 section with verses 5 and 9,
								// then a surah 3 section with verse 1.
								if (currentSurah != surah) {
									rs = new SearchResultsSection();
									rs.SearchedSurah = surah;
									searchResults.add(rs);
									currentSurah = surah;
								}

								SurahVerse sp = new SurahVerse();
								sp.Verse = verse;
								sp.Translation = new SpannableStringBuilder(translationString);
								rs.Verses.add(sp);
							}
						}

					} finally {
						if (cursor != null)
							cursor.close();
					}

				} catch (Exception ex) {
					ex.printStackTrace();
					Logger.error("VERSEHELPER", "Could not open db: " + ex.toString());

				}
            }
		}
		return searchResults;
	}

	/**
	 * Closes the shared helper and always clears the field, even if close throws, so the next
	 * getDatabase call may build a fresh helper. With no helper open it does nothing.
	 */
	public static void closeDatabase() {
        if (database != null) {
            try {
                Logger.debug("VERSEHELPER", "Closing DB");
                database.close();
            } catch (Exception ignored) {
            } finally {
                database = null;
            }
        }
    }
}
