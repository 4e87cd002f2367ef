/*
 * Reads Arabic verse bytes, translations and full-text search results from one read-only SQLite
 * file, meta.dat, kept in the app's meta folder, and can fall back to per-surah text files when
 * that database cannot be loaded. Before each read, copyMetaFromAssets makes sure meta.dat exists
 * by copying a bundled asset to a temporary meta.gz and unpacking it with ChapterHelper.unzip.
 * openDatabase then lazily opens one shared jsqlite connection held in a static field. The static
 * flags copyInProgress and databaseUnavailable are shared by all methods: the first blocks
 * overlapping copies, and the second switches reads to file-based fallbacks once opening fails.
 * Each query method records its SQL text in openQueries, close() releases the connection so the
 * next read reopens it, and a forced refresh takes two calls, recopyMetaFromAssets then
 * unzipMetaFile, because only the second clears the copy flag after a successful copy.
 */
package com.quadalix.iQuranCommon.Helpers;

import android.content.Context;
import android.os.Environment;
import android.text.SpannableStringBuilder;

import com.quadalix.iQuranCommon.BookmarksSection;
import com.quadalix.iQuranCommon.IO.Log;
import com.quadalix.iQuranCommon.SearchResultsSection;
import com.quadalix.iQuranCommon.data.FileManager;
import com.quadalix.iQuranCommon.data.QuranController;
import com.quadalix.iQuranCommon.data.model.Bookmark;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;

import jsqlite.Database;
import jsqlite.Stmt;

public class SurahVerseHelper {
	private static int requestCodeOne = 50;
	private static int requestCodeTwo = 51;
	private static int requestCodeThree = 52;
	/**
	 * Public and static. Once openDatabase sets it to true, nothing in this class sets it back, so
	 * openDatabase stops trying to open meta.dat, and isTranslationInstalled and
	 * getTranslationChapter switch to their asset and file fallbacks.
	 */
	public static boolean databaseUnavailable = false;
	/**
	 * Guards the copy paths: copyMetaFromAssets and recopyMetaFromAssets return false without
	 * doing anything while it is set.
	 */
	private static boolean copyInProgress = false;
	/**
	 * The one shared connection to meta.dat. It is null until openDatabase succeeds, and null
	 * again after close() or a failed open.
	 */
	private static Database database = null;
	/**
	 * Raw list of SQL strings, each added at most once by a query method after its statement is
	 * prepared, and walked by close(). openDatabase creates it fresh on each open attempt, so it
	 * is non-null whenever database is.
	 */
	private static ArrayList openQueries = null;
	
	/**
	 * Releases the shared connection. For each recorded SQL string it prepares a statement on the
	 * current connection and closes it, ignoring any failure, then drops the list and closes the
	 * database. Both fields end up null, so the next read goes through openDatabase and reopens
	 * meta.dat; databaseUnavailable is left as it was.
	 */
	public static void close() {
		if (openQueries != null) {
			for (int i=0; i<openQueries.size(); i++) {
				try {
					Stmt stmt = database.prepare((String) openQueries.get(i));
					if (stmt != null) {
		    			Log.debug("iQuran", "Closing Query: " + (String) openQueries.get(i));
		    			stmt.close();
					}
				}
				catch (Exception ex) {}
			}
			
			openQueries = null;
		}
		
		if (database != null) {
			try {
				Log.debug("iQuran", "Closing DB");
				database.close();
			}
			catch (Exception ex) {
			}
			finally {
				// Cleared in finally so that a failing close still lets openDatabase create a new
				// connection next time.
				database = null;
			}
			
		}
	}

	/**
	 * Location of the database file that openDatabase opens read-only.
	 */
	private static File getMetaFile (Context context) {
		File metaFolder = FileManager.getMetaFolder(context);
		
		return new File(metaFolder, "meta.dat");
	}
	
	public static boolean isStorageReady() {
		return FileManager.isStorageAvailable();
	}
	
	/**
	 * Reports whether meta.dat is present and large enough to count as complete. When storage is
	 * unavailable it returns true, unlike databaseExistsBookmarks, which returns false in that
	 * case.
	 */
	public static boolean databaseExists(Context context) {
		boolean databaseOfFilesExists = false;
    	File file = null;


    	if (!FileManager.isStorageAvailable()) {
    		databaseOfFilesExists = true;
    	}
    	else {  
    		try {
				File metaParentFolder = FileManager.getMetaFolder(context);
				
				// A missing meta folder is only logged: the method returns false and does not
				// create the folder.
				if (!metaParentFolder.exists())
					Log.debug("iQuran", "Creating meta directory: " + metaParentFolder.getPath());
				else {
					   file = new File(metaParentFolder, "meta.dat");
				    
					   if (file.exists()) {
						   long metaFileSize = file.length();
						   
						   Log.debug("iQuran", "Checking database file: " + metaFileSize);
						   
						   // The minimum length depends on ChapterHelper.isFullVersion. A file at
						   // or above the matching threshold gives true; a shorter one gives false
						   // and logs its size.
						   if (!ChapterHelper.isFullVersion) {
    						   if (metaFileSize >= 9524224L)
    							   databaseOfFilesExists = true;
    						   else
    							   Log.error("iQuran", "Meta file exists but size does NOT match. Current size: " + metaFileSize);
    					   }
    					   else {
    						   if (metaFileSize >= 53244928L)
    							   databaseOfFilesExists = true;
    						   else
    							   Log.error("iQuran", "Meta file exists but size does NOT match. Current size: " + metaFileSize);
    					   }
					   }
				}
    		} catch (Exception e) {
    			// Any exception, such as a failing folder lookup, leaves the result false.
    			e.printStackTrace();
    			Log.error("DEBUG", "Checking if DB Exists: Exception checking if database exists: " + e.toString());
    		}
    	}
    	
    	return databaseOfFilesExists;
	}

	/**
	 * Thin wrapper with the same result and side effects as copyMetaFromAssets.
	 */
	private static boolean prepareMetaFile(Context context) {
		return copyMetaFromAssets(context);
	}
	
