/*
 * Robolectric tests of the audio manager. It lists reciters that have audio, then the surahs of a
 * picked reciter, deletes selected surahs in edit mode, and moves the whole data folder to a root
 * picked in the SD card selector. setUp points StorageManager at a temporary card folder by
 * clearing its cached paths and storing the location preference. It then places empty surah files
 * and starts the screen with its AsyncTasks held in a paused executor, which runBackground drains
 * together with the main looper. tearDown puts back the paths, the preference and the bookmark
 * store, because that static state outlives the test.
 */
package com.quadalix.iQuran.screens.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static com.quadalix.iQuran.screens.surah.SurahViewActivityTest.findIn;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Environment;
import android.os.Looper;
import android.support.v7.widget.ActionBarContextView;
import android.support.v7.widget.ActionMenuView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.quadalix.iQuran.R;
import com.quadalix.iQuran.bookmarks.BookmarkStore;
import com.quadalix.iQuran.bookmarks.StorageManager;
import com.quadalix.iQuran.logging.Prefs;
import com.quadalix.iQuran.screens.settings.sdcard.SDCardSelectorActivity;
import com.quadalix.iQuran.screens.settings.sdcard.SdCardSelectorFragment;
import com.quadalix.iQuran.util.AudioFiles;
import com.quadalix.iQuran.util.QuranUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The audio manager with recitations of two reciters on disk: reciter 0 (surahs 1 and 112) and
 * reciter 2 (surah 36), each in its audio_v2 folder. The data root is a folder of the test's own.
 */
@RunWith(RobolectricTestRunner.class)
public class AudioManagerActivityTest {

    /**
     * Static path caches of StorageManager. setUp saves and clears them so they are worked out
     * again from the new location, and tearDown restores them in the same order.
     */
    private static final String[] ROOT_FIELDS = {"rootDir", "audioDir", "audioV2Dir", "metaDir", "transDir", "bookmarksDir"};

    @Rule
    public TemporaryFolder temp = new TemporaryFolder();

    private final Context app = RuntimeEnvironment.getApplication();
    /**
     * Holds the AsyncTasks' work until runBackground runs it, so a test can see the screen before
     * the data has loaded.
     */
    private final PausedExecutorService background = new PausedExecutorService();
    /**
     * Saved values of ROOT_FIELDS, index for index.
     */
    private final List<Object> savedRoot = new ArrayList<>();
    private File card;
    private AudioManagerActivity activity;
    private ListView list;

    @Before
    public void setUp() throws Exception {
        // The list loads in the background; the test says when that work runs.
        ShadowPausedAsyncTask.overrideExecutor(background);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // The cached storage answer is reset too, so the next check looks at the mounted state.
        ReflectionHelpers.setStaticField(StorageManager.class, "lastStorageCheck", 0L);
        for (String field : ROOT_FIELDS) {
            savedRoot.add(ReflectionHelpers.getStaticField(StorageManager.class, field));
            ReflectionHelpers.setStaticField(StorageManager.class, field, null);
        }
        // A fresh temporary folder becomes the storage location, and the cleared paths are rebuilt
        // under it.
        card = temp.newFolder("card");
        Prefs.instance.putStringResource(R.string.prefs_storage_location, card.getPath());

        place(0, 1);
        place(0, 112);
        place(2, 36);
        // Started after the files exist, so the first load finds both reciters.
        activity = Robolectric.buildActivity(AudioManagerActivity.class).setup().get();
        list = (ListView) activity.findViewById(R.id.audio_list);
    }

    @After
    public void tearDown() {
        // The data root and the bookmark store (closed by a move) are shared by the tests that
        // run after these.
        Prefs.instance.putStringResource(R.string.prefs_storage_location, null);
        for (int i = 0; i < ROOT_FIELDS.length; i++)
            ReflectionHelpers.setStaticField(StorageManager.class, ROOT_FIELDS[i], savedRoot.get(i));
        // A folder move closes the bookmark store; closing it and reopening it through
        // openDatabase by reflection leaves it open on the restored root for later tests.
        BookmarkStore.instance.closeDatabase();
        ReflectionHelpers.callInstanceMethod(BookmarkStore.instance, "openDatabase",
                ReflectionHelpers.ClassParameter.from(Context.class, app));
    }

    /**
     * Path of one surah file: reciter folder, then surah folder, then the formatted surah number
     * joined by a dash to the formatted part count for that surah's verse count. Reciter 2 with
     * surah 36 gives the name the move test expects under the new root.
     */
    private File surahFile(int reciter, int surah) {
        return new File(StorageManager.getAudioV2Dir(app), reciter + "/" + surah + "/" + QuranUtils.formatNumber(surah)
                + "-" + QuranUtils.formatPartCount(AudioFiles.getVerseCount(surah)) + ".dat");
    }

    /**
     * createNewFile is asserted so that a failed create stops setUp at once instead of surfacing
     * later in a list check.
     */
    private void place(int reciter, int surah) throws Exception {
        File file = surahFile(reciter, surah);
        file.getParentFile().mkdirs();
        assertTrue(file.createNewFile());
    }

    /** Runs the background work, and the main-thread steps before and after it, until all is done. */
    private void runBackground() {
        // Each pass idles the main looper, which can queue more background work, then runs
        // everything queued. runAll returns how many tasks ran, so zero means nothing was left
        // after the last idle.
        do {
            shadowOf(Looper.getMainLooper()).idle();
        } while (background.runAll() > 0);
    }

