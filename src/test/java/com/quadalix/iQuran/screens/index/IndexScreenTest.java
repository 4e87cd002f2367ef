/*
 * Robolectric tests of the way into the app. The splash chooses between the permission screen and
 * the index. The index lists surahs, juz and quarters, opens the surah screen from a row, runs its
 * toolbar menu, imports legacy bookmark files and offers audio downloads. Every test first gets
 * prepareDevice, then usually start to bring the index up with its background work done, then row
 * or pick to reach a list row or a menu item. These helpers are public and static because the
 * upgrade and search tests reuse the same device setup. Started activities and services are read
 * back from the Robolectric shadows rather than launched.
 */
package com.quadalix.iQuran.screens.index;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.NotificationManager;
import android.app.SearchManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import com.quadalix.iQuran.R;
import com.quadalix.iQuran.bookmarks.BookmarkStore;
import com.quadalix.iQuran.bookmarks.StorageManager;
import com.quadalix.iQuran.receivers.AlarmReceiver;
import com.quadalix.iQuran.screens.SplashActivity;
import com.quadalix.iQuran.screens.permissions.PermissionObtainerActivity;
import com.quadalix.iQuran.screens.bookmarks.BookmarksActivity;
import com.quadalix.iQuran.screens.search.SearchActivity;
import com.quadalix.iQuran.screens.settings.AudioManagerActivity;
import com.quadalix.iQuran.screens.settings.SettingsActivity;
import com.quadalix.iQuran.screens.supplications.DuasListActivity;
import com.quadalix.iQuran.screens.surah.SurahViewActivity;
import com.quadalix.iQuran.screens.surah.SurahViewFragment;
import com.quadalix.iQuran.services.SurahDownloadService;
import com.quadalix.iQuran.util.QuranUtils;
import com.quadalix.iQuran.util.VerseHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowSearchManager;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

/**
 * The start of the app: the splash, the storage permission and the index screen.
 */
@RunWith(RobolectricTestRunner.class)
public class IndexScreenTest {

    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Runs before every test because each test gets a fresh application, so the storage state, the
     * cached storage check and the service binding must be set again.
     */
    @Before
    public void setUp() {
        prepareDevice();
    }

