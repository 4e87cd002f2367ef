/*
 * Robolectric tests of the surah screen, opened the way its callers do: an intent with the surah,
 * verse and forcefocus extras. prepareDevice mounts storage, copies the verse database and makes
 * SurahDownloadService bindable. open builds the screen, waits for the background load and the
 * delayed scroll, and records the controller so closeScreens can destroy it after the test. The
 * helpers work the verse menu through a long press and the contextual action bar, press play while
 * collecting the service intents it sends, and find views by type. The tests cover bookmarks,
 * notes, tags, share, compare, translator choice, text size, playback, download from a local
 * mirror and the daily download limit.
 */
package com.quadalix.iQuran.screens.surah;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.ColorDrawable;
import android.os.Environment;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v7.widget.ActionBarContextView;
import android.support.v7.widget.ActionMenuView;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.quadalix.iQuran.R;
import com.quadalix.iQuran.bookmarks.BookmarkStore;
import com.quadalix.iQuran.bookmarks.StorageManager;
import com.quadalix.iQuran.data.model.Tag;
import com.quadalix.iQuran.services.BaseDownloadService;
import com.quadalix.iQuran.services.SurahDownloadService;
import com.quadalix.iQuran.services.audio.AudioRequest;
import com.quadalix.iQuran.services.audio.AudioService;
import com.quadalix.iQuran.services.audio.AudioServiceTest;
import com.quadalix.iQuran.util.AudioFiles;
import com.quadalix.iQuran.util.QuranUtils;
import com.quadalix.iQuran.util.VerseHelper;

import mirror.RecitationMirror;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.List;

/**
 * The surah screen as its callers open it: SurahViewActivity with the extras surah, verse and
 * forcefocus, hosting SurahViewFragment.
 */
