package com.quadalix.iQuran.screens.settings;

import android.os.Bundle;
import android.support.v7.preference.g_2;

import com.quadalix.iQuran.R;

/**
 * Preference screen whose entries are defined in R.xml.settings.
 */
public final class SettingsFragment extends g_2 {
    @Override
    public void a(Bundle bundle, String s) {
        a(R.xml.settings, s);
    }
}
