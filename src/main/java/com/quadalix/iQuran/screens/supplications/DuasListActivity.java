/*
 * Hosts a SupplicationListFragment embedded in the screen layout. The fragment is added on a fresh
 * start and looked up after recreation, and onNewIntent swaps in the newest intent so later
 * getIntent() calls see its extras.
 */
package com.quadalix.iQuran.screens.supplications;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;

import com.quadalix.iQuran.R;
import com.quadalix.iQuran.logging.Logger;

public class DuasListActivity extends AppCompatActivity {
    private SupplicationListFragment listFragment;

    public void onBackPressed() {
        super.onBackPressed();
    }

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.screen_supplications_list);
        // After recreation the fragment manager has already restored the fragment, so adding a new
        // one here would put a second list into the same container.
        if (savedInstanceState != null) {
            this.listFragment = (SupplicationListFragment) getSupportFragmentManager().findFragmentById(R.id.quranicSupplicationListFragment);
            return;
        }
        this.listFragment = new SupplicationListFragment();
        this.listFragment.setHasOptionsMenu(true);
        // With dialog mode off, the fragment draws into the container, and a tapped row starts
        // DuasViewActivity instead of opening a dialog.
        this.listFragment.setShowsDialog(false);
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.add(R.id.quranicSupplicationListFragment, this.listFragment);
        transaction.commit();
    }

    public void onNewIntent(Intent intent) {
        Logger.debug("METHOD", "onNewInit");
        super.onNewIntent(intent);
        setIntent(intent);
    }
}
