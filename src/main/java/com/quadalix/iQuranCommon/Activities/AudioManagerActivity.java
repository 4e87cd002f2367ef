/*
 * Activity that hosts AudioManagerFragment under BaseQuranActivity's action bar, titled with the
 * audio manager string. It records each new intent as the current one, and it asks the fragment
 * first when back is pressed.
 */
package com.quadalix.iQuranCommon.Activities;

import android.content.Intent;
import android.os.Bundle;

import com.quadalix.iQuranCommon.Activities.Fragments.AudioManagerFragment;
import com.quadalix.iQuranCommon.IO.Log;
import com.quadalix.iQuranCommon.R;

public class AudioManagerActivity extends BaseQuranActivity
{
    private AudioManagerFragment audioManagerFragment;

    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_audiomanager_fragment);

        audioManagerFragment = (AudioManagerFragment)getSupportFragmentManager().findFragmentById(R.id.audiomanagerFragment);
        audioManagerFragment.setHasOptionsMenu(true);

        getSupportActionBar().setTitle(R.string.audio_manager);

    }

    @Override
    public void onNewIntent(Intent intent)
    {
        Log.write("METHOD", "onNewInit");
        super.onNewIntent(intent);
        setIntent(intent);
    }

    @Override
    public void onBackPressed()
    {
        // When the fragment's setupActionBar returns true, the back press is consumed and the
        // screen stays; only false lets the activity go back.
        if (!audioManagerFragment.setupActionBar())
            super.onBackPressed();
    }
}
