/*
 * Keeps the app's bookmarks and tags in a database file named iqsystem.db, stored in the meta
 * directory that StorageManager supplies, and schedules a Friday reminder alarm. The shared
 * instance opens the session and sets the alarm in its constructor. Every query and write method
 * then checks that session and returns null, zero, an empty list or nothing when it is missing or
 * when the database call throws, so callers must read those values as possible failure as well as
 * emptiness. Bookmarks and tags are linked through the bookmarks' tags column: tag lookups match
 * it by id substring, and deleteTag rewrites it by untagging. closeDatabase and resetDatabase drop
 * the session, after which the guarded methods fall back to their defaults.
 */
package com.quadalix.iQuran.bookmarks;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import app.db.config.DatabaseConfig;
import app.db.config.StorageLocation;
import app.db.query.NamedParamQuery;
import app.db.query.QueryBuilder;

import app.orm.core.DatabaseFactory;
import app.orm.core.DatabaseHelper;

import com.quadalix.iQuran.R;
import com.quadalix.iQuran.data.model.Bookmark;
import com.quadalix.iQuran.data.model.Supplication;
import com.quadalix.iQuran.data.model.Tag;
import com.quadalix.iQuran.iQuran;
import com.quadalix.iQuran.logging.Logger;
import com.quadalix.iQuran.logging.Prefs;
import com.quadalix.iQuran.receivers.AlarmReceiver;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

public class BookmarkStore {

   /**
    * Built when the class is first loaded, so the database is opened and the alarm is set at that
    * moment. StorageManager.changeStorageLocation reaches the store through this field to reset it
    * before moving files.
    */
   public final static BookmarkStore instance = new BookmarkStore();

   /**
    * Context used to open the database, look up the alarm service and reach the database
    * preferences.
    */
   private Context appContext;
   /**
    * Open database session. It stays null if the first open failed, and closeDatabase sets it back
    * to null. Every public database method tests it before use.
    */
   private DatabaseHelper session;
   // Set the first time the database fails to open, so the error handling runs only once.
   private static boolean warnedDbError = false;
   // true if the database could not be opened
   private boolean openFailed = false;

   /**
    * appContext must be assigned before openDatabase, because DatabaseFactory.open inside it reads
    * the field.
    */
   public BookmarkStore() {
      this.appContext = iQuran.getInstance();

      openDatabase(appContext);
      scheduleChapter18Alarm();
   }

   /**
    * Builds an explicit-path configuration: the file iqsystem.db lives in StorageManager's meta
    * directory (which getMetaDir creates if missing), and the model package is given as the import
    * path. openFailed is cleared at the start of each call. On any exception the method logs,
    * marks openFailed and leaves session untouched.
    */
   private void openDatabase(Context context) {
      openFailed = false;
      DatabaseConfig config = new  DatabaseConfig();
      File dataFolder = StorageManager.getMetaDir(context);
      config.setStorage(StorageLocation.EXPLICIT);
      config.setExportPath(dataFolder.getAbsolutePath());
      config.setDatabaseName("iqsystem.db");
      config.setImportPath("com.quadalix.iQuran.data.model");

      Logger.debug("iQuran", "initializeDB INIT: " + dataFolder.getAbsolutePath());

      try {
         // Only Bookmark and Tag are registered as tables. Supplication objects are built in
         // memory by getSupplications and are not registered here.
         session = DatabaseFactory.open(appContext, config, getModelClasses());
      }
      catch(Exception e) {
         Logger.error("iQuran Error", "Unable to open Database file!");
         // warnedDbError is static, so this branch runs at most once per process, however many
         // times opening fails.
         if (!warnedDbError) {
            warnedDbError = true;
            if (context instanceof Activity)
               ((Activity)context).runOnUiThread(new Runnable() {
                  @Override
                  public void run() {
                     // Intentionally empty.
                  }
               });
         }
         openFailed = true;
      }
   }


   private Collection<Class> getModelClasses() {
      Collection<Class> collection = new HashSet<Class>();

      collection.add(Bookmark.class);
      collection.add(Tag.class);

      return collection;
   }

