/*
 * Wraps one SORM entity manager over a database file in the meta directory and offers bookmark and
 * tag reads and writes, plus a weekly alarm and fixed supplication lists. Callers normally go
 * through getInstance, whose constructor opens the database and re-arms the alarm. Every data
 * method first checks that the entity manager exists. When it does not, or when a query throws,
 * the method returns null, zero, false or an empty list. Bookmarks refer to tags through a text
 * column searched with LIKE on tag ids, so deleting a tag first untags and saves its bookmarks in
 * one transaction.
 */
package com.quadalix.iQuranCommon.data;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.quadalix.iQuranCommon.IO.Log;
import com.quadalix.iQuranCommon.R;
import com.quadalix.iQuranCommon.data.model.Bookmark;
import com.quadalix.iQuranCommon.data.model.Supplication;
import com.quadalix.iQuranCommon.data.model.Tag;

import eu.branebex.labs.android.robotools.settings.RTPrefs;
import eu.branebex.labs.android.robotools.ui.RTDialogs;
import eu.branebex.labs.android.sorm.EntityManager;
import eu.branebex.labs.android.sorm.EntityManagerFactory;
import eu.branebex.labs.android.sorm.core.config.DatabaseLocation;
import eu.branebex.labs.android.sorm.core.config.EntityManagerConfiguration;
import eu.branebex.labs.android.sorm.core.query.Query;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class QuranController {

    /**
     * File name joined with the directory from FileManager to place the database.
     */
    private static final String DB_NAME = "iqsystem.db";

    /**
     * Shared controller handed out by getInstance; close resets it to null.
     */
    private static QuranController instance;
    /**
     * Static, so the no-storage dialog appears at most once per process even if several
     * controllers fail to open the database.
     */
    private static boolean unableToOpenNotified = false;

    /**
     * Stays null when opening fails or after close; each data method tests it before use.
     */
    private EntityManager entityManager;

    /**
     * Set by initializeDatabase when the factory throws, and readable through isInitFailed.
     */
    private boolean initFailed = false;

    /**
     * Application-level context used for the database, preferences and alarm, so the controller
     * does not keep an Activity alive.
     */
    private Context CONTEXT;

    public QuranController(Context context) {
        // Uses the context as is when it is already the Application, otherwise asks it for its
        // application context.
        CONTEXT = (context instanceof Application ? context : context.getApplicationContext());
        // Gets the original context, not CONTEXT, because the failure dialog can only be shown
        // when that context is an Activity.
        initializeDatabase(context);

        // Re-Schedule next alarm
        scheduleChapter18Alarm();
    }

    /**
     * Points the entity manager at an explicit file path in the meta directory and at the model
     * package for entities, then opens it. On failure it logs, shows a dialog on the UI thread for
     * the first failure when the context is an Activity, and sets initFailed, leaving
     * entityManager null.
     */
    private void initializeDatabase(final Context context) {
        // Cleared before opening so a successful attempt never reports an earlier failure.
        initFailed = false;
        EntityManagerConfiguration config = new EntityManagerConfiguration();

        File dir = FileManager.getMeta3Directory(context);

        config.setDatabaseLocation(DatabaseLocation.EXPLICIT);
        config.setExplicitDatabaseFileLocation(dir.getAbsolutePath());
        config.setDatabaseName(DB_NAME);
        config.setEntitiesPackage("com.quadalix.iQuranCommon.data.model");

        Log.c("iQuran", "initializeDB INIT: " + dir.getAbsolutePath());

        try
        {
            // Opened with the application context; any exception from the factory lands in the
            // catch below.
            entityManager = EntityManagerFactory.getEntityManager(CONTEXT, config);
        }
        catch (Exception e)
        {
            Log.b("iQuran Error","Unable to open Database file!");

            // Notify the user only once per process
            if (!unableToOpenNotified) {
                unableToOpenNotified = true;
                if (context instanceof Activity) {
                    Activity activity = (Activity) context;
                    // runOnUiThread lets the dialog be shown even when the controller is built on
                    // a background thread.
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            RTDialogs.showMessageBox(context, R.drawable.icon, R.string.no_sd_card_title, R.string.no_sd_card_notice);
                        }
                    });
                }
            }
            initFailed = true;
        }
    }

    /**
     * Synchronized so two threads calling at once do not each build a controller, open the
     * database twice and reschedule the alarm twice. The context passed after the first call is
     * ignored.
     */
    public static synchronized QuranController getInstance(Context context) {
        if (instance == null) {
            instance = new QuranController(context);
        }
        return instance;
    }

    /**
     * Doubles each single quote, so it's becomes it''s; null stays null.
     */
    public static String escapeSql(String sql) {
        return sql != null ? sql.replaceAll("'", "''") : null;
    }

    public void hook() {
    }

    /**
     * Runs a raw SQL query over IQ_BOOKMARKS sorted by surah then verse, passing fresh on to
     * execute. Returns null when there is no entity manager or the query throws.
     */
    public Collection getAllBookmarks(boolean fresh) {
        if (entityManager != null) {
            try {

                return (Collection) entityManager
                        .createSQLQuery(Bookmark.class,
                                "select *** from IQ_BOOKMARKS ORDER BY BK_SURAH ASC, BK_VERSE ASC")
                        .execute(fresh);

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * Walks surah numbers 1 through 114, asks for up to two bookmarks of each with fresh reads,
     * and keys each non-empty result by its Integer number. Surahs without bookmarks get no entry,
     * so with no bookmarks at all the map is empty.
     */
    public HashMap getBookmarksBySurah() {
        HashMap res = new HashMap();
        for (int i = 1; i <= 114; i++) {
            Collection c = getBookmarksForSurah(i, 2, true);
            if (c != null && c.size() > 0) {
                res.put(new Integer(i), c);
            }
        }
        return res;
    }

    /**
     * Loads every bookmark and counts them in memory; any failure, or a missing entity manager,
     * gives 0.
     */
    public int getBookmarkCount() {
        if (entityManager != null) {
            try {
                return entityManager.createQuery(Bookmark.class)
                        .load().size();
            } catch (Exception e) {

            }
        }
        return 0;
    }

    /**
     * Same load-and-count approach as getBookmarkCount, applied to tags.
     */
    public int getTagCount() {
        if (entityManager != null) {
            try {
                return entityManager.createQuery(Tag.class)
                        .load().size();
            } catch (Exception e) {

            }
        }
        return 0;
    }

    /**
     * A non-zero limit builds raw SQL with the limit appended as text and the surah bound as a
     * parameter; for example, limit 2 ends the statement with LIMIT 2. A limit of 0 uses the query
     * builder with no limit and orders by verse only. Negative limits also take the SQL branch.
     */
    public Collection getBookmarksForSurah(int surah, int limit, boolean
            fresh) {
        try {
            if (entityManager != null) {
                if (limit != 0) {

                    return (Collection) entityManager
                            .createSQLQuery(
                                    Bookmark.class,
                                "select *** from IQ_BOOKMARKS WHERE BK_SURAH = :by_surah ORDER BY BK_SURAH ASC, BK_VERSE ASC LIMIT "
                                            + limit)
                            .set("by_surah", surah)
                            .execute(fresh);
                } else {
                    return entityManager.createQuery(Bookmark.class)
                            .where("surah").isEqualTo(surah)
                            .orderBy("verse", "ASC").load(fresh);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Matches both surah and verse and returns the single result, or null on failure or without an
     * entity manager.
     */
    public Bookmark findBookmark(int surah, int verse, boolean fresh) {
        if (entityManager != null)
            try {
                return (Bookmark) entityManager.createQuery(Bookmark.class)
                        .where("surah").isEqualTo(surah).and("verse").isEqualTo
                                (verse).loadSingle(!fresh);
            } catch (Exception e) {
                e.printStackTrace();
            }
        return null;
    }

    public Bookmark getOrCreateBookmarkWithoutNote(int surah, int verse) {
        return getOrCreateBookmark(surah, verse, null);
    }

    /**
     * Looks the verse up first with fresh set, so an existing bookmark is returned unchanged and
     * the given note is not applied to it. Otherwise a new bookmark is created, carrying the note
     * only when it is not null. A create failure, or a missing entity manager, gives null.
     */
    public Bookmark getOrCreateBookmark(int surah, int verse, String note) {
        Bookmark res = null;
        if (entityManager != null) {
            Bookmark bookmark = findBookmark(surah, verse, true);
            if (bookmark == null) {
                bookmark = new Bookmark();
                bookmark.setSurah(surah);
                bookmark.setVerse(verse);
                if (note != null)
                    bookmark.setNote(note);
                try {
                    res = (Bookmark) entityManager.create(bookmark);
                } catch (Exception e) {
                    e.printStackTrace();
                    return null;
                }
                Log.a("BOOKMARK", "Created a new bookmark in DB: " + surah +
                        ":" + verse);
            } else {
                res = bookmark;
                Log.a("BOOKMARK",
                      "Tried creating a new bookmark, but one already exists: " +
                               surah + ":" + verse);
            }
        }
        return res;
    }

    /**
     * Saves inside a transaction. Any Throwable, including errors, rolls back and leaves the
     * result null, so a null return tells the caller that the save did not go through.
     */
    public Bookmark saveBookmark(Bookmark bookmark) {
        Bookmark res = null;
        if (entityManager != null) {
            entityManager.beginTransaction();
            try {
                res = (Bookmark) entityManager.save(bookmark);
                entityManager.commit();
            } catch (Throwable e) {
                e.printStackTrace();
                entityManager.rollback();
            }
        }
        return res;
    }

    /**
     * Deletes the loaded entity directly, without a transaction; failures are only printed.
     */
    public void deleteBookmark(Bookmark bookmark) {
        if (entityManager != null) {
            try {
                entityManager.delete(bookmark);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Deletes by query rather than by entity, so a caller needs no loaded Bookmark; if no row
     * matches, nothing is removed.
     */
    public void deleteBookmarkForVerse(int surah, int verse) {
        if (entityManager != null) {
            try {
                entityManager.createQuery(Bookmark.class).where("surah")
                        .isEqualTo(surah).and("verse").isEqualTo(verse)
                        .delete();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    ///////////////////////////////////////////////////////////////////////
    //////////////  TAG Management /////////////////////////////////////////////
    ///////////////////////////////////////////////////////////////////////
    public Collection getAllTags() {
        // Loads all tags with no ordering; null on failure.
        if (entityManager != null) {
            try {

                return entityManager.createQuery(Tag.class).load();

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * Compares lower-cased names in SQL with a lower-cased, quote-doubled parameter, so the lookup
     * ignores case; a null name is matched as the empty string. If several rows match, the first
     * one wins.
     */
    public Tag findTagByName(String name) {

        Tag res = null;
        EntityManager em = entityManager;

        try {
            if (em != null) {

                List bres = (List) entityManager
                        .createSQLQuery(Tag.class,
                                "select * from IQ_TAGS WHERE lower(TAG_NAME) = :by_name")
                        .set("by_name",
                          (name != null ? escapeSql(name).toLowerCase() : ""))
                        .execute(false);

                if (bres != null && bres.size() > 0)
                    res = (Tag) bres.get(0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return res;
    }

    /**
     * Matches the id column against the given string and expects one row; null on failure.
     */
    public Tag findTagById(String id) {
        if (entityManager != null) {
            try {

                return (Tag) entityManager.createQuery(Tag.class).where("id")
                        .isEqualTo(id).loadSingle();

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * Same case-insensitive match as findTagByName, but only reports whether any row came back;
     * false on error or without an entity manager.
     */
    public boolean hasTagNamed(String name) {

        EntityManager em = entityManager;
        boolean res = false;
        try {
            if (em != null) {
                String sql =
                        "select * from IQ_TAGS WHERE lower(TAG_NAME) = "
                                + ":" + "by_name";

                List bres = (List) entityManager
                        .createSQLQuery(Tag.class, sql)
                        .set("by_name",
                          (name != null ? escapeSql(name).toLowerCase() : ""))
                        .execute(false);

                res = bres != null && bres.size() > 0;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return res;
    }

    /**
     * Returns an existing tag with that name in any case, or creates one with the name exactly as
     * given. Null comes back when there is no entity manager or creation throws.
     */
    public Tag getOrCreateTag(String name) {
        Tag tag = null;
        try {
            tag = findTagByName(name);
            if (tag == null) {
                if (entityManager != null) {
                    tag = new Tag();
                    tag.setName(name);
                    tag = (Tag) entityManager.create(tag);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return tag;
    }

    /**
     * Finds bookmarks by the tag's name, then in one transaction untags and saves each and deletes
     * the tag, so these changes are all committed or all rolled back. A null tag or a missing
     * entity manager means nothing is done.
     */
    public void deleteTag(Tag tag) {
        if (tag != null && entityManager != null) {

            // handle bookmarks
            List relatedBookmarks = null;

            try {
                relatedBookmarks = getBookmarksWithTagNames(tag.getName());
            } catch (Exception e) {
                e.printStackTrace();
            }

            entityManager.beginTransaction();
            try {
                for (Object o : relatedBookmarks) {
                    Bookmark bookmark = (Bookmark) o;
                    bookmark.untag(CONTEXT, tag);
                    entityManager.save(bookmark);
                }
                entityManager.delete(tag);
                entityManager.commit();
            } catch (Throwable e) {
                entityManager.rollback();
            }
        }
    }

    public void deleteTagByName(String name) {
        Tag tag = findTagByName(name);
        deleteTag(tag);
    }

    /**
     * Loads the tags whose names are in the list and passes them to getBookmarksWithTags; names
     * with no tag simply drop out. Returns null when the lookup throws or there is no entity
     * manager.
     */
    public List getBookmarksWithTagNames(String... tagNames) {
        if (entityManager != null) {
            try {

                List tags = entityManager.createQuery(Tag.class).where("name")
                        .in(tagNames).load();
                return getBookmarksWithTags((Tag[]) tags.toArray(new Tag[tags.size()]));

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * Builds one query that ORs a LIKE on the tags column for each tag id; ids 3 and 7 give tags
     * like %3% or tags like %7%. Results are ordered by surah then verse. With no tags, no manager
     * or an error, the result is an empty list, not null.
     */
    public List getBookmarksWithTags(Tag... tag) {
        try {
            if (tag != null && tag.length > 0 && entityManager != null) {
                Query bookmarkQuery = entityManager
                        .createQuery(Bookmark.class)
                        .where("tags")
                        .like("%" + tag[0].getId() + "%");

                if (tag.length > 1)
                    for (int idx=1; idx < tag.length; idx++) {
                        bookmarkQuery.or("tags").like("%" + tag[idx].getId() + "%");
                    }

                return bookmarkQuery.orderBy("surah", "asc").orderBy("verse", "asc").load();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        return new ArrayList();
    }


    /**
     * Commits and closes, ignoring errors from either, then drops the manager and the shared
     * instance so the next getInstance opens the database again.
     */
    public void close() {
        if (entityManager != null) {
            try {
                entityManager.commit();
            } catch (Exception e) {

            }
            try {
                entityManager.close();
            } catch (Exception e) {

            }
        }
        entityManager = null;
        instance = null;
    }

    /**
     * Closes first, then writes -1 to the SORM preference key that holds the last app version code
     * used for a database upgrade.
     */
    public void resetDatabase() {
        close();
        EntityManager.getSharedPreferences(CONTEXT).edit().putInt
                ("SORM_Prefs_LastUsedDBUpgradeAppVersionCode", -1)
                .commit();
    }

    /**
     * Deletes all given bookmarks in one transaction, so any failure rolls all of them back. A
     * null or empty array does nothing.
     */
    public void deleteBookmarks(Bookmark... bookmarks) {
        if (bookmarks != null && bookmarks.length > 0 && entityManager != null) {
            entityManager.beginTransaction();
            try {
                for (Bookmark mark : bookmarks) {
                    entityManager.delete(mark);
                }
                entityManager.commit();
            } catch (Throwable e) {
                entityManager.rollback();
            }
        }
    }

    /**
     * Removes every bookmark whose surah is in the list with a single query and no transaction.
     */
    public void deleteBookmarksBySurah(Integer... surahs) {
        if (surahs != null && surahs.length > 0 && entityManager != null) {
            try {
                entityManager
                        .createQuery(Bookmark.class)
                        .where("surah").in(surahs)
                        .delete();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Each tag goes through deleteTag in its own transaction, so tags deleted earlier in the loop
     * stay deleted if a later one fails.
     */
    public void deleteTags(Context context, Tag... tags) {
        if (tags.length > 0)
            for (Tag tag : tags) {
                deleteTag(tag);
            }
    }

    /**
     * Cancels any pending broadcast with the same action and request code 0. If the preference is
     * on (default true), it then sets a wake-up alarm for 15:00:00 on Friday of the current week,
     * moved one week ahead when that moment has passed. Called from the constructor, so each new
     * controller re-arms it.
     */
    public void scheduleChapter18Alarm() {
        AlarmManager alarmManager = (AlarmManager) CONTEXT.getSystemService(Context.ALARM_SERVICE);

        Intent intent = new Intent("com.quadalix.iquran.alarms.CHAPTER18");
        PendingIntent alarmIntent = PendingIntent.getBroadcast(CONTEXT, 0, intent, 0);

        // Cancelling first keeps at most one alarm pending, and leaves none when the preference is
        // off.
        alarmManager.cancel(alarmIntent);

        if (RTPrefs.getBoolean(CONTEXT, R.string.prefs_alkahf_alerts, true)) {
            Calendar alarmTime = Calendar.getInstance();
            alarmTime.set(Calendar.HOUR_OF_DAY, 15);
            alarmTime.set(Calendar.MINUTE, 0);
            alarmTime.set(Calendar.SECOND, 0);
            alarmTime.set(Calendar.MILLISECOND, 0);
            // Calendar.FRIDAY is 6. Setting DAY_OF_WEEK moves the date within the current week,
            // which can land before today.
            alarmTime.set(Calendar.DAY_OF_WEEK, 6); // 6 =Friday ..

            // Run on a Saturday, this week's Friday is yesterday, so seven days are added; run on
            // a Friday at 14:00, the alarm stays at 15:00 that day.
            if (alarmTime.before(Calendar.getInstance())) {
                alarmTime.add(Calendar.DAY_OF_YEAR, 7);
            }

            Log.a(QuranController.class.getName(),
                                         "Next chapter 18 alarm is " +
                                                 "scheduled for "
                    + new Date(alarmTime.getTimeInMillis()));

            // A one-shot set rather than a repeating alarm, so only the next occurrence is
            // scheduled.
            alarmManager.set(AlarmManager.RTC_WAKEUP, alarmTime.getTimeInMillis(), alarmIntent);
        }
    }

    /**
     * Returns a fresh list of Supplication objects built from fixed number pairs for each index
     * from 0 to 9; any other index yields an empty list.
     */
    public Collection getSupplications(int index) {
        ArrayList res = new ArrayList();

        if (index == 0) {
            res.add(new Supplication(2, 139));
            res.add(new Supplication(3, 53));
            res.add(new Supplication(7, 89));
            res.add(new Supplication(12, 108));
            res.add(new Supplication(18, 14));
            res.add(new Supplication(39, 11));
        } else if (index == 1) {
            res.add(new Supplication(2, 156));
            res.add(new Supplication(3, 20));
            res.add(new Supplication(6, 79));
            res.add(new Supplication(6, 162));
            res.add(new Supplication(7, 196));
            res.add(new Supplication(11, 56));
            res.add(new Supplication(11, 123));
            res.add(new Supplication(14, 38));
            res.add(new Supplication(25, 58));
            res.add(new Supplication(26, 78));
            res.add(new Supplication(39, 46));
            res.add(new Supplication(67, 29));
        } else if (index == 2) {
            res.add(new Supplication(3, 191));
            res.add(new Supplication(4, 71));
            res.add(new Supplication(6, 100));
            res.add(new Supplication(7, 54));
            res.add(new Supplication(15, 98));
            res.add(new Supplication(17, 108));
            res.add(new Supplication(23, 14));
            res.add(new Supplication(25, 61));
            res.add(new Supplication(30, 17));
            res.add(new Supplication(36, 83));
            res.add(new Supplication(40, 64));
            res.add(new Supplication(43, 82));
            res.add(new Supplication(55, 78));
            res.add(new Supplication(59, 23));
            res.add(new Supplication(64, 1));
            res.add(new Supplication(67, 1));
            res.add(new Supplication(87, 1));
            res.add(new Supplication(110, 3));
        } else if (index == 3) {
            res.add(new Supplication(2, 250));
            res.add(new Supplication(3, 8));
            res.add(new Supplication(6, 77));
            res.add(new Supplication(7, 47));
            res.add(new Supplication(7, 126));
            res.add(new Supplication(12, 86));
            res.add(new Supplication(14, 12));
            res.add(new Supplication(16, 127));
            res.add(new Supplication(17, 96));
            res.add(new Supplication(18, 10));
            res.add(new Supplication(28, 22));
            res.add(new Supplication(44, 12));
        } else if (index == 4) {
            res.add(new Supplication(2, 285));
            res.add(new Supplication(2, 286));
            res.add(new Supplication(3, 16));
            res.add(new Supplication(3, 147));
            res.add(new Supplication(3, 193));
            res.add(new Supplication(7, 23));
            res.add(new Supplication(7, 143));
            res.add(new Supplication(21, 87));
            res.add(new Supplication(23, 118));
            res.add(new Supplication(28, 16));
            res.add(new Supplication(40, 7));
            res.add(new Supplication(59, 10));
            res.add(new Supplication(60, 4));
            res.add(new Supplication(66, 8));
            res.add(new Supplication(68, 29));
        } else if (index == 5) {
            res.add(new Supplication(2, 128));
            res.add(new Supplication(3, 38));
            res.add(new Supplication(14, 40));
            res.add(new Supplication(17, 24));
            res.add(new Supplication(21, 89));
            res.add(new Supplication(25, 74));
            res.add(new Supplication(37, 100));
            res.add(new Supplication(46, 15));
            res.add(new Supplication(71, 28));
        } else if (index == 6) {
            res.add(new Supplication(2, 201));
            res.add(new Supplication(3, 194));
            res.add(new Supplication(5, 114));
            res.add(new Supplication(7, 156));
            res.add(new Supplication(21, 25));
            res.add(new Supplication(28, 24));
            res.add(new Supplication(40, 8));
        } else if (index == 7) {
            res.add(new Supplication(20, 114));
            res.add(new Supplication(26, 83));
        } else if (index == 8) {
            res.add(new Supplication(7, 43));
            res.add(new Supplication(27, 40));
            res.add(new Supplication(28, 70));
            res.add(new Supplication(39, 66));
            res.add(new Supplication(45, 36));
        } else if (index == 9) {
            res.add(new Supplication(2, 255));
            res.add(new Supplication(9, 126));
            res.add(new Supplication(10, 85));
            res.add(new Supplication(11, 47));
            res.add(new Supplication(12, 64));
            res.add(new Supplication(12, 101));
            res.add(new Supplication(23, 97));
            res.add(new Supplication(25, 65));
            res.add(new Supplication(34, 41));
            res.add(new Supplication(113, 1));
            res.add(new Supplication(114, 1));
        }

        return res;
    }

    /**
     * True only while the last initializeDatabase attempt failed, unless changed through
     * setInitFailed.
     */
    public boolean isInitFailed() {
        return initFailed;
    }

    public void setInitFailed(boolean initFailed) {
        this.initFailed = initFailed;
    }
}