	/**
	 * Ensures meta.dat exists and returns whether it does. If the file is already there, it
	 * returns true at once, which keeps the call cheap because every read method calls it first.
	 * Otherwise it copies the bundled asset meta/meta.jpg in 1024-byte chunks to meta.gz in the
	 * temp folder, unpacks that into the meta folder and reports whether meta.dat now exists. It
	 * returns false when storage is unavailable or when the copy flag is already set.
	 */
	private static boolean copyMetaFromAssets(Context context) {
    	File file = null;
    	boolean success = false;
    	
    	if (!FileManager.isStorageAvailable()) {
    		Log.debug("iQuran", "SD Card not found");
    	}
    	else {
    		if (copyInProgress) {
    			Log.debug("iQuran", "Already copying file, ignoring request");
    		}
    		else {
    			// Set before any work and cleared after the try/catch, so the flag is released
    			// whether the copy succeeds or throws.
    			copyInProgress = true;
    			
	    		try {
	    				File metaParentFolder = FileManager.getMetaFolder(context);
	    				
	    				file = new File(metaParentFolder, "meta.dat");
	    			    
	    				if (file.exists()) {
	    					success = file.exists();
	    				}
	    				else {
	    					try {
	    						file.exists();
	    					}
	    					catch (Exception ex) {}

	    					Log.debug("iQuran", "Opening from assets..");
	    					InputStream inputStream = context.getAssets().open("meta/meta.jpg");
	    					
	    					Log.debug("iQuran", "Checking previously copied temporary file");
	    					File tmpfile = new File(FileManager.getTempFolder(context), "meta.gz");
	    					
	    					// A meta.gz left from an earlier attempt is removed so that the copy
	    					// below starts from nothing.
	    					if (tmpfile.exists()) {
	    						try
	    						{
	    							tmpfile.delete();
	    						}
	    						catch (Exception ex) {}
	    					}

	    					Log.debug("iQuran", "Creating output stream");
	    					OutputStream outputStream = new FileOutputStream(tmpfile);


	    					int length;
	    					byte[] buf = new byte[1024];

	    					Log.debug("iQuran", "Copying file to: " + tmpfile.getPath());
	    					// read returns -1 at end of stream, and the loop also stops on a
	    					// 0-byte read.
	    					while ((length = inputStream.read(buf)) > 0) {
	    						outputStream.write(buf, 0, length);
	    					}

	    					outputStream.flush();
	    					outputStream.close();
	    					inputStream.close();

	    					Log.debug("iQuran", "Unziping metadata");
	    					try {
	    						// Unpacks into the meta folder. An unzip failure is logged but not
	    						// rethrown, so the result below still depends only on whether
	    						// meta.dat came out.
	    						ChapterHelper.unzip(tmpfile.getPath(), metaParentFolder, false);
	    						Log.debug("iQuran", "Deleting temporary file");
	    						tmpfile.delete();
	    						System.gc();
	    					}
	    					catch (Exception ex) {
	    						ex.printStackTrace();
	    						Log.error("iQuran", ex.toString());
	    					}

	    					// The result is judged by the target file, not by the copy or unzip
	    					// steps: if unzip produced no meta.dat, this is false.
	    					success = file.exists();
	    					
	    					Log.debug("iQuran", "[1] Copied metadata successfully: " + success);
	    				}
	    				
	    		} catch (Exception e) {
	    			Log.error("DEBUG", "Check if Exists: Exception checking if database exists: " + e.toString());
	    			success = false;
	    		}
    			copyInProgress = false;
    		}
    	}
    	
    	return success;
	}

	/**
	 * Forces a fresh copy. It deletes meta.dat from the old meta folder and from sibling folders
	 * named meta1 and meta2, then removes those folders. It then deletes the current meta.dat and
	 * copies the asset to meta.gz inside the current meta folder. It does not unpack;
	 * unzipMetaFile must be called next, and that call also clears copyInProgress. The result is
	 * true when meta.gz exists after the copy.
	 */
	public static boolean recopyMetaFromAssets(Context context) {
    	File file = null;
    	boolean success = false;
    	
    	if (!FileManager.isStorageAvailable()) {
    		Log.debug("iQuran", "SD Card not found");
    	}
    	else {
    		if (copyInProgress) {
    			Log.debug("iQuran", "Already copying file, ignoring request");
    		}
    		else {
    			copyInProgress = true;
    			
	    		try {
	    			File metaParentFolder = FileManager.getMetaFolder(context);
	    			File metaFolder = FileManager.getOldMetaFolder(context);
	    			// File.delete removes a folder only when it is empty, which is why meta.dat is
	    			// deleted before its folder.
	    			if (metaFolder.exists()) {
						File f = new File(metaFolder, "meta.dat");
						if (f.exists()) {
							try {
								f.delete();
							}
							catch (Exception ex) {}
						}
						try {
							metaFolder.delete();
						}
						catch (Exception ex) {}
	    			}
	    			
	    			
	    			// metaFolder is reassigned here, and the parent of meta1 is the same parent,
	    			// so both this lookup and the meta2 lookup resolve to siblings of the old meta
	    			// folder.
	    			metaFolder = new File(metaFolder.getParentFile(), "meta1");
	    			if (metaFolder.exists()) {
						File f = new File(metaFolder, "meta.dat");
						if (f.exists()) {
							try {
								f.delete();
							}
							catch (Exception ex) {}
						}
						try {
							metaFolder.delete();
						}
						catch (Exception ex) {}
	    			}
	    			
	    			metaFolder = new File(metaFolder.getParentFile(), "meta2");
	    			if (metaFolder.exists()) {
						File f = new File(metaFolder, "meta.dat");
						if (f.exists()) {
							try {
								f.delete();
							}
							catch (Exception ex) {}
						}
						try {
							metaFolder.delete();
						}
						catch (Exception ex) {}
	    			}
	    			
	    			// The current meta.dat is deleted before copying. Until unzipMetaFile runs,
	    			// databaseExists therefore reports false, and copyMetaFromAssets, blocked by
	    			// the still-set flag, returns false.
	    			file = new File(metaParentFolder, "meta.dat");
	    			file.exists();
    						
    				try {
	    				if (file.exists()) {
	    					Log.debug("iQuran", "File already exists, removing first");
	    					file.delete();
	    				}
    				}
    				catch (Exception ex) {}
    				
	    			Log.debug("iQuran", "Opening from assets..");
					InputStream inputStream = context.getAssets().open("meta/meta.jpg");
					
					Log.debug("iQuran", "Checking previously copied temporary file");
					// Unlike copyMetaFromAssets, the temporary meta.gz goes into the meta folder
					// itself, which is where unzipMetaFile looks for it.
					File tmpfile = new File(FileManager.getMetaFolder(context), "meta.gz");
					
					if (tmpfile.exists()) {
						try
						{
							tmpfile.delete();
						}
						catch (Exception ex) {}
					}

					Log.debug("iQuran", "Creating output stream");
					OutputStream outputStream = new FileOutputStream(tmpfile);

					int length;
					byte[] buf = new byte[1024];

					Log.debug("iQuran", "Copying file to: " + tmpfile.getPath());
					while ((length = inputStream.read(buf)) > 0) {
						outputStream.write(buf, 0, length);
					}

					outputStream.flush();
					outputStream.close();
					inputStream.close();

					// copyInProgress stays true on this path; only the catch below or a later
					// unzipMetaFile clears it.
					success = tmpfile.exists();
					Log.debug("iQuran", "[2] Copied metadata successfully: " + success);
	    				
	    		} catch (Exception e) {
    				// On failure the flag is cleared here so that later copy attempts are not
    				// blocked.
    				copyInProgress = false;
	    			Log.error("DEBUG", "Check if Exists: Exception checking if database exists: " + e.toString());
	    			success = false;
	    		}
    		}
    	}
    	
    	return success;
	}
	
	/**
	 * Second step after recopyMetaFromAssets: unpacks meta.gz from the meta folder into that same
	 * folder, deletes it, and returns whether meta.dat exists. Whenever storage is available it
	 * clears copyInProgress, even if unpacking failed, so copies are unblocked. It does not check
	 * the flag before starting.
	 */
	public static boolean unzipMetaFile(Context context) {
		File file = null;
    	boolean success = false;
    	
    	if (!FileManager.isStorageAvailable()) {
    		Log.debug("iQuran", "SD Card not found");
    	}
    	else {
	    		try {
	    			File metaParentFolder = FileManager.getMetaFolder(context);
	    			
	    			file = new File(metaParentFolder, "meta.dat");
	    			File tmpfile = new File(metaParentFolder, "meta.gz");
	    			
	    			Log.debug("iQuran", "Unziping metadata");
					try {
						// An unzip error is logged and leaves the result to the meta.dat check
						// below.
						ChapterHelper.unzip(tmpfile.getPath(), metaParentFolder, false);
						Log.debug("iQuran", "Deleting temporary file");
						tmpfile.delete();
						System.gc();
					}
					catch (Exception ex) {
						ex.printStackTrace();
						Log.error("iQuran", ex.toString());
					}

					success = file.exists();
					Log.debug("iQuran", "[3] Copied metadata successfully: " + success);
	    				
	    		} catch (Exception e) {
	    			Log.error("DEBUG", "Check if Exists: Exception checking if database exists: " + e.toString());
	    			success = false;
	    		}
	    		
	    		copyInProgress = false;
    	}
    	
    	return success;
	}
	

