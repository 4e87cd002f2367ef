/*
 * Shows the tajweed screen and marks the fragment embedded in it as standalone.
 */
package com.quadalix.iQuran.screens.tajweed;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.quadalix.iQuran.R;

public class TajweedActivity extends AppCompatActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The fragment is looked up by id only after this layout is set.
        setContentView(R.layout.screen_tajweed);
        ((TajweedFragment)getSupportFragmentManager().findFragmentById(R.id.tajweedFragment)).setStandalone(true);
    }
}
