/*
 * Hosts the audio manager fragment that is declared in its layout. It turns on that fragment's
 * options menu and lets the fragment decide whether a back press may close the screen.
 */
package com.quadalix.iQuran.screens.settings;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;

import com.quadalix.iQuran.R;

public class AudioManagerActivity extends AppCompatActivity {

	private AudioManagerFragment audioFragment;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.screen_audiomanager);
        // The fragment comes from the inflated layout, so it exists once setContentView returns.
        audioFragment = (AudioManagerFragment) getSupportFragmentManager().findFragmentById(R.id.audiomanagerFragment);
        audioFragment.setHasOptionsMenu(true);
    }

    public void onNewIntent(Intent newIntent) {
		Log.d("METHOD", "onNewInit");
    	super.onNewIntent(newIntent);
    	// Replaces the stored intent so that later getIntent calls see the newest one.
    	setIntent(newIntent);
	}

	@Override
	public void onBackPressed() {
		// The activity only closes when isInSelectionMode returns false; a true result swallows
		// the back press.
		if (!audioFragment.isInSelectionMode())
			super.onBackPressed();
	}
}
