/*
 * Shows a surah screen by hosting a fragment from its layout and passing back, search and home-up
 * events to it. onNewIntent stores each new intent, so later getIntent calls see its extras
 * instead of the launch ones.
 */
package com.quadalix.iQuran.screens.surah;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;

import com.quadalix.iQuran.R;
import com.quadalix.iQuran.logging.Logger;

/**
 * Hosts SurahViewFragment; callers pass the extras surah, verse, playing and forcefocus, which the
 * fragment reads from this activity's intent.
 */
public class SurahViewActivity extends AppCompatActivity {

    private SurahViewFragment fragment;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_surahview_fragment);

        // The fragment is looked up in the inflated layout and never created here, so the layout
        // must supply it.
        fragment = (SurahViewFragment) getSupportFragmentManager().findFragmentById(R.id.surahViewFragment);
        fragment.setHasOptionsMenu(true);
    }

    @Override
    public void onNewIntent(Intent intent) {
        Logger.debug("METHOD", "onNewInit");
        super.onNewIntent(intent);
        this.setIntent(intent);
    }

    @Override
    public void onBackPressed() {
        // The fragment decides first, and default back handling runs only when handleBackPress
        // returns true.
        if (fragment.handleBackPress())
            super.onBackPressed();
    }

    @Override
    public boolean onSearchRequested() {
        return fragment.openSearch();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // goHome runs before finish, while the activity is still alive.
                fragment.goHome();
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

}
