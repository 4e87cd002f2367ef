/*
 * Hosts the Quranic supplications list fragment. On first creation it builds the fragment, enables
 * its options menu and adds it to the container. After recreation the fragment manager has already
 * restored it, so it is only looked up, which avoids adding a second copy.
 */
package com.quadalix.iQuranCommon.Activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.quadalix.iQuranCommon.Activities.Fragments.QuranicSupplicationsListFragment;
import com.quadalix.iQuranCommon.IO.Log;
import com.quadalix.iQuranCommon.R;

public class QuranicSupplicationsListActivity extends BaseQuranActivity {
    private QuranicSupplicationsListFragment supplicationsFragment;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_quranicsupplist_fragment);
        // A saved state means the fragment was restored with the activity.
        if (savedInstanceState != null) {
            supplicationsFragment = (QuranicSupplicationsListFragment) getSupportFragmentManager().findFragmentById(R.id.quranicSupplicationListFragment);
            return;
        }
        supplicationsFragment = new QuranicSupplicationsListFragment();
        supplicationsFragment.setHasOptionsMenu(true);
        // Makes the fragment render inside the container instead of as a separate dialog window.
        supplicationsFragment.setShowsDialog(false);
        FragmentManager m = getSupportFragmentManager();
        FragmentTransaction t = m.beginTransaction();
        t.add(R.id.quranicSupplicationListFragment,supplicationsFragment);
        t.commit();
    }

    @Override
    public void onNewIntent(final Intent intent) {
        Log.debug("METHOD", "onNewInit");
        super.onNewIntent(intent);
        // Keeps getIntent returning the newest intent.
        setIntent(intent);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }
}
