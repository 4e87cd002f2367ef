/*
 * Shows the stop signs screen by placing a StopSignsFragment in the layout's
 * R.id.stopSignsFragment container. After a restore it reuses the fragment the fragment manager
 * already holds; otherwise it creates and adds a new one.
 */
package com.quadalix.iQuran.screens.stopsigns;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;

import com.quadalix.iQuran.R;
import com.quadalix.iQuran.logging.Logger;

/**
 * Hosts StopSignsFragment inside this activity's layout.
 */
public class StopSignsActivity extends AppCompatActivity {

    private StopSignsFragment fragment;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_stop_signs);
        // On restore the fragment manager has already re-added the fragment, so adding another
        // would put a second copy in the same container.
        if (savedInstanceState != null) {
            fragment = (StopSignsFragment) getSupportFragmentManager().findFragmentById(R.id.stopSignsFragment);
            // If nothing was restored under that id, fall through and add a fresh fragment.
            if (fragment != null) {
                fragment.setHasOptionsMenu(true);
                return;
            }
        }
        fragment = new StopSignsFragment();
        // Set on both paths so the fragment contributes options menu items either way.
        fragment.setHasOptionsMenu(true);
        // Makes the fragment draw inline in R.id.stopSignsFragment rather than in its own dialog
        // window.
        fragment.setShowsDialog(false);
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        ft.add(R.id.stopSignsFragment, fragment);
        ft.commit();
    }

    @Override
    public void onNewIntent(Intent intent)
    {
        Logger.debug("METHOD","onNewInit");
        super.onNewIntent(intent);
        // Keeps getIntent() returning the newest intent when this activity is reused.
        this.setIntent(intent);
    }


    @Override
    public void onBackPressed()
    {
        super.onBackPressed();

    }



}
