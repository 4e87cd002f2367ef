/*
 * Hosts the tajweed fragment from its layout and turns on that fragment's options menu.
 * onNewIntent replaces the stored intent so later getIntent calls return the newest one, and back
 * uses the default behaviour.
 */
package com.quadalix.iQuranCommon.Activities;

import android.content.Intent;
import android.os.Bundle;

import com.quadalix.iQuranCommon.Activities.Fragments.TajweedFragment;
import com.quadalix.iQuranCommon.IO.Log;
import com.quadalix.iQuranCommon.R;

public class TajweedActivity extends BaseQuranActivity {

	private TajweedFragment	fragment;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_tajweed_fragment);

		// The fragment is looked up in the inflated layout, never created here, so the layout must
		// supply it.
		fragment = (TajweedFragment) getSupportFragmentManager().findFragmentById(R.id.tajweedFragment);
		fragment.setHasOptionsMenu(true);
	}

	@Override
	public void onNewIntent(Intent intent) {
		Log.log("METHOD", "onNewInit");
		super.onNewIntent(intent);
		this.setIntent(intent);
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

}