   /**
    * A limit of 0 means no limit: the builder query sorts by verse only, which is enough because
    * every row has the same surah. Any other limit is appended to hand-written SQL as a LIMIT
    * clause; for example, surah 2 with limit 2 yields the two lowest-verse bookmarks of surah 2.
    * Returns null when there is no session or the query throws.
    */
   public Collection<Bookmark> getSurahBookmarks(int surah, int limit, boolean loadRelationships) {
      try {
         if (session != null) {
            if (limit != 0) {
               NamedParamQuery query = session.query(Bookmark.class, "SELECT * from IQ_BOOKMARKS WHERE BK_SURAH = :by_surah ORDER BY BK_SURAH ASC, BK_VERSE ASC LIMIT " + limit);
               query.bind("by_surah", surah);
               return query.list(loadRelationships);
            }
            QueryBuilder q = session.query(Bookmark.class);
            q.startWhere("surah");
            q.whereEquals(surah);
            q.orderBy("verse", "ASC");

            return q.queryEntities(loadRelationships);
         }
      }
      catch (Exception e) {
         e.printStackTrace();
      }

      return null;
   }

   /**
    * Returns 0 both for an empty table and for a missing session or a failed count, and narrows
    * the long result to int.
    */
   public int getBookmarkCount() {
      if (session != null) {
         long count = 0;
         try {
            count = session.query(Bookmark.class).count();
         }
         catch(Exception e) {
            return 0;
         }
         return (int)count;
      }

      return 0;
   }

   /**
    * Same contract as getBookmarkCount, applied to the tag table.
    */
   public int getTagCount() {
      if (session != null) {
         long count = 0;
         try {
            count = session.query(Tag.class).count();
         }
         catch(Exception e) {
            return 0;
         }
         return (int)count;
      }

      return 0;
   }

   public Collection<Tag> getAllTags() {
      if (session != null) {
         try {
            return session.query(Tag.class).list();
         }
         catch (Exception e) {
            e.printStackTrace();
            return null;
         }
      }
      return null;
   }

   /**
    * True only when the most recent openDatabase call threw; closing the database later does not
    * change it.
    */
   public boolean hasError() {
      return openFailed;
   }