	/**
	 * Returns true whenever databaseUnavailable is false, since then every translation is read
	 * from the database. Only when the database is unavailable does it look further: translator
	 * ids 3 and 1000 are always reported installed, and any other id needs both
	 * ChapterHelper.hasChapterTranslation(1, id) and the file translations/<id>/<surah file
	 * name>.dat under the translations folder. Example: with the database unavailable, id 5 and
	 * surah 2 check for the surah-2 file name under folder 5.
	 */
	public static boolean isTranslationInstalled (int translatorId, int surahNumber, Context context) {
		boolean isInstalled = true;
		
		Log.debug("iQuran", "Checking if translation is installed: " + translatorId + " surah: " + surahNumber + "  DB CANNOT LOAD? " + databaseUnavailable);
		
		if (databaseUnavailable) {
			if (translatorId == 3) {
				isInstalled = true;
				Log.debug("iQuran", "Shakir installed by default");
			}
			else if (translatorId == 1000) {
				isInstalled = true;
				Log.debug("iQuran", "Notes installed by default");
			}
			else {
				isInstalled = false;
				// Availability is tested against chapter 1 for the translator, while the file
				// check below uses the requested surah.
				if (ChapterHelper.hasChapterTranslation(1, translatorId)) {
					Log.debug("iQuran", "Checking if chapter available for translator on disk...");
					File transDir = new File(FileManager.getTranslationsFolder(context), "" + translatorId + "/" + ChapterHelper.getSurahFileName(surahNumber) + ".dat");
					if (transDir.exists ()) {
						isInstalled = true;
						Log.debug("iQuran", "True, file exists");
					}
					else {
						Log.debug("iQuran", "Transltion for chapter NOT found");
					}
				}
			}
		}
		
		return isInstalled;
	}
	
	/**
	 * Lazily opens the shared connection and returns it, or null. It only tries when no connection
	 * exists, databaseUnavailable is false and storage is available; otherwise it returns the
	 * current value of database unchanged. Any failure here sets databaseUnavailable, which stops
	 * all further attempts.
	 */
	private static Database openDatabase (Context context) {
		if ((database == null) && !databaseUnavailable && FileManager.isStorageAvailable()) {
			try {
				database = new Database();
				Log.debug("iQuran", "Database initialized, database not loadable? " + jsqlite.Database.DatabaseNotAvailable);
				// The library exposes its own static availability flag after construction. Copying
				// it here means a library that cannot load marks the whole helper as unavailable.
				databaseUnavailable = jsqlite.Database.DatabaseNotAvailable;
				if (databaseUnavailable)
					database = null;
			}
			catch (Exception ex) {
				Log.error("iQuran","getSharedDB: " + ex.toString());
				database = null;
				
				databaseUnavailable = true;
			}
			try {
				// Opened read-only. If the constructor failed, database is null, and the resulting
				// exception lands in the catch below, which again marks the database unavailable.
				database.open(getMetaFile(context).getAbsolutePath(), jsqlite.Constants.SQLITE_OPEN_READONLY);
			}
			catch (Exception ex) {
				ex.printStackTrace();
				Log.error("iQuran", "Could not open db when getting shared DB: " + ex.toString());
				database = null;
				databaseUnavailable = true;
			}
			
			// A new list is created on every attempt, so SQL strings recorded against an earlier,
			// closed connection are forgotten.
			openQueries = new ArrayList();
		}
		
		return database;
	}

	/**
	 * Returns the stored bytes of one verse with a newline byte appended. It returns null when
	 * meta.dat cannot be ensured, the database is not open, no row matches or the row has an
	 * unexpected column count. Example: a 10-byte blob yields an 11-byte array whose index 10
	 * holds '\n'. Unlike the translation methods, it binds surah and verse as integers.
	 */
	public static byte[] getArabicVerse(int surahNumber, int verseNumber, Context context) {
		byte []chapter = null;
		
		//Without the metadata file on the SD Card there is nothing to read
    	if (!copyMetaFromAssets(context))
    		return chapter;
    	
    	// openDatabase can return null without throwing, for instance when storage is unavailable
    	// or databaseUnavailable is set, and then null is returned.
    	if (openDatabase(context) != null) {
    		try {
    			String query = "SELECT data FROM surahdata WHERE surah = :one AND verse = :two";
    			// Uses the static field directly, which openDatabase has just returned as
    			// non-null.
    			Stmt stmt = database.prepare(query);
    			
    			if (stmt != null) {
    				// The statement is closed after use. Its SQL text is recorded once in
    				// openQueries so close() can act on it later.
    				if (!openQueries.contains(query)) {
    					openQueries.add(query);
    				}
    				
    				stmt.bind(1, surahNumber);
    				stmt.bind(2, verseNumber);
    				
    				if (stmt.step()) {
    					// The query selects one column, so any other count means the row is
    					// ignored and null is returned.
    					if (stmt.column_count() == 1) {
		    				byte []data = stmt.column_bytes(0);
		    				chapter = new byte[data.length + 1];
		    				
		    				for (int i=0; i<data.length; i++) {
		    					chapter[i] = data[i];
		    				}
		    				
		    				//Append a \n
		    				chapter[chapter.length - 1] = '\n';
    					}

    				}
    				
    				// An exception thrown before this point jumps past the close to the catch
    				// below.
    				stmt.close();
    			}
    		}
    		catch (Exception e) {
    			e.printStackTrace();
    			Log.error("iQuran", "Getting arabic data, Could not open db: " + e.toString());
    		}
    	}
    	
    	return chapter;
	}

