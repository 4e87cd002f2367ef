/*
 * Hosts a SupplicationViewFragment embedded in the screen layout, creating it only on a fresh
 * start and reusing the restored instance after recreation.
 */
package com.quadalix.iQuran.screens.supplications;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;

import com.quadalix.iQuran.R;
import com.quadalix.iQuran.logging.Logger;

public class DuasViewActivity extends AppCompatActivity {
    private SupplicationViewFragment supplicationFragment;

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.screen_supplications);
        if (savedInstanceState == null) {
            this.supplicationFragment = new SupplicationViewFragment();
            this.supplicationFragment.setHasOptionsMenu(true);
            // In embedded mode the fragment opens a chosen verse by starting SurahViewActivity
            // instead of handing a result to a target fragment.
            this.supplicationFragment.setShowsDialog(false);
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.add(R.id.supplicationViewFragment, this.supplicationFragment);
            transaction.commit();
        } else {
            this.supplicationFragment = (SupplicationViewFragment) getSupportFragmentManager().findFragmentById(R.id.supplicationViewFragment);
        }
    }

    public void onNewIntent(Intent intent) {
        Logger.debug("METHOD", "onNewInit");
        super.onNewIntent(intent);
        // setIntent matters because the fragment reads and then removes the "supplication" extra
        // from getActivity().getIntent() in its onResume.
        setIntent(intent);
    }
}
