/*
 * Builds the settings screen from the settings XML preference resource and passes through the root
 * key it receives.
 */
package com.quadalix.iQuran.screens.settings;

import android.os.Bundle;
import android.support.v7.preference.PreferenceFragmentCompat;

import com.quadalix.iQuran.R;

public final class SettingsFragment extends PreferenceFragmentCompat {
    @Override
    public void onCreatePreferences(Bundle bundle, String s) {
        setPreferencesFromResource(R.xml.settings, s);
    }
}