    /** Storage mounted and the download service bindable, as the index screen finds them on a device. */
    public static void prepareDevice() {
        // Reads the application itself rather than using the instance field, so that test classes
        // without an instance of this one can call it.
        Application app = RuntimeEnvironment.getApplication();
        // The index copies the database and imports bookmarks in AsyncTasks; run them in place.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // Set before the cache reset below, so the next storage check sees the mounted state.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // StorageManager keeps its last answer for 5 s; make it look again.
        ReflectionHelpers.setStaticField(StorageManager.class, "lastStorageCheck", 0L);
        // The index binds SurahDownloadService on resume and takes the service from its binder.
        SurahDownloadService service = Robolectric.buildService(SurahDownloadService.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, SurahDownloadService.class), service.onBind(new Intent()));
    }

    /**
     * setup drives the activity through create, start, post-create, resume and visible. The idle
     * afterwards runs what the AsyncTasks and the screen posted to the main looper, so the lists
     * are filled when this returns.
     */
    public static IndexScreen start(Intent intent) {
        IndexScreen activity = Robolectric.buildActivity(IndexScreen.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /**
     * Scrolling and then idling lets the RecyclerView lay out the wanted position, since a view
     * holder exists only for laid-out rows; asking for row 113 without the scroll would find none.
     * Positions are zero-based, so position 35 is surah 36.
     */
    public static View row(RecyclerView list, int position) {
        list.scrollToPosition(position);
        shadowOf(Looper.getMainLooper()).idle();
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /**
     * The id must name a TextView inside the row.
     */
    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void splashWithStoragePermissionOpensTheIndexOfSurahsJuzAndQuarters() {
        VerseHelper.closeDatabase();
        File metaDb = new File(StorageManager.getMetaDir(app), "meta.db");
        metaDb.delete(); // first run
        // With the permission already held, the splash forwards straight to the index and
        // finishes, without the permission screen.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // The splash's own next intent starts the index, so the index sees exactly what the splash
        // sends.
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(IndexScreen.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());

        IndexScreen index = start(next);
        RecyclerView surahs = (RecyclerView) index.findViewById(R.id.surahList);
        // 114 surahs; the first and last rows are checked for number, name and verse count.
        assertEquals(114, surahs.getAdapter().getItemCount());
        View first = row(surahs, 0);
        assertEquals("1", text(first, R.id.surahnumber));
        assertEquals("Al-Fatiha", text(first, R.id.surahname));
        assertEquals("7", text(first, R.id.surahVerseCount));
        View last = row(surahs, 113);
        assertEquals("114", text(last, R.id.surahnumber));
        assertEquals("An-Nas", text(last, R.id.surahname));
        assertEquals("6", text(last, R.id.surahVerseCount));
        // 30 juz and 240 quarters, eight to a juz.
        assertEquals(30, ((RecyclerView) index.findViewById(R.id.juzzList)).getAdapter().getItemCount());
        assertEquals(240, ((RecyclerView) index.findViewById(R.id.hizbList)).getAdapter().getItemCount());
        assertTrue(metaDb.exists()); // copied out of the assets
    }

    @Test
    public void splashWithoutStoragePermissionAsksForItAndGoesOnOnceGranted() {
        // No permission is granted here, so the splash asks through the permission screen for a
        // result and stays open.
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        Intent request = shadowOf(splash).getNextStartedActivityForResult().intent;
        assertEquals(PermissionObtainerActivity.class.getName(), request.getComponent().getClassName());
        assertFalse(splash.isFinishing());

        // The permission is granted before the result arrives, and RESULT_OK is handed back the
        // way the permission screen reports success.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        shadowOf(splash).receiveResult(request, Activity.RESULT_OK, new Intent());
        assertEquals(IndexScreen.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        assertTrue(splash.isFinishing());
    }

    @Test
    public void tappingSurah36OpensTheSurahScreenAtVerse1() {
        IndexScreen index = start(new Intent(app, IndexScreen.class));
        RecyclerView surahs = (RecyclerView) index.findViewById(R.id.surahList);

        // Row 35 is surah 36; the tap goes to the surah_area child, not to the row itself.
        row(surahs, 35).findViewById(R.id.surah_area).performClick();

        Intent opened = shadowOf(index).getNextStartedActivity();
        assertEquals(SurahViewActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals(36, opened.getIntExtra("surah", 0));
        assertEquals(1, opened.getIntExtra("verse", 0));
    }

    /**
     * On a tablet the index holds the surah pane: a tapped surah loads there, and so does the
     * al-Kahf notification's intent that brings the screen forward afterwards.
     */
    @Test
    @Config(qualifiers = "sw800dp-w1280dp-h800dp-land")
    public void onATabletATappedSurahAndTheAlKahfNotificationOpenInThePane() {
        // The database is made ready here because this test does not go through start; it keeps
        // the controller for the later pause and new intent.
        VerseHelper.ensureMetaData(app);
        ActivityController<IndexScreen> screen = Robolectric.buildActivity(IndexScreen.class, new Intent(app, IndexScreen.class)).setup();
        IndexScreen index = screen.get();
        // The pane comes from the tablet layout picked by the qualifiers; the same fragment object
        // is checked after both loads.
        SurahViewFragment pane = (SurahViewFragment) index.getSupportFragmentManager().findFragmentById(R.id.surahViewFragment);

        row((RecyclerView) index.findViewById(R.id.surahList), 35).findViewById(R.id.surah_area).performClick();
        // Idling for a second also runs main-thread work posted with a delay, which a plain idle
        // would leave queued.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(36, pane.getSurahNumber());
        assertEquals(84, pane.getVerseList().getAdapter().getCount()); // the opening row and 83 verses
        // No activity is started, because on a tablet the surah loads in the pane.
        assertNull(shadowOf(index).getNextStartedActivity());

        // The alarm for surah 18 posts a notification with id 18, whose content intent is read
        // back from the notification manager's shadow.
        new AlarmReceiver().onReceive(app, new Intent(app, AlarmReceiver.class).setAction("com.quadalix.iquran.alarms.CHAPTER18"));
        Intent[] notified = shadowOf(shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(18).contentIntent).getSavedIntents();
        // The last saved intent of the pending intent is the one that reaches the screen. Pause,
        // new intent and resume mimic the running index being brought forward by the tap.
        screen.pause().newIntent(notified[notified.length - 1]).resume();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(18, pane.getSurahNumber());
    }

    /** Picks an item of the index screen's toolbar menu as a tap does. */
    public static void pick(IndexScreen index, int itemId) {
        Toolbar toolbar = (Toolbar) index.findViewById(R.id.phone_toolbar);
        // performIdentifierAction dispatches to the activity's item handler as a tap would, and
        // the idle then runs what the handler posted.
        toolbar.getMenu().performIdentifierAction(itemId, 0);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void eachMenuItemOpensItsScreen() {
        IndexScreen index = start(new Intent(app, IndexScreen.class));
        // The two arrays pair by index: each item must start the screen at the same position.
        int[] items = {R.id.iq_mnu_bookmarks, R.id.iq_mnu_audiomanager, R.id.iq_mnu_settings,
                R.id.iq_mnu_quranic_supplications, R.id.iq_mnu_last_chapter}; // stop signs: StopSignsActivityTest
        Class<?>[] screens = {BookmarksActivity.class, AudioManagerActivity.class, SettingsActivity.class,
                DuasListActivity.class, SurahViewActivity.class};
        // Written before any pick because the last-chapter item, last in the list, starts the
        // surah screen at this stored surah and verse.
        app.getSharedPreferences(QuranUtils.getSurahPrefsName(), 0).edit()
                .putInt("currSurah", 18).putInt("currSelectedVerse", 10).commit(); // the surah screen's last place
        Intent started = null;
        for (int i = 0; i < items.length; i++) {
            pick(index, items[i]);
            started = shadowOf(index).getNextStartedActivity();
            assertEquals(screens[i].getName(), started.getComponent().getClassName());
        }
        // After the loop, started holds the last-chapter item's intent, so its extras must match
        // the preferences written above.
        assertEquals(18, started.getIntExtra("surah", 0));
        assertEquals(10, started.getIntExtra("verse", 0));

        // Full screen opens a dialog instead of a screen, and is checked by the dialog's message.
        pick(index, R.id.iq_mnu_fullscreen);
        assertEquals(app.getString(R.string.more_zoom), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
    }

    /** Records the search an activity asks of the system (Robolectric's manager knows no searchables). */
    @Implements(SearchManager.class)
    public static class RecordingSearchManager extends ShadowSearchManager {
        /**
         * Static because Robolectric creates the shadow instance; the fields keep the last call's
         * arguments for the test to read.
         */
        static ComponentName searchedFrom;
        static Bundle appData;

        /**
         * Replaces the framework's startSearch: nothing is shown, and only the launching component
         * and app data are kept.
         */
        @Implementation
        protected void startSearch(String initialQuery, boolean selectInitialQuery,
                ComponentName launchActivity, Bundle appSearchData, boolean globalSearch) {
            searchedFrom = launchActivity;
            appData = appSearchData;
        }
    }

    @Test
    @Config(shadows = RecordingSearchManager.class)
    public void searchItemStartsTheSystemSearchThatGoesToSearchActivity() throws Exception {
        IndexScreen index = start(new Intent(app, IndexScreen.class));

        pick(index, R.id.iq_mnu_search);

        // The search is launched from the index itself, and its app data carries -1 under "Surah".
        assertEquals(new ComponentName(app, IndexScreen.class), RecordingSearchManager.searchedFrom);
        assertEquals(-1, RecordingSearchManager.appData.getInt("Surah"));
        // The system sends the query to the index screen's default searchable activity.
        ActivityInfo info = app.getPackageManager().getActivityInfo(RecordingSearchManager.searchedFrom,
                PackageManager.GET_META_DATA);
        assertEquals(".screens.search.SearchActivity", info.metaData.getString("android.app.default_searchable"));
        // Any ACTION_SEARCH intent inside the app's package must resolve to SearchActivity, which
        // is where the query arrives.
        ResolveInfo handler = app.getPackageManager().resolveActivity(
                new Intent(Intent.ACTION_SEARCH).setPackage(app.getPackageName()), 0);
        assertEquals(SearchActivity.class.getName(), handler.activityInfo.name);
    }

    @Test
    public void legacyBookmarkFilesAreImportedIntoTheStoreAndRemoved() throws Exception {
        // Cleared first so that the bookmarks found below can only come from the legacy file.
        BookmarkStore.instance.deleteBookmarksBySurah(36);
        File legacy = new File(StorageManager.getBookmarksDir(app), "36.dat");
        legacy.getParentFile().mkdirs();
        // Two bookmark lines with an empty line between them: verse 12 with a URL-encoded note and
        // verse 5 with none. After the import the note reads with a space and both bookmarks
        // exist.
        Files.write(legacy.toPath(), "12,read%20daily\n\n5\n".getBytes("UTF-8"));

        IndexScreen index = start(new Intent(app, IndexScreen.class));

        assertEquals("read daily", BookmarkStore.instance.findBookmark(36, 12, false).getNote());
        assertNotNull(BookmarkStore.instance.findBookmark(36, 5, false));
        // The whole bookmarks folder is gone after the import, not only the file.
        assertFalse(legacy.getParentFile().exists());
        RecyclerView surahs = (RecyclerView) index.findViewById(R.id.surahList);
        // Row 35 is surah 36, whose bookmark button now shows because the surah has bookmarks.
        assertEquals(View.VISIBLE, row(surahs, 35).findViewById(R.id.IndexBookmarkButton).getVisibility());
    }

    @Test
    public void juzAndQuarterRowsOpenTheSurahAtTheirFirstVerse() {
        IndexScreen index = start(new Intent(app, IndexScreen.class));

        // Row 1 is juz 2, which begins at surah 2 verse 142.
        row((RecyclerView) index.findViewById(R.id.juzzList), 1).performClick();
        Intent juz2 = shadowOf(index).getNextStartedActivity();
        assertEquals(2, juz2.getIntExtra("surah", 0));
        assertEquals(142, juz2.getIntExtra("verse", 0));

        // Row 1 of the quarter list is labelled 1/4 and begins at surah 2 verse 26.
        View quarter = row((RecyclerView) index.findViewById(R.id.hizbList), 1);
        assertEquals("1/4", text(quarter, R.id.IndexHezbButton));
        quarter.performClick();
        Intent opened = shadowOf(index).getNextStartedActivity();
        assertEquals(2, opened.getIntExtra("surah", 0));
        assertEquals(26, opened.getIntExtra("verse", 0));
    }

    @Test
    public void soundIconOfASurahWithoutAudioOffersTheDownloadAndSendsItToTheService() {
        IndexScreen index = start(new Intent(app, IndexScreen.class));
        RecyclerView surahs = (RecyclerView) index.findViewById(R.id.surahList);
        shadowOf(app).clearStartedServices(); // the binding of the download service

        // Row 1 is surah 2, and its sound icon opens a choice dialog instead of a screen.
        row(surahs, 1).findViewById(R.id.IndexSoundIcon).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(index).getNextStartedActivity());
        // Item 0 of that dialog sends a "download" action to the service, with an id that begins
        // with the surah number.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);

        Intent download = shadowOf(app).getNextStartedService();
        assertEquals(SurahDownloadService.class.getName(), download.getComponent().getClassName());
        assertEquals("download", download.getAction());
        assertEquals("2,0", download.getStringExtra("downloadId"));
    }
}
