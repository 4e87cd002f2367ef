/*
 * Activity that hosts the index fragment: it inflates the layout, finds the fragment, marks it as
 * hosted in an activity, and hands back presses and search requests to it.
 */
package com.quadalix.iQuran.screens.index;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;

import com.quadalix.iQuran.R;
import com.quadalix.iQuran.logging.Logger;

public class IndexScreen extends AppCompatActivity {

	private IndexFragment indexFragment;

	@Override
	public void onBackPressed() {
		// While the fragment reports the surah view as not dismissible, back is swallowed and the
		// activity stays open.
		if (indexFragment.isSurahViewDismissible()) {
			super.onBackPressed();
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.screen_index);

		indexFragment = (IndexFragment) getSupportFragmentManager().findFragmentById(R.id.indexFragment);
		indexFragment.setHostedInActivity(true);

		Toolbar toolbar = (Toolbar) findViewById(R.id.phone_toolbar);

		if (toolbar != null)
			setSupportActionBar(toolbar);
	}

	@Override
	public void onNewIntent(Intent intent) {
		Logger.debug("METHOD", "onNewInit");
		super.onNewIntent(intent);
		// Replaces the stored intent so later getIntent calls return the newest one.
		setIntent(intent);
	}

	@Override
	public boolean onSearchRequested() {
		// The fragment's result tells the framework whether search started.
		return indexFragment.startSearchIfDatabaseReady();
	}
}
