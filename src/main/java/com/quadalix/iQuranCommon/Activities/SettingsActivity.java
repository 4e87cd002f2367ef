/*
 * Preference screen built from R.xml.settings, with an action bar that offers up navigation and an
 * About dialog. After the preferences are inflated, bindPreferences finds the toggles by key. It
 * sets the arabic labels, al-Kahf alerts, tajweed and tajweed legend toggles from the values
 * stored through RTPrefs. The activity listens for shared-preference changes from onCreate until
 * onDestroy. On each change it re-syncs those toggles and reschedules the chapter 18 alarm through
 * QuranController. bindPreferences has to follow addPreferencesFromResource, since findPreference
 * only finds entries already inflated.
 */
package com.quadalix.iQuranCommon.Activities;

import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceManager;
import android.preference.SwitchPreference;
import android.view.View;

import com.actionbarsherlock.app.SherlockPreferenceActivity;
import com.quadalix.iQuranCommon.R;
import com.quadalix.iQuranCommon.data.QuranController;

import eu.branebex.labs.android.robotools.settings.RTPrefs;
import eu.branebex.labs.android.robotools.ui.RTKeyboard;

public class SettingsActivity extends SherlockPreferenceActivity implements SharedPreferences.OnSharedPreferenceChangeListener{

    private Preference arabicLabelsPref;
    private Preference downloadsOverWifiPref;
    private Preference alkahfAlertsPref;
    private Preference tajweedPref;
    private Preference tajweedLegendPref;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setupActionBar();
        addPreferencesFromResource(R.xml.settings);
        bindPreferences();
        // Registration here is paired with the unregister in onDestroy.
        PreferenceManager.getDefaultSharedPreferences(this).registerOnSharedPreferenceChangeListener(this);
    }

    @Override
    public boolean onCreateOptionsMenu(com.actionbarsherlock.view.Menu menu) {
        com.actionbarsherlock.view.MenuInflater inflater = getSupportMenuInflater();
        inflater.inflate(R.menu.iquran_menu_preferences, menu);
        return true;
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        // Unregistered before super.onDestroy so no change callback reaches a destroyed activity.
        PreferenceManager.getDefaultSharedPreferences(this).unregisterOnSharedPreferenceChangeListener(this);
        super.onDestroy();
    }

    private void setupActionBar() {
        com.actionbarsherlock.app.ActionBar actionBar = getSupportActionBar();
        actionBar.setIcon(R.drawable.icon);
        actionBar.setNavigationMode(com.actionbarsherlock.app.ActionBar.NAVIGATION_MODE_STANDARD);
        actionBar.setTitle(R.string.iquran_settings);
        actionBar.setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().show();
    }

    @Override
    public boolean onOptionsItemSelected(com.actionbarsherlock.view.MenuItem item) {
        boolean ret = true;

        if (item.getItemId() == android.R.id.home) {
            // The up button behaves exactly like back.
            onBackPressed();
        } else if (item.getItemId() == R.id.mnu_about) {
            AboutDialog about = new AboutDialog(this);
            about.setTitle("About iQuran");
            about.show();
        } else
            ret = false;

        return ret;
    }

    /**
     * Thin wrappers that pass this activity to RTKeyboard.
     */
    public void showSoftKeyboardFor(View view) {
        RTKeyboard.showSoftKeyboardFor(this, view);
    }

    public void hideSoftKeyboardFor(View view) {
        RTKeyboard.hideSoftKeyboardFor(this, view);
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        // Runs for every key, including keys unrelated to the toggles or the alarm.
        syncPreferences();
        QuranController.getInstance(this).scheduleChapter18Alarm();
    }

    private void bindPreferences() {
        arabicLabelsPref = findPreference(getString(R.string.prefs_show_arabic_labels));
        downloadsOverWifiPref = findPreference(getString(R.string.prefs_downloads_over_wifi));
        alkahfAlertsPref = findPreference(getString(R.string.prefs_alkahf_alerts));
        tajweedPref = findPreference(getString(R.string.prefs_show_tajweed));
        tajweedLegendPref = findPreference(getString(R.string.prefs_show_tajweed_legend));

        // Initial sync so the toggles show stored values as soon as the screen opens.
        syncPreferences();
    }

    private void syncPreferences() {
        // Defaults when a value is unset: false for arabic labels, true for al-Kahf alerts,
        // tajweed and tajweed legend.
        boolean pref = RTPrefs.getBoolean(this, R.string.prefs_show_arabic_labels, false);
        if (pref)
        {
            // On API 14 and above these entries are cast to SwitchPreference, below it to
            // CheckBoxPreference, so the inflated entries must be of that type or the cast throws
            // ClassCastException.
            if (Build.VERSION.SDK_INT >= 14)
                ((SwitchPreference) arabicLabelsPref).setChecked(true);
            else
                ((CheckBoxPreference) arabicLabelsPref).setChecked(true);
        }
        else
        {
            if (Build.VERSION.SDK_INT >= 14)
                ((SwitchPreference) arabicLabelsPref).setChecked(false);
            else
                ((CheckBoxPreference) arabicLabelsPref).setChecked(false);
        }

        // Same checked-state sync for the al-Kahf alerts toggle, defaulting to on.
        pref = RTPrefs.getBoolean(this, R.string.prefs_alkahf_alerts, true);
        if (pref)
        {
            if (Build.VERSION.SDK_INT >= 14)
                ((SwitchPreference) alkahfAlertsPref).setChecked(true);
            else
                ((CheckBoxPreference) alkahfAlertsPref).setChecked(true);
        }
        else
        {
            if (Build.VERSION.SDK_INT >= 14)
                ((SwitchPreference) alkahfAlertsPref).setChecked(false);
            else
                ((CheckBoxPreference) alkahfAlertsPref).setChecked(false);
        }

        // Same sync for the tajweed toggle, defaulting to on.
        pref = RTPrefs.getBoolean(this, R.string.prefs_show_tajweed, true);
        if (pref)
        {
            if (Build.VERSION.SDK_INT >= 14)
                ((SwitchPreference) tajweedPref).setChecked(true);
            else
                ((CheckBoxPreference) tajweedPref).setChecked(true);
        }
        else
        {
            if (Build.VERSION.SDK_INT >= 14)
                ((SwitchPreference) tajweedPref).setChecked(false);
            else
                ((CheckBoxPreference) tajweedPref).setChecked(false);
        }

        // Same sync for the tajweed legend toggle, defaulting to on.
        pref = RTPrefs.getBoolean(this, R.string.prefs_show_tajweed_legend, true);
        if (pref)
        {
            if (Build.VERSION.SDK_INT >= 14)
                ((SwitchPreference) tajweedLegendPref).setChecked(true);
            else
                ((CheckBoxPreference) tajweedLegendPref).setChecked(true);
        }
        else
        {
            if (Build.VERSION.SDK_INT >= 14)
                ((SwitchPreference) tajweedLegendPref).setChecked(false);
            else
                ((CheckBoxPreference) tajweedLegendPref).setChecked(false);
        }
    }

}