	/**
	 * Returns one verse's text for a translator, or an empty string when meta.dat cannot be
	 * ensured, the database is not open or no row matches. Translator ids 0 to 22 select table
	 * trans<id>fts, -1 selects simplearabic, and every other id falls back to trans3fts. For
	 * example, id 7 reads trans7fts and id 40 reads trans3fts.
	 */
	public static String getTranslationVerse(int surahNumber, int verseNumber, int translatorId, Context context) {
		String verse = "";

    	// If meta.dat cannot be ensured, the empty string is returned without touching the
    	// database.
    	if (copyMetaFromAssets(context)) {
        	Database db = openDatabase(context);
        	try {
        		if (db != null) {
        	    	String query = "";
        	        
        	    	switch (translatorId) {
        	    		case 0:
        	    			query = "SELECT verse, translation FROM  trans0fts WHERE surah = :one AND verse = :two";
        	    			break;
        	    			
        	    		case 1:
        	    			query = "SELECT verse, translation FROM  trans1fts WHERE surah = :one AND verse = :two";
        	    			break;
        	    			
        	    		case 2:
        	    			query = "SELECT verse, translation FROM  trans2fts WHERE surah = :one AND verse = :two";
        	    			break;
        	    			
        	    		case 3:
        	    			query = "SELECT verse, translation FROM  trans3fts WHERE surah = :one AND verse = :two";
        	    			break;
        	    			
        	    		case 4:
        	    			query = "SELECT verse, translation FROM  trans4fts WHERE surah = :one AND verse = :two";
        	    			break;
        	    			
        	    		case 5:
        	    			query = "SELECT verse, translation FROM  trans5fts WHERE surah = :one AND verse = :two";
        	    			break;
        	    			
        	    		case 6:
        	    			query = "SELECT verse, translation FROM  trans6fts WHERE surah = :one AND verse = :two";
        	    			break;
        	    			
        	    		case 7:
        	    			query = "SELECT verse, translation FROM  trans7fts WHERE surah = :one AND verse = :two";
        	    			break;
        	    			
        	    		case 8:
        	    			query = "SELECT verse, translation FROM  trans8fts WHERE surah = :one AND verse = :two";
        	    			break;
        	    			
        	    		case 9:
        	    			query = "SELECT verse, translation FROM  trans9fts WHERE surah = :one AND verse = :two";
        	    			break;
        	    			
        	    		case 10:
        	    			query = "SELECT verse, translation FROM  trans10fts WHERE surah = :one AND verse = :two";
        	    			break;
        	    			
        	    		case 11:
        	    			query = "SELECT verse, translation FROM  trans11fts WHERE surah = :one AND verse = :two";
        	    			break;
        	    			
        	    		case 12:
        	    			query = "SELECT verse, translation FROM  trans12fts WHERE surah = :one AND verse = :two";
        	    			break;
        	    			
        	    		case 13:
        	    			query = "SELECT verse, translation FROM  trans13fts WHERE surah = :one AND verse = :two";
        	    			break;
        	    			
        	    		case 14:
        	    			query = "SELECT verse, translation FROM  trans14fts WHERE surah = :one AND verse = :two";
        	    			break;
        	    			
        	    		case 15:
        	    			query = "SELECT verse, translation FROM  trans15fts WHERE surah = :one AND verse = :two";
        	    			break;
        	    
        	    		case 16:
        	    			query = "SELECT verse, translation FROM  trans16fts WHERE surah = :one AND verse = :two";
        	    			break;
        	    			
        	    		case 17:
        	    			query = "SELECT verse, translation FROM  trans17fts WHERE surah = :one AND verse = :two";
        	    			break;
        	    			
        	    		case 18:
        	    			query = "SELECT verse, translation FROM  trans18fts WHERE surah = :one AND verse = :two";
        	    			break;
        	    			
        	    		case 19:
        	    			query = "SELECT verse, translation FROM  trans19fts WHERE surah = :one AND verse = :two";
        	    			break;
        	    			
        	    		case 20:
        	    			query = "SELECT verse, translation FROM  trans20fts WHERE surah = :one AND verse = :two";
        	    			break;
        	    			
        	    		case 21:
        	    			query = "SELECT verse, translation FROM  trans21fts WHERE surah = :one AND verse = :two";
        	    			break;
        	    			
        	    		case 22:
        	    			query = "SELECT verse, translation FROM  trans22fts WHERE surah = :one AND verse = :two";
        	    			break;
        	    			
        	    		case -1:
        	    			//-1 selects the simplified Arabic text
        	    			query = "SELECT verse, translation FROM  simplearabic WHERE surah = :one AND verse = :two";
        	    			break;
        	    			
        	    		default:
        	    			query = "SELECT verse, translation FROM  trans3fts WHERE surah = :one AND verse = :two";
        	    	}
        	    	
        	    	Log.debug("iQuran", "Running verse translation query...");
        			
        			// Prepares on the static field; db above is the same object that openDatabase
        			// returned.
        			Stmt stmt = database.prepare(query);
        			
        			if (stmt != null) {
        				if (!openQueries.contains(query)) {
        					openQueries.add(query);
        				}
        				
        				// Surah and verse are bound as strings here, not as integers as in
        				// getArabicVerse.
        				stmt.bind(1, String.valueOf(surahNumber));
        				stmt.bind(2, String.valueOf(verseNumber));
        				
        				if (stmt.step()) {
        					// Only the translation column is returned; the verse column just has
        					// to be non-null for the row to count.
        					if (stmt.column_count() == 2) {
	       	    				Object verseNum = stmt.column(0);
	       	    				Object verseTxt = stmt.column(1);
	           	    				
	       	    				if ((verseNum != null) && (verseTxt != null)) {
	       	    					verse = verseTxt.toString();
	       	    				}
        					}
        				}
        				
        				stmt.close();
        			}
        		}
    		}
    		catch (Exception e) {
    			e.printStackTrace();
    			Log.error("iQuran", "Could not open db: " + e.toString());
    		}
    	}
    	
    	return verse;
	}

