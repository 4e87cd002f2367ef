/*
 * Shows supplications in a fragment that this activity adds to a container at runtime, reusing any
 * fragment the manager restored. A new intent is only stored, so later getIntent calls return it,
 * and back uses the default handling.
 */
package com.quadalix.iQuranCommon.Activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;

import com.quadalix.iQuranCommon.Activities.Fragments.SupplicationViewFragment;
import com.quadalix.iQuranCommon.IO.Log;
import com.quadalix.iQuranCommon.R;

public class SupplicationViewActivity extends BaseQuranActivity {

	private SupplicationViewFragment	fragment;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_supplication_view);

		// The fragment is created in code, not declared in the layout, and is added to
		// R.id.supplicationViewFragment unless one was restored from saved state.
		fragment = (SupplicationViewFragment) getSupportFragmentManager().findFragmentById(R.id.supplicationViewFragment);
		boolean isNewFragment = fragment == null;
		if (isNewFragment) {
			fragment = new SupplicationViewFragment();
		}

		// These settings apply to new and restored fragments alike. setShowsDialog(false) makes
		// the fragment draw inside the container instead of in a dialog window.
		fragment.setHasOptionsMenu(true);
		fragment.setShowsDialog(false);

		if (isNewFragment) {
			FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
			transaction.add(R.id.supplicationViewFragment, fragment);
			transaction.commit();
		}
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
