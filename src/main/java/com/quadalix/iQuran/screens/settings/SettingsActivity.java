/*
 * Shows app settings by putting a new SettingsFragment into the layout's content container when
 * the activity is created.
 */
package com.quadalix.iQuran.screens.settings;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;

import com.quadalix.iQuran.R;

public final class SettingsActivity extends AppCompatActivity {
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.settings);
        FragmentTransaction t = getSupportFragmentManager().beginTransaction();
        // replace removes any fragment already in the container before adding the new one.
        t.replace(R.id.content, new SettingsFragment());
        t.commit();
	}
}
