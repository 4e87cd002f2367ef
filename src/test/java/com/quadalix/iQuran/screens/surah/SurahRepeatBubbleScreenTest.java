/*
 * Robolectric tests of the repeat options screen. A tap on a row stores the chosen surah option
 * and verse group in the app's shared preferences under currSurahBubble and currVerseRange, and
 * each row's radio button shows the current choice. The surah screen reads these values when the
 * options screen returns, and sends them to the audio service as an UPDATE_PLAY_PARAMS intent.
 * Some surah options and verse groups clear each other, and the second test pins down which ones
 * do. The fixed screen size keeps every row laid out, so the checked helper can find each position
 * as a child.
 */
package com.quadalix.iQuran.screens.surah;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.widget.ListView;
import android.widget.RadioButton;

import com.quadalix.iQuran.R;
import com.quadalix.iQuran.services.audio.GroupEndBehavior;
import com.quadalix.iQuran.util.QuranUtils;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * The repeat options screen: a header row, three surah options, a header row and ten verse
 * groups, so surah option i is at position 1 + i and group i at position 5 + i.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp")
public class SurahRepeatBubbleScreenTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @After
    public void tearDown() {
        // The surah screen opened by the first test would otherwise keep answering audio
        // broadcasts in later tests.
        SurahViewActivityTest.closeScreens();
    }

    private ListView openOptions() {
        SurahRepeatBubbleScreen screen = Robolectric.buildActivity(SurahRepeatBubbleScreen.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return (ListView) screen.findViewById(R.id.List);
    }

    private void pick(ListView list, int position) {
        // The item click goes through the list's listener, and the idle then lets its preference
        // writes and redraw finish.
        shadowOf(list).performItemClick(position);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private boolean checked(ListView list, int position) {
        // getChildAt takes an index among the visible children, so the first visible position is
        // subtracted from the adapter position.
        return ((RadioButton) list.getChildAt(position - list.getFirstVisiblePosition()).findViewById(R.id.RadioButton)).isChecked();
    }

    @Test
    public void chosenRepeatOptionsGoFromTheSurahScreenToTheAudioService() throws Exception {
        ListView list = openOptions();
        pick(list, 3);   // repeat the current surah
        pick(list, 11);  // the next 15 verses
        assertTrue(checked(list, 3));
        assertTrue(checked(list, 11));
        assertFalse(checked(list, 1));

        SharedPreferences prefs = app.getSharedPreferences(QuranUtils.getPreferencesName(), 0);
        // Position 3 is surah option 2 (1 + 2), so that is what currSurahBubble stores.
        assertEquals(2, prefs.getInt("currSurahBubble", -1));
        // Position 11 is group 6 (5 + 6), the next 15 verses, so that is what currVerseRange
        // stores.
        assertEquals(6, prefs.getInt("currVerseRange", -1));

        // Back from the options (request 51), the surah screen sends them to the audio service.
        SurahViewActivityTest.prepareDevice();
        SurahViewActivity surahScreen = SurahViewActivityTest.open(2, 1);
        // Request 51 is the options screen's request code. RESULT_CANCELED with null data is
        // enough to trigger the update.
        SurahViewActivityTest.fragment(surahScreen).onActivityResult(51, Activity.RESULT_CANCELED, null);
        Intent update = null;
        // All started services are drained and the last UPDATE_PLAY_PARAMS is kept, so other
        // service starts from opening the screen are skipped.
        for (Intent started; (started = shadowOf(app).getNextStartedService()) != null; )
            if ("com.quadalix.iQuran.action.UPDATE_PLAY_PARAMS".equals(started.getAction()))
                update = started;
        assertNotNull(update);
        assertEquals(15, update.getIntExtra("com.quadalix.iQuran.extra.GROUP_SIZE", -1));
        // Surah option 2 reaches the service as GroupEndBehavior.REPEAT, and group 6 as a group
        // size of 15.
        assertEquals(GroupEndBehavior.REPEAT, update.getSerializableExtra("com.quadalix.iQuran.extra.GROUP_END_BEHAVIOR"));
    }

    @Test
    public void surahAfterSurahClearsTheVerseGroupAndAGroupClearsSurahAfterSurah() {
        ListView list = openOptions();
        SharedPreferences prefs = app.getSharedPreferences(QuranUtils.getPreferencesName(), 0);

        // Position 9 is group 4, the next 5 verses; position 2 is surah option 1.
        pick(list, 9);   // the next 5 verses
        pick(list, 2);   // play surah after surah
        assertEquals(1, prefs.getInt("currSurahBubble", -1));
        // Choosing surah after surah resets the verse group to 0.
        assertEquals(0, prefs.getInt("currVerseRange", -1));
        assertTrue(checked(list, 5));
        // Position 5 is group 0, the group that surah after surah goes with, so picking it leaves
        // currSurahBubble at 1.
        pick(list, 5);   // the group that surah after surah goes with keeps it
        assertEquals(1, prefs.getInt("currSurahBubble", -1));

        pick(list, 10);  // the next 10 verses
        // Position 10 is group 5. A real group sends the surah option back to 0, whose radio
        // button at position 1 is then checked.
        assertEquals(0, prefs.getInt("currSurahBubble", -1));
        assertEquals(5, prefs.getInt("currVerseRange", -1));
        assertTrue(checked(list, 1));
        assertFalse(checked(list, 2));
    }
}