    /**
     * Cancels, then re-arms, a single broadcast to AlarmReceiver with the CHAPTER18 action.
     * PendingIntents match on an equal intent and request code 0, so the cancel removes any
     * earlier alarm and repeated calls never stack alarms. When the preference is off (it defaults
     * to on), the method only cancels.
     */
    public void scheduleChapter18Alarm() {
        AlarmManager alarms = (AlarmManager) appContext.getSystemService(appContext.ALARM_SERVICE);
        Intent _intent      = new Intent(appContext, AlarmReceiver.class);
        _intent.setAction("com.quadalix.iquran.alarms.CHAPTER18");
        PendingIntent intent = PendingIntent.getBroadcast(appContext, 0, _intent, 0);

        alarms.cancel(intent);

        if (Prefs.instance.getBooleanResource(R.string.prefs_alkahf_alerts, true)) {
            // Moves the calendar to Friday 15:00:00.000 of the current week. Example: on a Friday
            // at 14:00 the target is today at 15:00; at 16:00 that time has passed, so 7 days are
            // added and the alarm falls on next Friday. Which Friday counts as this week depends
            // on the locale's first weekday, but that Friday is at most six days back, so adding
            // seven always gives a future time.
            Calendar calendar = Calendar.getInstance();
            calendar.set(Calendar.HOUR_OF_DAY, 15);
            calendar.set(Calendar.MINUTE, 0);
            calendar.set(Calendar.SECOND, 0);
            calendar.set(Calendar.MILLISECOND, 0);
            calendar.set(Calendar.DAY_OF_WEEK, Calendar.FRIDAY);

            if (calendar.before(Calendar.getInstance())) {
                // That time has already passed this week, schedule it for next Friday!
                calendar.add(Calendar.DAY_OF_YEAR, 7);
            }

            Logger.info(BookmarkStore.class.getName(), "Next chapter 18 alarm is scheduled for " + new Date(calendar.getTimeInMillis()));
            // A one-shot RTC_WAKEUP alarm on wall-clock time. It does not repeat, so the following
            // week's alarm needs this method to run again.
            alarms.set(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), intent);
        }
    }

   /**
    * Runs one query per surah, 1 through 114, each capped at two bookmarks with relationships
    * loaded. Each value therefore holds at most the two lowest-verse bookmarks of its surah.
    * Surahs with no bookmarks, or whose query failed, are left out of the map.
    */
   public HashMap<Integer, Collection<Bookmark>> getAllBookmarksBySurah() {
      HashMap<Integer, Collection<Bookmark>> map = new HashMap<Integer, Collection<Bookmark>>();

      for(int i=1; i<=114; i++) {
         Collection<Bookmark> surahBookmarks =  getSurahBookmarks(i, 2, true);
         if (surahBookmarks != null && surahBookmarks.size()>0)
            map.put(new Integer(i), surahBookmarks);
      }

      return map;
   }

   /**
    * Case-insensitive match: both the stored TAG_NAME and the argument are lowercased, so "Dua"
    * finds a tag saved as "dua". A null name is bound as an empty string. When several rows match,
    * the first one returned wins; the method returns null when none match or on error.
    */
   public Tag getTagByName(String s) {
     if (session != null) {
         try {
            NamedParamQuery q = session.query(Tag.class, "select * from IQ_TAGS WHERE lower(TAG_NAME) = :by_name");
            q.bind("by_name", ((s != null)?s.toLowerCase():""));
            List<Tag> tags = q.list(false);
            if (tags != null && tags.size()>0) {
               return tags.get(0);
            }
         }
         catch (Exception e) {
            e.printStackTrace();
         }
      }

      return null;
   }

   /**
    * Writes an existing row inside its own transaction. Any Throwable rolls the write back and the
    * method returns null; otherwise it returns the same object it was given.
    */
   public Bookmark saveBookmark(Bookmark b) {
      Logger.debug("BOOKMARK", "DB - saveBookmark");
      if (session != null) {
         session.beginTransaction();
         try {
            session.update(b, new String[0]);
            session.commitTransaction();
            return b;
         } catch (Throwable t) {
            t.printStackTrace();
            session.rollbackTransaction();
         }
      }

      return null;
   }

   /**
    * Looks up by the id column and returns the first match, or null when nothing matches, there is
    * no session or the query throws.
    */
   public Tag getTagById(String tagId) {
      if (session != null) {
         try {
            QueryBuilder query = session.query(Tag.class);
            query.startWhere("id");
            query.whereEquals(tagId);
            return (Tag) query.first();
         }
         catch (Exception e) {
            e.printStackTrace();
         }
      }

      return null;
   }

   /**
    * Returns all bookmarks sorted by surah, then verse; getTags is passed to list() as the
    * relationship-loading flag.
    */
   public Collection<Bookmark> getAllBookmarks(boolean getTags) {
      if (session != null) {
         try {
            return session.query(Bookmark.class, "select {AllColumns} from IQ_BOOKMARKS ORDER BY BK_SURAH ASC, BK_VERSE ASC").list(getTags);
         }
         catch (Exception e) {
            e.printStackTrace();
            return null;
         }
      }
      return null;
   }

   /**
    * Closes the session, then stores -1 as the last-used database version in DatabaseHelper's
    * preferences. Afterwards session is null, so the guarded methods return their defaults.
    * changeStorageLocation calls this before copying the files.
    */
   public void resetDatabase() {
      closeDatabase();

      // Reset the stored database version.
      final String SORM_PREFS = "SORM_Prefs_LastUsedDatabaseVersion";
      DatabaseHelper.getPreferences(appContext).edit().putInt(SORM_PREFS, -1).commit();
   }

   /**
    * Filters on both the surah and verse columns and returns the first matching bookmark, or null.
    */
   public Bookmark findBookmark(int surah, int verse, boolean withTags) {
      if (session != null) {
         try {
            QueryBuilder query = session.query(Bookmark.class);
            query.startWhere("surah");
            query.whereEquals(surah);
            query.whereColumn("verse");
            query.whereEquals(verse);

            return (Bookmark) query.first();
         }
         catch (Exception e) {
            e.printStackTrace();
         }
      }

      return null;
   }

   /**
    * Same as getOrCreateBookmark with no note.
    */
   public Bookmark addBookmark(int surah, int verse) {
      return getOrCreateBookmark(surah, verse, null);
   }

   /**
    * Looks up the surah:verse pair first, so an existing bookmark is returned unchanged and the
    * note argument is ignored; only a newly created bookmark gets the note. A failed insert
    * returns null, as does a missing session.
    */
   public Bookmark getOrCreateBookmark(int surah, int verse, String note) {
      if (session != null) {
         Bookmark result = findBookmark(surah, verse, true);

         if (result == null) {
            result = new Bookmark();
            result.setSurah(surah);
            result.setVerse(verse);

            if (note != null)
               result.setNote(note);

            try {
               session.insert(result);
            }
            catch (Exception e) {
               e.printStackTrace();
               return null;
            }
            Logger.info("BOOKMARK", "Created a new bookmark in DB: " + surah + ":" + verse);
         }
         else {
            Logger.info("BOOKMARK", "Tried creating a new bookmark, but one already exists: " + surah + ":" + verse);
         }

         return result;
      }
      return null;
   }

   /**
    * Deletes outside any transaction. Errors are printed and swallowed, so the caller cannot tell
    * whether the row was removed.
    */
   public void deleteBookmark(Bookmark b) {
      Logger.debug("BOOKMARK", "DB - deleteBookmark");

      if (session != null) {
         try {
            session.delete(b);
         }
         catch (Exception e) {
            e.printStackTrace();
         }

      }
   }

   /**
    * Reuses a tag whose name matches case-insensitively, so asking for "Prayer" after "prayer"
    * exists returns the lowercase tag. Otherwise it inserts a new tag with the spelling given.
    * Returns null when there is no session.
    */
   public Tag getOrCreateTag(String tagName) {
      Tag result = null;
      try {
         result = getTagByName(tagName);
         if (result == null && session != null) {
            result = new Tag();
            result.setName(tagName);
            session.insert(result);
         }
      }
      catch(Exception e) {
         e.printStackTrace();
      }
      return result;
   }

   /**
    * Collects the bookmarks found by this tag's name, then, in one transaction, untags and
    * rewrites each one before deleting the tag, so no stored bookmark keeps the removed tag. If
    * the lookup returned null or any step throws, the whole transaction rolls back and the tag and
    * its bookmarks stay as they were.
    */
   public void deleteTag(Tag tag) {
      if (tag != null && session != null) {

         List<Bookmark> impactedBookmarks = null;

         try {
            impactedBookmarks = getBookmarksByTagNames(tag.getName());
         }
         catch (Exception e) {
            e.printStackTrace();
         }

         session.beginTransaction();

         try {
            for(Bookmark b: impactedBookmarks) {
               b.untag(appContext, tag);
               session.update(b, new String[0]);
            }
            session.delete(tag);
            session.commitTransaction();
         }
         catch(Throwable t) {
            session.rollbackTransaction();
         }
      }
   }

   /**
    * Resolves the names to tag rows with an IN query on the name column, then passes them to
    * getBookmarksByTags. If no names match, the delegate receives an empty array and returns an
    * empty list. Returns null only when there is no session or the tag query throws.
    */
   public List<Bookmark> getBookmarksByTagNames(String ... tagNames) {
      if (session != null) {
         try {
            QueryBuilder query = session.query(Tag.class);
            query.startWhere("name");
            query.whereIn(tagNames);
            List<Tag> tags = query.list();
            return getBookmarksByTags(tags.toArray(new Tag[tags.size()]));
         }
         catch (Exception e) {
            e.printStackTrace();
            return null;
         }
      }
      return null;
   }

   /**
    * Builds one LIKE '%id%' clause per tag on the tags column, joined with OR, so a bookmark
    * matches if its tags text contains any of the ids; two tags, for example, give one startWhere
    * clause and one orWhere clause. Results are sorted by surah, then verse. Unlike most methods
    * here, it returns an empty list rather than null when there are no tags, no session or an
    * error.
    */
   public List<Bookmark> getBookmarksByTags(Tag... tags) {
      try {
         if (tags != null && tags.length > 0 && session != null) {
            QueryBuilder query = session.query(Bookmark.class);
            query.startWhere("tags");
            query.whereLike("%" + tags[0].getId() + "%");
            if (tags.length > 1) {
               for(int i=1; i<tags.length; i++) {
                  query.orWhere("tags");
                  query.whereLike("%" + tags[i].getId() + "%");
               }
            }

            query.orderBy("surah", "asc");
            query.orderBy("verse", "asc");

            return query.list();
         }
      } catch (Exception e) {
         e.printStackTrace();
      }
      return new ArrayList<Bookmark>();
   }

   /**
    * Commits any open transaction before closing, ignoring errors from both steps. session is set
    * to null even when closing fails.
    */
   public void closeDatabase() {
      if (session != null) {
         try {
            session.commitTransaction();
         }
         catch (Exception e) {}

         try {
            session.closeSession();
         }
         catch(Exception e){}
      }
      session = null;
   }

   /**
    * All deletes share one transaction: if any of them fails, every delete is rolled back.
    */
   public void deleteBookmarks(Bookmark ...bookmarks) {
      if (bookmarks != null && bookmarks.length > 0 && session != null) {
         session.beginTransaction();

         try {
            for (Bookmark b: bookmarks) {
               session.delete(b);
            }
            session.commitTransaction();
         }
         catch(Throwable t) {
            session.rollbackTransaction();
         }
      }
   }

   /**
    * Deletes every bookmark whose surah is in the list with a single bulk query, without an
    * explicit transaction.
    */
   public void deleteBookmarksBySurah(Integer ...surahs) {
      if (surahs != null && surahs.length > 0 && session != null){
         try {
            QueryBuilder bookmarkQuery = session.query(Bookmark.class);
            bookmarkQuery.startWhere("surah");
            bookmarkQuery.whereIn(surahs);
            bookmarkQuery.delete();
         }
         catch(Exception e) {
            e.printStackTrace();
         }
      }
   }

   /**
    * Each tag goes through deleteTag and so gets its own transaction; a failure on one tag does
    * not undo tags already deleted.
    */
   public void deleteTags(Context context, Tag ...tags) {
      if (tags.length > 0) {
         for(Tag t : tags) {
            deleteTag(t);
         }
      }
   }

   /**
    * Returns a new list on every call, filled from fixed Supplication entries (each built from two
    * numbers) for groups 0 through 9. Any other group yields an empty list. No database access
    * happens here.
    */
   public List<Supplication> getSupplications(int group) {
      List<Supplication> suppis = new ArrayList<Supplication>();

      if (group == 0) {
         suppis.add(new Supplication(2,   139));
         suppis.add(new Supplication(3,   53));
         suppis.add(new Supplication(7,   89));
         suppis.add(new Supplication(12,  108));
         suppis.add(new Supplication(18,  14));
         suppis.add(new Supplication(39,  11));
      }
      else if (group == 1) {
         suppis.add(new Supplication(2,   156));
         suppis.add(new Supplication(3,   20));

         suppis.add(new Supplication(6,   79));
         suppis.add(new Supplication(6,   162));

         suppis.add(new Supplication(7,   196));
         suppis.add(new Supplication(11,  56));
         suppis.add(new Supplication(11,  123));
         suppis.add(new Supplication(14,  38));
         suppis.add(new Supplication(25,  58));
         suppis.add(new Supplication(26,  78));
         suppis.add(new Supplication(39,  46));
         suppis.add(new Supplication(67,  29));
      }
      else if (group == 2) {
         suppis.add(new Supplication(3,   191));
         suppis.add(new Supplication(4,   71));
         suppis.add(new Supplication(6,   100));
         suppis.add(new Supplication(7,   54));
         suppis.add(new Supplication(15,  98));
         suppis.add(new Supplication(17,  108));
         suppis.add(new Supplication(23,  14));
         suppis.add(new Supplication(25,  61));
         suppis.add(new Supplication(30,  17));
         suppis.add(new Supplication(36,  83));
         suppis.add(new Supplication(40,  64));
         suppis.add(new Supplication(43,  82));
         suppis.add(new Supplication(55,  78));
         suppis.add(new Supplication(59,  23));
         suppis.add(new Supplication(64,  1));
         suppis.add(new Supplication(67,  1));
         suppis.add(new Supplication(87,  1));
         suppis.add(new Supplication(110, 3));
      }
      else if (group == 3) {
         suppis.add(new Supplication(2,   250));
         suppis.add(new Supplication(3,   8));

         suppis.add(new Supplication(6,   77));
         suppis.add(new Supplication(7,   47));
         suppis.add(new Supplication(7,   126));
         suppis.add(new Supplication(12,  86));

         suppis.add(new Supplication(14,  12));
         suppis.add(new Supplication(16,  127));
         suppis.add(new Supplication(17,  96));
         suppis.add(new Supplication(18,  10));
         suppis.add(new Supplication(28,  22));
         suppis.add(new Supplication(44,  12));
      }
      else if (group == 4) {
         suppis.add(new Supplication(2,   285));
         suppis.add(new Supplication(2,   286));

         suppis.add(new Supplication(3,   16));
         suppis.add(new Supplication(3,   147));
         suppis.add(new Supplication(3,   193));

         suppis.add(new Supplication(7,   23));
         suppis.add(new Supplication(7,   143));

         suppis.add(new Supplication(21,  87));
         suppis.add(new Supplication(23,  118));
         suppis.add(new Supplication(28,  16));
         suppis.add(new Supplication(40,  7));

         suppis.add(new Supplication(59,  10));
         suppis.add(new Supplication(60,  4));
         suppis.add(new Supplication(66,  8));
         suppis.add(new Supplication(68,  29));
      }
      else if (group == 5) {
         suppis.add(new Supplication(2,   128));
         suppis.add(new Supplication(3,   38));
         suppis.add(new Supplication(14,  40));
         suppis.add(new Supplication(17,  24));
         suppis.add(new Supplication(21,  89));
         suppis.add(new Supplication(25,  74));
         suppis.add(new Supplication(37,  100));
         suppis.add(new Supplication(46,  15));
         suppis.add(new Supplication(71,  28));
      }
      else if (group == 6) {
         suppis.add(new Supplication(2,   201));

         suppis.add(new Supplication(3,   194));
         suppis.add(new Supplication(5,   114));
         suppis.add(new Supplication(7,   156));
         suppis.add(new Supplication(21,  25));

         suppis.add(new Supplication(28,  24));
         suppis.add(new Supplication(40,  8));
      }
      else if (group == 7) {
         suppis.add(new Supplication(20, 114));
         suppis.add(new Supplication(26, 83));
      }
      else if (group == 8) {
         suppis.add(new Supplication(7,  43));
         suppis.add(new Supplication(27, 40));
         suppis.add(new Supplication(28, 70));
         suppis.add(new Supplication(39, 66));
         suppis.add(new Supplication(45, 36));
      }
      else if (group == 9) {
         suppis.add(new Supplication(2,   255));
         suppis.add(new Supplication(9,   126));
         suppis.add(new Supplication(10,  85));
         suppis.add(new Supplication(11,  47));
         suppis.add(new Supplication(12,  64));
         suppis.add(new Supplication(12,  101));
         suppis.add(new Supplication(23,  97));
         suppis.add(new Supplication(25,  65));
         suppis.add(new Supplication(34,  41));
         suppis.add(new Supplication(113, 1));
         suppis.add(new Supplication(114, 1));
      }
      return suppis;
   }
}