	/**
	 * Returns an array with one slot per verse of the surah, sized by ChapterHelper.getVerseCount.
	 * Slot i holds verse i+1, and slots with no data stay null. Translator 1000 fills slots from
	 * bookmark notes. Other ids read the trans<id>fts table ordered by verse number. If the
	 * database did not open and is marked unavailable, they fall back to a bundled asset for id 3
	 * or a downloaded .dat file for other ids.
	 */
	public static String[] getTranslationChapter(int surahNumber, int translatorId, Context context) {
		String []chapter = null;
		String line = "";
    	BufferedReader   buf = null;
    	int index = 0;

    	// The array length is fixed by the verse count and is allocated even when no text ends up
    	// loaded.
    	chapter = new String[ChapterHelper.getVerseCount(surahNumber)];
    	
    	//Translator 1000 is the user's bookmark notes
    	if (translatorId == 1000) {
    		//Check if we have any notes available
    		Collection<Bookmark> col =  QuranController.getInstance(context).getBookmarks(surahNumber, 0, false);
    		
    		if (col != null) {
    			Iterator <Bookmark> it = col.iterator();
    			
    			while (it.hasNext()) {
    				try {
	    				Bookmark bm = it.next();
	    				
	    				// A bookmark for verse 5 fills slot 4. A verse outside 1 to the array
	    				// length throws, and the catch skips only that bookmark.
	    				chapter[bm.getVerse() - 1] = bm.getNote();
    				}
    				catch (Exception ex) {}
    			}
    		}
    	}
    	else if (copyMetaFromAssets(context)) {
    		Log.debug("iQuran", "Database exists, opening: " + getMetaFile(context));
    		
    		// This if has no braces: its body is the try statement below, and the else if further
    		// down pairs with it. So the file fallbacks run only when the database did not open
    		// and databaseUnavailable is set.
    		if ((openDatabase(context) != null) && (database != null)) 		
	    		try {
	    	    	String query = "";
	    	        
	    	    	// Same id-to-table mapping as getTranslationVerse, except that -1 has no case
	    	    	// here and so falls to trans3fts.
	    	    	switch (translatorId) {
	    	    		case 0:
	    	    			query = "SELECT verse, translation FROM  trans0fts WHERE surah = :one order by CAST(verse AS INTEGER)";
	    	    			break;
	    	    			
	    	    		case 1:
	    	    			query = "SELECT verse, translation FROM  trans1fts WHERE surah = :one order by CAST(verse AS INTEGER)";
	    	    			break;
	    	    			
	    	    		case 2:
	    	    			query = "SELECT verse, translation FROM  trans2fts WHERE surah = :one order by CAST(verse AS INTEGER)";
	    	    			break;
	    	    			
	    	    		case 3:
	    	    			query = "SELECT verse, translation FROM  trans3fts WHERE surah = :one order by CAST(verse AS INTEGER)";
	    	    			break;
	    	    			
	    	    		case 4:
	    	    			query = "SELECT verse, translation FROM  trans4fts WHERE surah = :one order by CAST(verse AS INTEGER)";
	    	    			break;
	    	    			
	    	    		case 5:
	    	    			query = "SELECT verse, translation FROM  trans5fts WHERE surah = :one order by CAST(verse AS INTEGER)";
	    	    			break;
	    	    			
	    	    		case 6:
	    	    			query = "SELECT verse, translation FROM  trans6fts WHERE surah = :one order by CAST(verse AS INTEGER)";
	    	    			break;
	    	    			
	    	    		case 7:
	    	    			query = "SELECT verse, translation FROM  trans7fts WHERE surah = :one order by CAST(verse AS INTEGER)";
	    	    			break;
	    	    			
	    	    		case 8:
	    	    			query = "SELECT verse, translation FROM  trans8fts WHERE surah = :one order by CAST(verse AS INTEGER)";
	    	    			break;
	    	    			
	    	    		case 9:
	    	    			query = "SELECT verse, translation FROM  trans9fts WHERE surah = :one order by CAST(verse AS INTEGER)";
	    	    			break;
	    	    			
	    	    		case 10:
	    	    			query = "SELECT verse, translation FROM  trans10fts WHERE surah = :one order by CAST(verse AS INTEGER)";
	    	    			break;
	    	    			
	    	    		case 11:
	    	    			query = "SELECT verse, translation FROM  trans11fts WHERE surah = :one order by CAST(verse AS INTEGER)";
	    	    			break;
	    	    			
	    	    		case 12:
	    	    			query = "SELECT verse, translation FROM  trans12fts WHERE surah = :one order by CAST(verse AS INTEGER)";
	    	    			break;
	    	    			
	    	    		case 13:
	    	    			query = "SELECT verse, translation FROM  trans13fts WHERE surah = :one order by CAST(verse AS INTEGER)";
	    	    			break;
	    	    			
	    	    		case 14:
	    	    			query = "SELECT verse, translation FROM  trans14fts WHERE surah = :one order by CAST(verse AS INTEGER)";
	    	    			break;
	    	    			
	    	    		case 15:
	    	    			query = "SELECT verse, translation FROM  trans15fts WHERE surah = :one order by CAST(verse AS INTEGER)";
	    	    			break;
	    	    			
	    	    		case 16:
	    	    			query = "SELECT verse, translation FROM  trans16fts WHERE surah = :one order by CAST(verse AS INTEGER)";
	    	    			break;
	    	    			
	    	    		case 17:
	    	    			query = "SELECT verse, translation FROM  trans17fts WHERE surah = :one order by CAST(verse AS INTEGER)";
	    	    			break;
	    	    			
	    	    		case 18:
	    	    			query = "SELECT verse, translation FROM  trans18fts WHERE surah = :one order by CAST(verse AS INTEGER)";
	    	    			break;
	    	    			
	    	    		case 19:
	    	    			query = "SELECT verse, translation FROM  trans19fts WHERE surah = :one order by CAST(verse AS INTEGER)";
	    	    			break;
	    	    			
	    	    		case 20:
	    	    			query = "SELECT verse, translation FROM  trans20fts WHERE surah = :one order by CAST(verse AS INTEGER)";
	    	    			break;
	    	    			
	    	    		case 21:
	    	    			query = "SELECT verse, translation FROM  trans21fts WHERE surah = :one order by CAST(verse AS INTEGER)";
	    	    			break;
	    	    			
	    	    		case 22:
	    	    			query = "SELECT verse, translation FROM  trans22fts WHERE surah = :one order by CAST(verse AS INTEGER)";
	    	    			break;
	    	    		
	    	    		default:
	    	    			query = "SELECT verse, translation FROM  trans3fts WHERE surah = :one order by CAST(verse AS INTEGER)";
	    	    	}
	    	    	
	    	    	Log.debug("iQuran", "Running get translation query...");
	    			
	    			Stmt stmt = database.prepare(query);
	    			
	    			if (stmt != null) {
	    				if (!openQueries.contains(query)) {
	    					openQueries.add(query);
	    				}
	    				
	    				stmt.bind(1, String.valueOf(surahNumber));
	    				
	    				while (stmt.step()) {
	    					if (stmt.column_count() == 2) {
		    					Object verse = stmt.column(0);
		    					Object verseData = stmt.column(1);
			    				
		    					if ((verse != null) && (verseData != null)) {
			    					// The verse value is parsed to a number to find its slot, so
			    					// verse "12" goes to index 11. A non-numeric or out-of-range
			    					// verse throws and ends the loop through the catch below,
			    					// which keeps the rows already read.
			    					chapter[Integer.parseInt(verse.toString()) - 1] = verseData.toString();
		    					}
	    					}
	    				}
	    				
	    				stmt.close();
	    			}
	    		}
	    		catch (Exception e) {
	    			e.printStackTrace();
	    			Log.error("iQuran", "Could not open db: " + e.toString());
	    		}
    		else if (databaseUnavailable) {
    	    	if (translatorId == 3) {
    	        	try
    	    	    {
    	        		// The bundled fallback text has one verse per line, so line n of the file
    	        		// goes into slot n-1.
    	        		InputStream is = context.getAssets().open("translations/3/" + ChapterHelper.getSurahFileName(surahNumber) + ".jet");

    	        		InputStreamReader isr = new InputStreamReader(is);
    	        		buf   = new BufferedReader(isr);
    	            
    	        		while ((line = buf.readLine()) != null)
    	        		{
    	        			chapter[index++] = line;
    	        		}
    	        		
    	        		buf.close();
    	        		isr.close();
    	    	    }
    	        	catch(IOException ex)
    	        	{
    	        		ex.printStackTrace();
    	        		Log.error("iQuran", "AlQuran: Exception: " + ex.toString());
    	        	}    	        	
    	        	
    	    	}
    	    	else {
    				// Other translators need a downloaded file for this surah, read the same way
    				// with one line per verse.
    				if (ChapterHelper.hasChapterTranslation(surahNumber, translatorId)) {
    					File transDir = new File(FileManager.getTranslationsFolder(context), "" + translatorId + "/" + ChapterHelper.getSurahFileName(surahNumber) + ".dat");

    					if (transDir.exists ()) {
    						try
    		    			{
    	                    	FileInputStream is = new FileInputStream(transDir);

    	                        InputStreamReader isr = new InputStreamReader(is);
    	                        buf   = new BufferedReader(isr);
    		            
    		        		while ((line = buf.readLine()) != null)
    		        		{
    		        			 chapter[index++] = line;
    		        		}
    		        		
    		        		is.close();    		        		
    		    		}
    		    		catch(IOException ex)
    		    		{
    		    			ex.printStackTrace();
    		    			Log.error("iQuran", "AlQuran: Exception: " + ex.toString());
    		    		}
    					}
    				}
    	    		else {
    	    			// Reached when ChapterHelper.hasChapterTranslation reports no translation
    	    			// for this surah and translator, leaving every slot null.
    	    			Log.debug("iQuran", "AlQuran: Cannot Load as SDCard is not ready!!");    	    			
    	    		}
    	    	}
    	    }
    	}

    	return chapter;
	}

    /**
     * Walks surahs 1 to 114 and adds one new BookmarksSection for each surah whose bookmark
     * collection is non-empty. The list length therefore equals the number of surahs with
     * bookmarks, in surah order.
     */
    private static ArrayList getBookmarkSections(Context context) {
        ArrayList headers = new ArrayList();
        
        int surahNum = 1;
        
        while (surahNum <= 114) {
        	Collection<Bookmark> col =  QuranController.getInstance(context).getBookmarks(surahNum, 0, false);
        	 
        	 if ((col != null) && (col.size() > 0)) {
        		 ArrayList bookmarks = new ArrayList(col); 
        		 BookmarksSection section = new BookmarksSection();
        		 
        		 headers.add(section);
        	 }
        	 
        	 surahNum += 1;
        }
        
        return headers;
    }

    /**
     * Returns a fixed size for surahs 1, 2 and 4 to 14, and -1 for every other number, including
     * 3.
     */
    private static int getSurahDataSize(int surahNumber) {
    	if (surahNumber == 1)
    		return 360472;
    	else if (surahNumber == 2)
    		return 315875;
    	else if (surahNumber == 4)
    		return 273689;
    	else if (surahNumber == 5)
    		return 308252;
    	else if (surahNumber == 6)
    		return 396880;
    	else if (surahNumber == 7)
    		return 313217;
    	else if (surahNumber == 8)
    		return 306565;
    	else if (surahNumber == 9)
    		return 258750;
    	else if (surahNumber == 10)
    		return 199623;
    	else if (surahNumber == 11)
    		return 288583;
    	else if (surahNumber == 12)
    		return 366309;
    	else if (surahNumber == 13)
    		return 339622;
    	else if (surahNumber == 14)
    		return 268251;
    	else
    		return -1;
    }
    
