/*
 * Activity that shows AdvertFragment from its layout and lets that fragment add items to the
 * options menu. Each new launch intent replaces the stored one, so later getIntent calls see the
 * latest intent.
 */
package com.quadalix.iQuranCommon.Activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.quadalix.iQuran.logging.Logger;
import com.quadalix.iQuranCommon.Activities.Fragments.AdvertFragment;
import com.quadalix.iQuranCommon.R;

public class AdvertActivity extends AppCompatActivity
{
    private AdvertFragment advertFragment;

    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_advert_fragment);

        // The fragment is declared in the layout, so it can be found only after setContentView has
        // inflated it.
        advertFragment = (AdvertFragment)getSupportFragmentManager().findFragmentById(R.id.advertFragment);
        advertFragment.setHasOptionsMenu(true);
    }

    @Override
    public void onNewIntent(Intent intent)
    {
        Logger.debug("METHOD", "onNewInit");
        super.onNewIntent(intent);
        setIntent(intent);
    }

    @Override
    public void onBackPressed()
    {
        super.onBackPressed();
    }
}