    /** The rows the list shows (their views are reused from one list to the next). */
    private List<String> rows() {
        // Surah rows show a visible number and read as number, space, name; reciter rows give the
        // name alone.
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            TextView number = (TextView) row.findViewById(R.id.surahnumber);
            String name = ((TextView) row.findViewById(R.id.surahname)).getText().toString();
            rows.add(number.getVisibility() == View.VISIBLE ? number.getText() + " " + name : name);
        }
        return rows;
    }

    private void click(int position) {
        // The position also serves as the row id; the background run then finishes the load the
        // click starts.
        list.performItemClick(list.getChildAt(position), position, position);
        runBackground();
    }

    /** Picks an item of the screen's options menu, as a tap on the bar or its overflow does. */
    private void pickFromOptionsMenu(int itemId) {
        // The Toolbar is found by type among the window's views.
        Toolbar bar = findIn(activity.getWindow().getDecorView(), Toolbar.class);
        assertTrue(bar.getMenu().performIdentifierAction(itemId, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void listsTheRecitersWithAudioThenTheSurahsOfOne() {
        TextView empty = (TextView) activity.findViewById(R.id.no_data_stub);
        // Before the background work runs, the empty stub shows the loading text.
        assertEquals(app.getString(R.string.loading_data), empty.getText().toString());
        runBackground();
        assertEquals(View.GONE, empty.getVisibility());
        assertEquals(View.VISIBLE, list.getVisibility());
        List<String> reciters = new ArrayList<>();
        // Only reciters 0 and 2 have files, and they are listed in that order.
        reciters.add(QuranUtils.getReciterName(0));
        reciters.add(QuranUtils.getReciterName(2));
        assertEquals(reciters, rows());

        // Row 0 is reciter 0, whose surahs 1 and 112 follow in number order.
        click(0);
        List<String> surahs = new ArrayList<>();
        surahs.add("1 " + QuranUtils.getSurahName(1));
        surahs.add("112 " + QuranUtils.getSurahName(112));
        assertEquals(surahs, rows());

        // Back goes from the surahs to the reciters, not out of the screen.
        activity.onBackPressed();
        runBackground();
        assertFalse(activity.isFinishing());
        assertEquals(reciters, rows());
    }

    @Test
    public void deletingASelectedSurahRemovesItsFilesAndItsRow() {
        runBackground();
        click(0);
        // Edit mode starts a selection action mode, so click(1) then selects surah 112 instead of
        // opening it.
        pickFromOptionsMenu(R.id.iq_mnu_edit);
        click(1);
        // The delete item lives in the action mode's bar, found by type inside the context view.
        ActionMenuView bar = findIn(findIn(activity.getWindow().getDecorView(), ActionBarContextView.class),
                ActionMenuView.class);
        assertTrue(bar.getMenu().performIdentifierAction(R.id.iq_mnu_delete, 0));

        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(app.getString(R.string.audio_delete_confirmation), shadowOf(confirm).getMessage().toString());
        // Confirming deletes in the background: only surah 112's file goes, and the list reloads
        // with surah 1.
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        runBackground();

        assertFalse(surahFile(0, 112).exists());
        assertTrue(surahFile(0, 1).exists());
        List<String> surahs = new ArrayList<>();
        surahs.add("1 " + QuranUtils.getSurahName(1));
        assertEquals(surahs, rows());
    }

    @Test
    public void movingTheDataFolderMovesTheFilesAndStoresTheNewRoot() throws Exception {
        runBackground();
        // The move item asks the selector for a new root and waits for its result.
        pickFromOptionsMenu(R.id.iq_mnu_moveroot);
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(SDCardSelectorActivity.class.getName(), request.intent.getComponent().getClassName());

        // The selector lists the writable mount points of the device; the test picks a folder of
        // its own the way a tap on a row hands it on.
        File sdcard = temp.newFolder("sdcard");
        SDCardSelectorActivity selector = Robolectric.buildActivity(SDCardSelectorActivity.class, request.intent).setup().get();
        ((SdCardSelectorFragment) selector.getSupportFragmentManager().findFragmentById(R.id.sdmanagerFragment))
                .getListener().onSdCardSelected(sdcard);
        // The selector confirms the choice with a dialog; yes sets its result and finishes it.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(selector.isFinishing());

        // The selector's own result code and intent are handed back to the audio manager, which
        // then moves the files in the background.
        shadowOf(activity).receiveResult(request.intent, shadowOf(selector).getResultCode(), shadowOf(selector).getResultIntent());
        runBackground();

        // The same file now lies under iQuran below the new root and is gone from the old one; the
        // new location is stored, and StorageManager builds its root from it.
        File moved = new File(sdcard, "iQuran/audio_v2/2/36/036-05.dat");
        assertTrue(moved.exists());
        assertFalse(new File(card, "iQuran/audio_v2/2/36/036-05.dat").exists());
        assertEquals(sdcard.getAbsolutePath(), Prefs.instance.getStringResource(R.string.prefs_storage_location, null));
        assertEquals(new File(sdcard, "iQuran"), StorageManager.getRootDir(app));
        // The screen asks for a restart; its button ends the process, so it is not pressed here.
        android.support.v7.app.AlertDialog restart = (android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(restart.isShowing());
        assertEquals(app.getString(R.string.please_restart),
                ((TextView) restart.findViewById(android.R.id.message)).getText().toString());
    }
}