    /**
     * Runs a full-text MATCH over one translator's table and groups the hits by surah. surahNumber
     * -1 searches surahs 1 to 114; any other value limits the search to that surah. Results come
     * back as SearchResultsSection objects whose count field holds the surah number and whose
     * results list holds SurahVerse entries. The full version returns at most 400 rows and the
     * other edition at most 20; storage or database problems give an empty list.
     */
    public static ArrayList searchTranslations(Context context, String searchDataRaw, int translatorId, int surahNumber) {
    	ArrayList results = new ArrayList();
    	
    	int lastSurahOfResults = -1;
    	
    	Environment.getExternalStorageState();
    	// Ensuring meta.dat here means a search can also trigger the one-time asset copy.
    	if ((!FileManager.isStorageAvailable()) || !copyMetaFromAssets(context)) {
    		//Do Nothing
    	}
    	else if (openDatabase(context) != null) {
        	try {
    	    	String query = "";
    	        
    	    	// Both switches use the same id-to-table mapping as getTranslationChapter, with
    	    	// unknown ids falling back to trans3fts; only the LIMIT differs by edition.
    	    	if (ChapterHelper.isFullVersion) {
	    	    	switch (translatorId) {
		    	    		case 0:
		    	    			query = "SELECT surah, verse, translation FROM  trans0fts WHERE CAST(surah AS INTEGER) >= :one AND CAST(surah AS INTEGER) <= :two AND trans0fts MATCH :three ORDER BY CAST(surah AS INTEGER), CAST(verse AS INTEGER) LIMIT 400";
		    	    			break;
		    	    			
		    	    		case 1:
		    	    			query = "SELECT surah, verse, translation FROM  trans1fts WHERE CAST(surah AS INTEGER)  >= :one AND CAST(surah AS INTEGER)  <= :two  AND trans1fts MATCH :three ORDER BY CAST(surah AS INTEGER), CAST(verse AS INTEGER) LIMIT 400";
		    	    			break;
		    	    			
		    	    		case 2:
		    	    			query = "SELECT surah, verse, translation FROM  trans2fts WHERE CAST(surah AS INTEGER)  >= :one AND CAST(surah AS INTEGER)  <= :two  AND trans2fts MATCH :three ORDER BY CAST(surah AS INTEGER), CAST(verse AS INTEGER) LIMIT 400";
		    	    			break;
		    	    			
		    	    		case 3:
		    	    			query = "SELECT surah, verse, translation FROM  trans3fts WHERE CAST(surah AS INTEGER)  >= :one AND CAST(surah AS INTEGER)  <= :two  AND trans3fts MATCH :three ORDER BY CAST(surah AS INTEGER), CAST(verse AS INTEGER) LIMIT 400";
		    	    			break;
		    	    			
		    	    		case 4:
		    	    			query = "SELECT surah, verse, translation FROM  trans4fts WHERE CAST(surah AS INTEGER)  >= :one AND CAST(surah AS INTEGER)   <= :two  AND trans4fts MATCH :three ORDER BY CAST(surah AS INTEGER), CAST(verse AS INTEGER) LIMIT 400";
		    	    			break;
		    	    			
		    	    		case 5:
		    	    			query = "SELECT surah, verse, translation FROM  trans5fts WHERE CAST(surah AS INTEGER)  >= :one AND CAST(surah AS INTEGER)  <= :two  AND trans5fts MATCH :three ORDER BY CAST(surah AS INTEGER), CAST(verse AS INTEGER) LIMIT 400";
		    	    			break;
		    	    			
		    	    		case 6:
		    	    			query = "SELECT surah, verse, translation FROM  trans6fts WHERE CAST(surah AS INTEGER)  >= :one AND CAST(surah AS INTEGER)  <= :two  AND trans6fts MATCH :three ORDER BY CAST(surah AS INTEGER), CAST(verse AS INTEGER) LIMIT 400";
		    	    			break;
		    	    			
		    	    		case 7:
		    	    			query = "SELECT surah, verse, translation FROM  trans7fts WHERE CAST(surah AS INTEGER)  >= :one AND CAST(surah AS INTEGER)  <= :two  AND trans7fts MATCH :three ORDER BY CAST(surah AS INTEGER), CAST(verse AS INTEGER) LIMIT 400";
		    	    			break;
		    	    			
		    	    		case 8:
		    	    			query = "SELECT surah, verse, translation FROM  trans8fts WHERE CAST(surah AS INTEGER)  >= :one AND CAST(surah AS INTEGER)  <= :two  AND trans8fts MATCH :three ORDER BY CAST(surah AS INTEGER), CAST(verse AS INTEGER) LIMIT 400";
		    	    			break;
		    	    			
		    	    		case 9:
		    	    			query = "SELECT surah, verse, translation FROM  trans9fts WHERE CAST(surah AS INTEGER)  >= :one AND CAST(surah AS INTEGER)  <= :two  AND trans9fts MATCH :three ORDER BY CAST(surah AS INTEGER), CAST(verse AS INTEGER) LIMIT 400";
		    	    			break;
		    	    			
		    	    		case 10:
		    	    			query = "SELECT surah, verse, translation FROM  trans10fts WHERE CAST(surah AS INTEGER)  >= :one AND CAST(surah AS INTEGER)  <= :two  AND trans10fts MATCH :three ORDER BY CAST(surah AS INTEGER), CAST(verse AS INTEGER) LIMIT 400";
		    	    			break;
		    	    			
		    	    		case 11:
		    	    			query = "SELECT surah, verse, translation FROM  trans11fts WHERE CAST(surah AS INTEGER)  >= :one AND CAST(surah AS INTEGER)  <= :two  AND trans11fts MATCH :three ORDER BY CAST(surah AS INTEGER), CAST(verse AS INTEGER) LIMIT 400";
		    	    			break;
		    	    			
		    	    		case 12:
		    	    			query = "SELECT surah, verse, translation FROM  trans12fts WHERE CAST(surah AS INTEGER)  >= :one AND CAST(surah AS INTEGER)  <= :two  AND trans12fts MATCH :three ORDER BY CAST(surah AS INTEGER), CAST(verse AS INTEGER) LIMIT 400";
		    	    			break;
		    	    			
		    	    		case 13:
		    	    			query = "SELECT surah, verse, translation FROM  trans13fts WHERE CAST(surah AS INTEGER)  >= :one AND CAST(surah AS INTEGER)  <= :two  AND trans13fts MATCH :three ORDER BY CAST(surah AS INTEGER), CAST(verse AS INTEGER) LIMIT 400";
		    	    			break;
		    	    			
		    	    		case 14:
		    	    			query = "SELECT surah, verse, translation FROM  trans14fts WHERE CAST(surah AS INTEGER)  >= :one AND CAST(surah AS INTEGER)  <= :two  AND trans14fts MATCH :three ORDER BY CAST(surah AS INTEGER), CAST(verse AS INTEGER) LIMIT 400";
		    	    			break;
		    	    			
		    	    		case 15:
		    	    			query = "SELECT surah, verse, translation FROM  trans15fts WHERE CAST(surah AS INTEGER)  >= :one AND CAST(surah AS INTEGER)  <= :two  AND trans15fts MATCH :three ORDER BY CAST(surah AS INTEGER), CAST(verse AS INTEGER) LIMIT 400";
		    	    			break;
		    	    			
		    	    		case 16:
		    	    			query = "SELECT surah, verse, translation FROM  trans16fts WHERE CAST(surah AS INTEGER)  >= :one AND CAST(surah AS INTEGER)  <= :two  AND trans16fts MATCH :three ORDER BY CAST(surah AS INTEGER), CAST(verse AS INTEGER) LIMIT 400";
		    	    			break;
		    	    			
		    	    		case 17:
		    	    			query = "SELECT surah, verse, translation FROM  trans17fts WHERE CAST(surah AS INTEGER)  >= :one AND CAST(surah AS INTEGER)  <= :two  AND trans17fts MATCH :three ORDER BY CAST(surah AS INTEGER), CAST(verse AS INTEGER) LIMIT 400";
		    	    			break;
		    	    			
		    	    		case 18:
		    	    			query = "SELECT surah, verse, translation FROM  trans18fts WHERE CAST(surah AS INTEGER)  >= :one AND CAST(surah AS INTEGER)  <= :two  AND trans18fts MATCH :three ORDER BY CAST(surah AS INTEGER), CAST(verse AS INTEGER) LIMIT 400";
		    	    			break;
		    	    			
		    	    		case 19:
		    	    			query = "SELECT surah, verse, translation FROM  trans19fts WHERE CAST(surah AS INTEGER)  >= :one AND CAST(surah AS INTEGER)  <= :two  AND trans19fts MATCH :three ORDER BY CAST(surah AS INTEGER), CAST(verse AS INTEGER) LIMIT 400";
		    	    			break;
		    	    			
		    	    		case 20:
		    	    			query = "SELECT surah, verse, translation FROM  trans20fts WHERE CAST(surah AS INTEGER)  >= :one AND CAST(surah AS INTEGER)  <= :two  AND trans20fts MATCH :three ORDER BY CAST(surah AS INTEGER), CAST(verse AS INTEGER) LIMIT 400";
		    	    			break;
		    	    			
		    	    		case 21:
		    	    			query = "SELECT surah, verse, translation FROM  trans21fts WHERE CAST(surah AS INTEGER)  >= :one AND CAST(surah AS INTEGER)  <= :two  AND trans21fts MATCH :three ORDER BY CAST(surah AS INTEGER), CAST(verse AS INTEGER) LIMIT 400";
		    	    			break;
		    	    			
		    	    		case 22:
		    	    			query = "SELECT surah, verse, translation FROM  trans22fts WHERE CAST(surah AS INTEGER)  >= :one AND CAST(surah AS INTEGER)  <= :two  AND trans22fts MATCH :three ORDER BY CAST(surah AS INTEGER), CAST(verse AS INTEGER) LIMIT 400";
		    	    			break;
		    	    		
		    	    		default:
		    	    			query = "SELECT surah, verse, translation FROM  trans3fts WHERE CAST(surah AS INTEGER)  >= :one AND CAST(surah AS INTEGER)  <= :two  AND trans3fts MATCH :three ORDER BY CAST(surah AS INTEGER), CAST(verse AS INTEGER) LIMIT 400";
		    	    	}
    	    	}
    	    	else {
	    	    	switch (translatorId) {
	    	    		case 0:
	    	    			query = "SELECT surah, verse, translation FROM  trans0fts WHERE CAST(surah AS INTEGER) >= :one AND CAST(surah AS INTEGER) <= :two AND trans0fts MATCH :three ORDER BY CAST(surah AS INTEGER), CAST(verse AS INTEGER) LIMIT 20";
	    	    			break;
	    	    			
	    	    		case 1:
	    	    			query = "SELECT surah, verse, translation FROM  trans1fts WHERE CAST(surah AS INTEGER)  >= :one AND CAST(surah AS INTEGER)  <= :two  AND trans1fts MATCH :three ORDER BY CAST(surah AS INTEGER), CAST(verse AS INTEGER) LIMIT 20";
	    	    			break;
	    	    			
	    	    		case 2:
	    	    			query = "SELECT surah, verse, translation FROM  trans2fts WHERE CAST(surah AS INTEGER)  >= :one AND CAST(surah AS INTEGER)  <= :two  AND trans2fts MATCH :three ORDER BY CAST(surah AS INTEGER), CAST(verse AS INTEGER) LIMIT 20";
	    	    			break;
	    	    			
	    	    		case 3:
	    	    			query = "SELECT surah, verse, translation FROM  trans3fts WHERE CAST(surah AS INTEGER)  >= :one AND CAST(surah AS INTEGER)  <= :two  AND trans3fts MATCH :three ORDER BY CAST(surah AS INTEGER), CAST(verse AS INTEGER) LIMIT 20";
	    	    			break;
	    	    			
	    	    		case 4:
	    	    			query = "SELECT surah, verse, translation FROM  trans4fts WHERE CAST(surah AS INTEGER)  >= :one AND CAST(surah AS INTEGER)   <= :two  AND trans4fts MATCH :three ORDER BY CAST(surah AS INTEGER), CAST(verse AS INTEGER) LIMIT 20";
	    	    			break;
	    	    			
	    	    		case 5:
	    	    			query = "SELECT surah, verse, translation FROM  trans5fts WHERE CAST(surah AS INTEGER)  >= :one AND CAST(surah AS INTEGER)  <= :two  AND trans5fts MATCH :three ORDER BY CAST(surah AS INTEGER), CAST(verse AS INTEGER) LIMIT 20";
	    	    			break;
	    	    			
	    	    		case 6:
	    	    			query = "SELECT surah, verse, translation FROM  trans6fts WHERE CAST(surah AS INTEGER)  >= :one AND CAST(surah AS INTEGER)  <= :two  AND trans6fts MATCH :three ORDER BY CAST(surah AS INTEGER), CAST(verse AS INTEGER) LIMIT 20";
	    	    			break;
	    	    			
	    	    		case 7:
	    	    			query = "SELECT surah, verse, translation FROM  trans7fts WHERE CAST(surah AS INTEGER)  >= :one AND CAST(surah AS INTEGER)  <= :two  AND trans7fts MATCH :three ORDER BY CAST(surah AS INTEGER), CAST(verse AS INTEGER) LIMIT 20";
	    	    			break;
	    	    			
	    	    		case 8:
	    	    			query = "SELECT surah, verse, translation FROM  trans8fts WHERE CAST(surah AS INTEGER)  >= :one AND CAST(surah AS INTEGER)  <= :two  AND trans8fts MATCH :three ORDER BY CAST(surah AS INTEGER), CAST(verse AS INTEGER) LIMIT 20";
	    	    			break;
	    	    			
	    	    		case 9:
	    	    			query = "SELECT surah, verse, translation FROM  trans9fts WHERE CAST(surah AS INTEGER)  >= :one AND CAST(surah AS INTEGER)  <= :two  AND trans9fts MATCH :three ORDER BY CAST(surah AS INTEGER), CAST(verse AS INTEGER) LIMIT 20";
	    	    			break;
	    	    			
	    	    		case 10:
	    	    			query = "SELECT surah, verse, translation FROM  trans10fts WHERE CAST(surah AS INTEGER)  >= :one AND CAST(surah AS INTEGER)  <= :two  AND trans10fts MATCH :three ORDER BY CAST(surah AS INTEGER), CAST(verse AS INTEGER) LIMIT 20";
	    	    			break;
	    	    			
	    	    		case 11:
	    	    			query = "SELECT surah, verse, translation FROM  trans11fts WHERE CAST(surah AS INTEGER)  >= :one AND CAST(surah AS INTEGER)  <= :two  AND trans11fts MATCH :three ORDER BY CAST(surah AS INTEGER), CAST(verse AS INTEGER) LIMIT 20";
	    	    			break;
	    	    			
	    	    		case 12:
	    	    			query = "SELECT surah, verse, translation FROM  trans12fts WHERE CAST(surah AS INTEGER)  >= :one AND CAST(surah AS INTEGER)  <= :two  AND trans12fts MATCH :three ORDER BY CAST(surah AS INTEGER), CAST(verse AS INTEGER) LIMIT 20";
	    	    			break;
	    	    			
	    	    		case 13:
	    	    			query = "SELECT surah, verse, translation FROM  trans13fts WHERE CAST(surah AS INTEGER)  >= :one AND CAST(surah AS INTEGER)  <= :two  AND trans13fts MATCH :three ORDER BY CAST(surah AS INTEGER), CAST(verse AS INTEGER) LIMIT 20";
	    	    			break;
	    	    			
	    	    		case 14:
	    	    			query = "SELECT surah, verse, translation FROM  trans14fts WHERE CAST(surah AS INTEGER)  >= :one AND CAST(surah AS INTEGER)  <= :two  AND trans14fts MATCH :three ORDER BY CAST(surah AS INTEGER), CAST(verse AS INTEGER) LIMIT 20";
	    	    			break;
	    	    			
	    	    		case 15:
	    	    			query = "SELECT surah, verse, translation FROM  trans15fts WHERE CAST(surah AS INTEGER)  >= :one AND CAST(surah AS INTEGER)  <= :two  AND trans15fts MATCH :three ORDER BY CAST(surah AS INTEGER), CAST(verse AS INTEGER) LIMIT 20";
	    	    			break;
	    	    			
	    	    		case 16:
	    	    			query = "SELECT surah, verse, translation FROM  trans16fts WHERE CAST(surah AS INTEGER)  >= :one AND CAST(surah AS INTEGER)  <= :two  AND trans16fts MATCH :three ORDER BY CAST(surah AS INTEGER), CAST(verse AS INTEGER) LIMIT 20";
	    	    			break;
	    	    			
	    	    		case 17:
	    	    			query = "SELECT surah, verse, translation FROM  trans17fts WHERE CAST(surah AS INTEGER)  >= :one AND CAST(surah AS INTEGER)  <= :two  AND trans17fts MATCH :three ORDER BY CAST(surah AS INTEGER), CAST(verse AS INTEGER) LIMIT 20";
	    	    			break;
	    	    			
	    	    		case 18:
	    	    			query = "SELECT surah, verse, translation FROM  trans18fts WHERE CAST(surah AS INTEGER)  >= :one AND CAST(surah AS INTEGER)  <= :two  AND trans18fts MATCH :three ORDER BY CAST(surah AS INTEGER), CAST(verse AS INTEGER) LIMIT 20";
	    	    			break;
	    	    			
	    	    		case 19:
	    	    			query = "SELECT surah, verse, translation FROM  trans19fts WHERE CAST(surah AS INTEGER)  >= :one AND CAST(surah AS INTEGER)  <= :two  AND trans19fts MATCH :three ORDER BY CAST(surah AS INTEGER), CAST(verse AS INTEGER) LIMIT 20";
	    	    			break;
	    	    			
	    	    		case 20:
	    	    			query = "SELECT surah, verse, translation FROM  trans20fts WHERE CAST(surah AS INTEGER)  >= :one AND CAST(surah AS INTEGER)  <= :two  AND trans20fts MATCH :three ORDER BY CAST(surah AS INTEGER), CAST(verse AS INTEGER) LIMIT 20";
	    	    			break;
	    	    			
	    	    		case 21:
	    	    			query = "SELECT surah, verse, translation FROM  trans21fts WHERE CAST(surah AS INTEGER)  >= :one AND CAST(surah AS INTEGER)  <= :two  AND trans21fts MATCH :three ORDER BY CAST(surah AS INTEGER), CAST(verse AS INTEGER) LIMIT 20";
	    	    			break;
	    	    			
	    	    		case 22:
	    	    			query = "SELECT surah, verse, translation FROM  trans22fts WHERE CAST(surah AS INTEGER)  >= :one AND CAST(surah AS INTEGER)  <= :two  AND trans22fts MATCH :three ORDER BY CAST(surah AS INTEGER), CAST(verse AS INTEGER) LIMIT 20";
	    	    			break;
	    	    		
	    	    		default:
	    	    			query = "SELECT surah, verse, translation FROM  trans3fts WHERE CAST(surah AS INTEGER)  >= :one AND CAST(surah AS INTEGER)  <= :two  AND trans3fts MATCH :three ORDER BY CAST(surah AS INTEGER), CAST(verse AS INTEGER) LIMIT 20";
	    	    	}
    	    	}
    	    	
    	    	Log.debug("iQuran", "Running search query... ");
    			
    			Stmt stmt = database.prepare(query);
    			
    			if (stmt != null) {
    				if (!openQueries.contains(query)) {
    					openQueries.add(query);
    				}
    				// A null search string is bound as empty text instead.
    				if (searchDataRaw == null)
    					searchDataRaw = "";
    				
    				SearchResultsSection section = null;
    				
					// The same two placeholders bound to 1 and 114 cover every surah; bound to a
					// single number, they select just that surah.
					if (surahNumber == -1) {
						stmt.bind(1, 1);
						stmt.bind(2, 114);
					}
					else {
						stmt.bind(1, surahNumber);
						stmt.bind(2, surahNumber);
					}
    				// The search string is passed unchanged as the full-text MATCH expression, so
    				// its operators and quoting are interpreted by SQLite.
    				stmt.bind(3, searchDataRaw);
    				
    				while (stmt.step()) {
    					if (stmt.column_count() == 3) {
		    				Object surah = stmt.column(0);
		    				Object verse = stmt.column(1);
		    				Object translation = stmt.column(2);
		    				
		    				if ((surah != null) && (verse != null) && (translation != null)) {
		    					// Surah and verse are parsed from their text. A non-numeric value
		    					// throws, and the catch ends the whole search while keeping the
		    					// sections already built.
		    					int surahNum = Integer.parseInt(surah.toString());
		    					int verseNum = Integer.parseInt(verse.toString());
		    					String data1 = translation.toString();
	    			
		    					// Rows are ordered by surah, so a change in surah number starts a
		    					// new section. Example: rows (2,5), (2,9) and (3,1) give a section
		    					// with count 2 holding verses 5 and 9, then a section with count 3
		    					// holding verse 1.
		    					if (lastSurahOfResults != surahNum) {
		    						section = new SearchResultsSection();
		    						section.count = surahNum;
		    						results.add(section);
		    						lastSurahOfResults = surahNum;
		    					}
		    					
		    					SurahVerse sv = new SurahVerse();

		    					sv.verseNumber = verseNum;
		    					// Stored as a SpannableStringBuilder, a mutable text that can
		    					// carry spans.
		    					sv.text = new SpannableStringBuilder(data1); 
		    						
		    					// section is non-null here because lastSurahOfResults starts at
		    					// -1, and the bound range only admits surah numbers of 1 or more,
		    					// so the first row always creates a section.
		    					section.results.add(sv);
		    				}
    					}
    				}
    				
    				stmt.close();
    			}
        	}
        	catch (Exception e) {
        		e.printStackTrace();
        		Log.error("iQuran", "Could not open db: " + e.toString());
        	}
    	}

    	return results;
	}

    /**
     * Uppercases only the first character, so "mercy" becomes "Mercy"; null and the empty string
     * are returned as given.
     */
    private static String capitalize(String string) {
        if (string == null || string.equals("")) {
        	return string;
        } else {
        	char c = Character.toUpperCase(string.charAt(0));
        	return c + string.substring(1);
        }
    }

	/**
	 * Reports whether the bookmarks database file from FileManager.getBookmarksDatabase exists. It
	 * returns false when storage is unavailable, when the lookup returns null or when it throws.
	 */
	public static boolean databaseExistsBookmarks(Context context) {
		boolean databaseOfFilesExists = false;

    	if (!FileManager.isStorageAvailable()) {
    		//Do nothing
    	}
    	else {
    		try {
    			File metaParentFolder = FileManager.getBookmarksDatabase(context);
    				
    			if ((metaParentFolder != null) && metaParentFolder.exists())
    				databaseOfFilesExists = true;
    		} catch (Exception e) {
    			e.printStackTrace();
    		}
    	}
    	
    	return databaseOfFilesExists;
	}
}