@RunWith(RobolectricTestRunner.class)
public class SurahViewActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Static because the other test classes of this package call open and closeScreens too;
     * closeScreens empties the list once each controller is destroyed.
     */
    private static final List<ActivityController<SurahViewActivity>> opened = new ArrayList<>();

    @Rule
    public TemporaryFolder temp = new TemporaryFolder();

    @Before
    public void setUp() {
        prepareDevice();
        // BookmarkStore.instance is one shared store, so bookmarks on surah 2 and all tags left by
        // earlier tests are removed before each test.
        BookmarkStore.instance.deleteBookmarksBySurah(2);
        Collection<Tag> tags = BookmarkStore.instance.getAllTags();
        BookmarkStore.instance.deleteTags(app, tags.toArray(new Tag[tags.size()]));
    }

    @After
    public void tearDown() {
        closeScreens();
    }

    /**
     * Closes the surah screens a test opened: an open one keeps its receiver in the process-wide
     * LocalBroadcastManager and would answer the next test's audio broadcasts too.
     */
    static void closeScreens() {
        for (ActivityController<SurahViewActivity> controller : opened)
            controller.pause().stop().destroy();
        opened.clear();
    }

    /** Storage mounted, the verse database copied and the download service bindable. */
    static void prepareDevice() {
        Application app = RuntimeEnvironment.getApplication();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // The index screen copies the verse database before any surah opens.
        VerseHelper.ensureMetaData(app);
        // The fragment binds SurahDownloadService on resume and takes the service from its binder.
        SurahDownloadService service = Robolectric.buildService(SurahDownloadService.class).create().get();
        // Robolectric hands this real service's binder to any bindService call for
        // SurahDownloadService, so the fragment's bind on resume succeeds.
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, SurahDownloadService.class), service.onBind(new Intent()));
    }

    static SurahViewActivity open(int surah, int verse) throws InterruptedException {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SurahViewActivity.class)
                .putExtra("surah", surah).putExtra("verse", verse).putExtra("forcefocus", true);
        ActivityController<SurahViewActivity> controller = Robolectric.buildActivity(SurahViewActivity.class, intent).setup();
        // The controller is recorded before the wait, so the screen is closed in tearDown even
        // when an assertion later fails.
        opened.add(controller);
        SurahViewActivity activity = controller.get();
        // The surah loads in a background task; the list then scrolls to the verse after 350 ms.
        ListView list = fragment(activity).getVerseList();
        // Up to 500 rounds of 10 ms, about 5 s, waiting for the adapter. Each round sleeps so the
        // background load can progress, then idles so the results it posted to the main looper
        // run.
        for (int i = 0; i < 500 && list.getAdapter() == null; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // One second of looper time covers the 350 ms scroll delay.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        return activity;
    }

    static SurahViewFragment fragment(SurahViewActivity activity) {
        return (SurahViewFragment) activity.getSupportFragmentManager().findFragmentById(R.id.surahViewFragment);
    }

    private static View firstRow(SurahViewActivity activity) {
        // Child 0 is the first visible row, which after the scroll holds the verse the screen was
        // opened at.
        return fragment(activity).getVerseList().getChildAt(0);
    }

    private static String translationOf(View row) {
        return ((TextView) row.findViewById(R.id.VerseTranslation)).getText().toString();
    }

    /** Long-presses the verse in the first visible row and picks an item of the bar that opens. */
    private static void pickFromVerseMenu(SurahViewActivity activity, int itemId) {
        firstRow(activity).findViewById(R.id.VerseLayout).performLongClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The contextual bar is not reached through an id here, so it is found by type under the
        // decor view.
        View bar = findIn(activity.getWindow().getDecorView(), ActionBarContextView.class);
        // performIdentifierAction returns true only when the item is handled, so a missing or
        // disabled menu item fails here.
        assertTrue(findIn(bar, ActionMenuView.class).getMenu().performIdentifierAction(itemId, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Presses the play button of the surah screen and returns the service intent it started, if any
     * (the status request the screen sends on a timer after it resumes is left aside).
     */
    private Intent pressPlay(SurahViewActivity activity) {
        // Clearing first means only services started by this press are seen.
        shadowOf(app).clearStartedServices();
        activity.findViewById(R.id.SurahActionBarSurahPlayButton).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent last = null;
        // The queue is drained in order. CONNECT intents are skipped and the last other intent is
        // kept, so the result is null when the press started nothing else.
        for (Intent started; (started = shadowOf(app).getNextStartedService()) != null; )
            if (!"com.quadalix.iQuran.action.CONNECT".equals(started.getAction()))
                last = started;
        return last;
    }

    /** The first view of the type in the tree under view, depth first. */
    public static <T extends View> T findIn(View view, Class<T> type) {
        // The view itself counts, so findIn(bar, ActionBarContextView.class) would return bar.
        if (type.isInstance(view))
            return type.cast(view);
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = findIn(((ViewGroup) view).getChildAt(i), type);
                if (found != null)
                    return found;
            }
        // Null when no view of the type is in the tree.
        return null;
    }

    @Test
    public void opensSurah2AtVerse5WithTheShippedTranslation() throws Exception {
        SurahViewActivity activity = open(2, 5);
        SurahViewFragment fragment = fragment(activity);
        ListView list = fragment.getVerseList();

        assertEquals(2, fragment.getSurahNumber());
        // The opening row comes before the 286 verses.
        assertEquals(287, list.getAdapter().getCount());
        assertEquals(5, fragment.getSelectedVerse());
        // Position 0 is the opening row, so verse n sits at adapter position n and verse 5 is the
        // first visible row.
        assertEquals(5, list.getFirstVisiblePosition());

        View row = firstRow(activity);
        View verseLayout = row.findViewById(R.id.VerseLayout);
        // The verse layout's tag holds the verse number, which findViewWithTag relies on in the
        // playback test.
        assertEquals(5, verseLayout.getTag());
        assertEquals(activity.getResources().getColor(R.color.surah_verse_color_selected),
                ((ColorDrawable) verseLayout.getBackground()).getColor());
        // Translator 3 is the one the fragment starts with, as the translator test's check on
        // translatorId shows.
        String shipped = VerseHelper.getVerseTranslation(2, 5, 3, app);
        assertFalse(shipped.isEmpty());
        assertEquals(shipped, translationOf(row));
    }

    /**
     * A fresh start at Arabic text size 3 draws the verses, larger than at the default size 1: the
     * font had tables for sizes 0 and 1 only.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void arabicTextSize3DrawsTheVersesLargerThanSize1() throws Exception {
        int size3 = drawnHeightOfVerse1(3);
        // Closing the first screen makes the second open a fresh start that reads the new size.
        closeScreens();
        // Size 3 is measured first, so a cached value from size 1 cannot be reused.
        assertTrue(size3 > drawnHeightOfVerse1(1));
    }

    /** Opens surah 2 at the stored Arabic text size and returns verse 1's height, once drawn. */
    private int drawnHeightOfVerse1(int arabicTextSize) throws Exception {
        // The size is committed before the screen opens, so it is read at start.
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putInt(app.getString(R.string.prefs_arabictextsize), arabicTextSize).commit();
        ListView list = fragment(open(2, 1)).getVerseList();
        // Verse 1 is at adapter position 1, turned into a child index by subtracting the first
        // visible position.
        View verse = list.getChildAt(1 - list.getFirstVisiblePosition()).findViewById(R.id.VerseArabic);
        Bitmap drawn = Bitmap.createBitmap(verse.getWidth(), verse.getHeight(), Bitmap.Config.ARGB_8888);
        verse.draw(new Canvas(drawn));
        // Comparing against a blank bitmap of the same size proves glyphs were drawn, so a tall
        // but empty view cannot pass.
        assertFalse(drawn.sameAs(Bitmap.createBitmap(verse.getWidth(), verse.getHeight(), Bitmap.Config.ARGB_8888)));
        return verse.getHeight();
    }

    @Test
    public void bookmarkAndNoteFromTheVerseMenuAreStoredAndTheBookmarkItemRemovesThem() throws Exception {
        SurahViewActivity activity = open(2, 5);

        pickFromVerseMenu(activity, R.id.verse_menu_bookmark);
        assertNotNull(BookmarkStore.instance.findBookmark(2, 5, false));

        pickFromVerseMenu(activity, R.id.verse_menu_note);
        ShadowActivity.IntentForResult editor = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(NotesEditorActivity.class.getName(), editor.intent.getComponent().getClassName());
        NotesEditorActivity notes = Robolectric.buildActivity(NotesEditorActivity.class, editor.intent).setup().get();
        ((EditText) notes.findViewById(R.id.NotesEditView)).setText("Read at dawn");
        // The back key makes the editor set its result and finish. Robolectric does not deliver
        // that result on its own, so the next line hands it to the surah screen.
        notes.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        shadowOf(activity).receiveResult(editor.intent, shadowOf(notes).getResultCode(), shadowOf(notes).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("Read at dawn", BookmarkStore.instance.findBookmark(2, 5, true).getNote());
        // The note icon shows only after the result is handled and the row is redrawn.
        assertEquals(View.VISIBLE, firstRow(activity).findViewById(R.id.SurahVerseNoteIcon).getVisibility());

        // Picking the bookmark item a second time removes the bookmark, and the note with it.
        pickFromVerseMenu(activity, R.id.verse_menu_bookmark);
        assertNull(BookmarkStore.instance.findBookmark(2, 5, false));
    }

    @Test
    public void tagTickedInTheTagsDialogGoesOnTheVerseBookmark() throws Exception {
        // The tag is created before the screen opens so the tags dialog lists it. setUp removed
        // every other tag, so it is the only checkbox.
        Tag dawn = BookmarkStore.instance.getOrCreateTag("Dawn");
        SurahViewActivity activity = open(2, 5);

        pickFromVerseMenu(activity, R.id.verse_menu_tag);
        AlertDialog tagsDialog = ShadowAlertDialog.getLatestAlertDialog();
        CheckBox tagBox = (CheckBox) tagsDialog.findViewById(R.id.tag_name);
        assertEquals("Dawn", tagBox.getText().toString());
        tagBox.setChecked(true);
        tagsDialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(BookmarkStore.instance.findBookmark(2, 5, true).isTaggedWith(dawn));
        assertEquals(View.VISIBLE, firstRow(activity).findViewById(R.id.SurahVerseTagIcon).getVisibility());
    }

    @Test
    public void shareAndCompareFromTheVerseMenuHandOnTheVerse() throws Exception {
        SurahViewActivity activity = open(2, 5);
        String translation = translationOf(firstRow(activity));

        pickFromVerseMenu(activity, R.id.verse_menu_share);
        // Share starts a chooser, and the send intent travels inside it as EXTRA_INTENT.
        Intent send = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("text/plain", send.getType());
        String text = send.getStringExtra(Intent.EXTRA_TEXT);
        assertTrue(text, text.contains(translation));
        // The shared text holds the shown translation and ends with the via_iquran line.
        assertTrue(text, text.endsWith(activity.getString(R.string.via_iquran)));

        pickFromVerseMenu(activity, R.id.verse_menu_translation);
        Intent compare = shadowOf(activity).getNextStartedActivity();
        CompareTranslationActivity compareScreen = Robolectric.buildActivity(CompareTranslationActivity.class, compare).setup().get();
        assertEquals(translation, ((TextView) compareScreen.findViewById(R.id.TranslationTextView)).getText().toString());
    }

    @Test
    public void translatorTheFreeVersionLacksShowsTheUpsellAndKeepsTheTranslation() throws Exception {
        SurahViewActivity activity = open(2, 5);
        String shown = translationOf(firstRow(activity));

        activity.findViewById(R.id.TransContainer).performClick();
        AlertDialog chooser = ShadowAlertDialog.getLatestAlertDialog();
        // Item 5 of the translator chooser is answered with the more_trans dialog instead of a
        // switch.
        shadowOf(chooser).clickOnItem(5);
        shadowOf(Looper.getMainLooper()).idle();

        AlertDialog upsell = ShadowAlertDialog.getLatestAlertDialog();
        assertNotSame(chooser, upsell);
        assertEquals(activity.getString(R.string.more_trans), shadowOf(upsell).getMessage().toString());
        // translatorId stays at 3, and the row keeps the translation it showed before.
        assertEquals(3, fragment(activity).translatorId);
        assertEquals(shown, translationOf(firstRow(activity)));
    }

    @Test
    public void playButtonStartsTheRecitationWhoseAyahBroadcastsMoveThePlayingVerse() throws Exception {
        // Surah 112 of reciter 0, one file per ayah (the bismillah and ayahs 1-4), 1 s each.
        File folder = new File(StorageManager.getAudioDir(app), "0/112");
        // The folder is deleted so only the files placed next are there.
        StorageManager.deleteRecursively(folder);
        AudioServiceTest.placeAyahFiles(1000);
        SurahViewActivity activity = open(112, 2);

        Intent play = pressPlay(activity);
        assertEquals("com.quadalix.iQuran.action.PLAYBACK", play.getAction());
        AudioRequest request = (AudioRequest) play.getSerializableExtra("com.quadalix.iQuran.extra.PLAY_INFO");
        assertEquals(112, request.getStartSura());
        assertEquals(2, request.getStartAyah());

        // The intent the button sent is run in a real AudioService. 1.5 s of looper time at 1 s
        // per file moves playback from ayah 2 into ayah 3, and the service's ayah broadcast
        // carries that to the fragment.
        Robolectric.buildService(AudioService.class, play).create().startCommand(0, 1);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));

        SurahViewFragment fragment = fragment(activity);
        assertTrue(fragment.isPlayingSurah());
        assertEquals(3, fragment.getCurrentVerse());
        ListView list = fragment.getVerseList();
        // findViewWithTag(3) returns the verse layout tagged 3, the playing verse, whose
        // background is checked.
        View playingRow = list.findViewWithTag(3);
        assertEquals(activity.getResources().getColor(R.color.surah_verse_color_playing),
                ((ColorDrawable) playingRow.getBackground()).getColor());
    }

    @Test
    public void playWithoutAudioDownloadsTheSurahFromTheMirrorAndThenPlaysIt() throws Exception {
        // Files for ayahs 0 to 5 of surah 113, 3000 zero bytes each, are served from the temp
        // root.
        File folder = temp.newFolder("audio", "0", "113");
        for (int ayah = 0; ayah <= 5; ayah++)
            Files.write(new File(folder, "113" + QuranUtils.formatNumber(ayah) + ".mp3").toPath(), new byte[3000]);
        RecitationMirror mirror = RecitationMirror.start(temp.getRoot(), 0);
        // Download URLs go to the local mirror through this system property.
        System.setProperty(BaseDownloadService.MIRROR_PROPERTY, "localhost:" + mirror.getPort());
        // The surah's audio is removed so play has to download it.
        StorageManager.deleteRecursively(new File(StorageManager.getAudioDir(app), "0/113"));
        try {
            SurahViewActivity activity = open(113, 1);
            Intent download = pressPlay(activity);
            assertEquals(SurahDownloadService.class.getName(), download.getComponent().getClassName());
            // The download id joins the surah and the reciter: surah 113, reciter 0.
            assertEquals("113,0", download.getStringExtra("downloadId"));

            Robolectric.buildService(SurahDownloadService.class, download).create().startCommand(0, 1);
            // The completed broadcast reaches the screen, which then starts the recitation.
            Intent play = null;
            // Up to 500 rounds of 20 ms, about 10 s. Each round idles the looper and takes the
            // next started service, and the loop stops at the first PLAYBACK intent.
            for (int i = 0; i < 500 && (play == null || !"com.quadalix.iQuran.action.PLAYBACK".equals(play.getAction())); i++) {
                Thread.sleep(20);
                shadowOf(Looper.getMainLooper()).idle();
                play = shadowOf(app).getNextStartedService();
            }
            assertTrue(AudioFiles.isVerseDownloaded(0, 113, app));
            assertEquals("com.quadalix.iQuran.action.PLAYBACK", play.getAction());
            assertEquals(113, ((AudioRequest) play.getSerializableExtra("com.quadalix.iQuran.extra.PLAY_INFO")).getStartSura());
        } finally {
            // The property and the mirror are cleared in finally so later tests do not download
            // from a stopped server.
            System.clearProperty(BaseDownloadService.MIRROR_PROPERTY);
            mirror.stop();
        }
    }

    @Test
    public void playWithoutAudioAfterTenDownloadsTodayShowsTheDailyLimit() throws Exception {
        Calendar today = Calendar.getInstance();
        // Today is stored as the last download day with a count of 10. Calendar.MONTH counts from
        // 0, hence the + 1.
        app.getSharedPreferences(QuranUtils.getPreferencesName(), 0).edit()
                .putInt("LastDownloadDay", today.get(Calendar.DAY_OF_MONTH))
                .putInt("LastDownloadMonth", today.get(Calendar.MONTH) + 1)
                .putInt("LastDownloadYear", today.get(Calendar.YEAR))
                .putInt("LastDownloadCount", 10)
                .commit();
        StorageManager.deleteRecursively(new File(StorageManager.getAudioDir(app), "0/113"));
        SurahViewActivity activity = open(113, 1);

        // At the limit, the press starts no service and shows the dailylimit dialog instead.
        assertNull(pressPlay(activity));
        assertEquals(activity.getString(R.string.dailylimit),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }
}
