/*
 * Robolectric tests of the settings screen, which open SettingsActivity and read SettingsFragment
 * from R.id.content to check that each switch and the seek bar match what the rest of the program
 * reads. The tap helper clicks a preference row the way a user does, then drains the main looper
 * so the change lands before any assertion. The Al-Kahf test points the preferences field of
 * Prefs.instance at the default shared preferences for its run and puts the old value back in
 * finally. The label test goes from the index screen's menu into settings and back, so the index
 * rows are rebuilt when the index screen restarts.
 */
package com.quadalix.iQuran.screens.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v7.preference.SeekBarPreference;
import android.support.v7.preference.SwitchPreferenceCompat;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import app.prefs.PrefsUtil;

import com.quadalix.iQuran.R;
import com.quadalix.iQuran.bookmarks.BookmarkStore;
import com.quadalix.iQuran.logging.Prefs;
import com.quadalix.iQuran.screens.index.IndexScreen;
import com.quadalix.iQuran.screens.index.IndexScreenTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {

    /**
     * The Robolectric application of the running test, used for the alarm service and for the
     * default shared preferences.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    /** Taps the row of the setting with the given key, as the user does. */
    private static void tap(SettingsActivity activity, int key) {
        SettingsFragment fragment = (SettingsFragment) activity.getSupportFragmentManager().findFragmentById(R.id.content);
        // The key argument is a string resource id. The preference's title is read so its row can
        // be matched by the text it shows.
        CharSequence title = fragment.findPreference(activity.getString(key)).getTitle();
        RecyclerView list = fragment.getListView();
        // Only rows the RecyclerView has laid out are its children, so a preference scrolled out
        // of view is never matched and nothing is clicked.
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (title.equals(((TextView) row.findViewById(android.R.id.title)).getText()))
                row.performClick();
        }
        // Click handlers and preference listeners post to the main looper, so this idle lets them
        // run before the caller asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * The screen shows every setting the program reads, each with the default the code reads, and
     * the text size is stored where the code reads it, as an int (the switches: the two tests below).
     */
    @Test
    public void showsTheSettingsTheProgramReads() {
        SettingsActivity activity = Robolectric.setupActivity(SettingsActivity.class);
        SettingsFragment fragment = (SettingsFragment) activity.getSupportFragmentManager().findFragmentById(R.id.content);

        int[] keys = {R.string.prefs_show_arabic_labels, R.string.prefs_fullscreen, R.string.prefs_show_tajweed,
                R.string.prefs_show_tajweed_legend, R.string.prefs_alkahf_alerts};
        // The defaults line up index by index with keys: Arabic labels and fullscreen start off,
        // while tajweed, the tajweed legend and the Al-Kahf alerts start on.
        boolean[] defaults = {false, false, true, true, true};
        for (int i = 0; i < keys.length; i++) {
            SwitchPreferenceCompat pref = (SwitchPreferenceCompat) fragment.findPreference(activity.getString(keys[i]));
            assertEquals(activity.getString(keys[i]), defaults[i], pref.isChecked());
        }
        SeekBarPreference size = (SeekBarPreference) fragment.findPreference(activity.getString(R.string.prefs_arabictextsize));
        // The seek bar must start at the int PrefsUtil.getInt returns for the same key, with 1 as
        // the fallback.
        assertEquals(PrefsUtil.getInt(activity, R.string.prefs_arabictextsize, 1), size.getValue());

        size.setValue(3);
        // Setting 3 through the preference must be readable as int 3 by PrefsUtil; if it were
        // stored under another key or type, this read would fall back to 1.
        assertEquals(3, PrefsUtil.getInt(activity, R.string.prefs_arabictextsize, 1));
    }

    @Test
    public void alKahfAlertsTurnedOffLeaveNoAlarmWhenTheAppSchedulesAgain() {
        // Prefs.instance keeps the application of the test that first used it; read this one's.
        Object stale = ReflectionHelpers.getField(Prefs.instance, "preferences");
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(app);
        ReflectionHelpers.setField(Prefs.instance, "preferences", settings);
        try {
            ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
            // Opening and closing a BookmarkStore schedules the alarm, so it stands in for the
            // start of the app.
            new BookmarkStore().closeDatabase(); // the store sets the alarm at the start of the app
            assertNotNull(alarms.peekNextScheduledAlarm());

            // The tap flips the alerts switch from its default of on to off.
            tap(Robolectric.setupActivity(SettingsActivity.class), R.string.prefs_alkahf_alerts);
            // A second store opening repeats the scheduling done at app start; with alerts off, it
            // must leave no alarm pending.
            new BookmarkStore().closeDatabase();

            assertNull(alarms.peekNextScheduledAlarm());
        } finally {
            // Later tests may read these preferences through Prefs.instance.
            settings.edit().clear().commit();
            ReflectionHelpers.setField(Prefs.instance, "preferences", stale);
        }
    }

    @Test
    public void arabicLabelsTurnedOnShowTheLabelImagesInTheIndexRows() {
        IndexScreenTest.prepareDevice();
        ActivityController<IndexScreen> index = Robolectric.buildActivity(IndexScreen.class,
                new Intent(app, IndexScreen.class)).setup();
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView surahs = (RecyclerView) index.get().findViewById(R.id.surahList);
        // Labels are off by default, so the first row shows the surah name as text.
        assertEquals("Al-Fatiha", ((TextView) IndexScreenTest.row(surahs, 0).findViewById(R.id.surahname)).getText().toString());

        IndexScreenTest.pick(index.get(), R.id.iq_mnu_settings);
        // Pausing and stopping the index screen, as the system does when settings covers it, means
        // the later restart and resume run the path that re-reads the settings.
        index.pause().stop();
        // Settings is built from the intent the index menu item started, not from a fresh intent.
        tap(Robolectric.buildActivity(SettingsActivity.class, shadowOf(index.get()).getNextStartedActivity())
                .setup().get(), R.string.prefs_show_arabic_labels);
        index.restart().resume();
        shadowOf(Looper.getMainLooper()).idle();

        View first = IndexScreenTest.row(surahs, 0);
        // With labels on, the name text is empty and the label image has a drawable instead.
        assertEquals("", ((TextView) first.findViewById(R.id.surahname)).getText().toString());
        assertNotNull(((ImageView) first.findViewById(R.id.surahimage)).getDrawable());
    }
}
