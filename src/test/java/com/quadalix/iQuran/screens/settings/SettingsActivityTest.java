package com.quadalix.iQuran.screens.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.support.v7.preference.SeekBarPreference;
import android.support.v7.preference.SwitchPreferenceCompat;

import app.prefs.PrefsUtil;

import com.quadalix.iQuran.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {

    /**
     * The screen shows every setting the program reads, each with the default the code reads, and
     * a change is stored where the code reads it (the text size as an int).
     */
    @Test
    public void showsTheSettingsTheProgramReads() {
        SettingsActivity activity = Robolectric.setupActivity(SettingsActivity.class);
        SettingsFragment fragment = (SettingsFragment) activity.getSupportFragmentManager().findFragmentById(R.id.content);

        int[] keys = {R.string.prefs_show_arabic_labels, R.string.prefs_fullscreen, R.string.prefs_show_tajweed,
                R.string.prefs_show_tajweed_legend, R.string.prefs_alkahf_alerts};
        boolean[] defaults = {false, false, true, true, true};
        for (int i = 0; i < keys.length; i++) {
            SwitchPreferenceCompat pref = (SwitchPreferenceCompat) fragment.findPreference(activity.getString(keys[i]));
            assertEquals(activity.getString(keys[i]), defaults[i], pref.isChecked());
        }
        SeekBarPreference size = (SeekBarPreference) fragment.findPreference(activity.getString(R.string.prefs_arabictextsize));
        assertEquals(PrefsUtil.getInt2(activity, R.string.prefs_arabictextsize, 1), size.getValue());

        ((SwitchPreferenceCompat) fragment.findPreference(activity.getString(R.string.prefs_alkahf_alerts))).setChecked(false);
        size.setValue(3);
        assertFalse(PrefsUtil.getBoolean2(activity, R.string.prefs_alkahf_alerts, true));
        assertEquals(3, PrefsUtil.getInt2(activity, R.string.prefs_arabictextsize, 1));
    }
}
