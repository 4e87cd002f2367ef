/*
 * Hosts a storage-location picker fragment and hands back the chosen path once the user confirms.
 * It registers itself as the fragment's listener and sets the result to cancelled at creation. So
 * leaving without confirming reports RESULT_CANCELED. A selection opens a yes/no dialog only when
 * it differs from the parent of the current data root. Only the positive button replaces the
 * result with RESULT_OK, carrying the absolute path under Extras.PATH, and finishes.
 */
package com.quadalix.iQuran.screens.settings.sdcard;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.quadalix.iQuran.R;
import com.quadalix.iQuran.bookmarks.StorageManager;
import com.quadalix.iQuran.logging.Logger;

import app.ui.DialogUtil;

import java.io.File;

public class SDCardSelectorActivity extends AppCompatActivity implements SdCardSelectorFragment.SdCardSelectorFragmentListener {

    private SdCardSelectorFragment fragment;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sdcardselector_fragment);
        fragment = (SdCardSelectorFragment) getSupportFragmentManager().findFragmentById(R.id.sdmanagerFragment);
        fragment.setHasOptionsMenu(true);
        fragment.setListener(this);
        getSupportActionBar().setTitle(R.string.select_external_card);
        // Default result, so the back button or any exit before confirmation reports cancellation
        // to the caller.
        setResult(RESULT_CANCELED);
    }


    @Override
    public void onNewIntent(Intent intent)
    {
        Logger.debug("METHOD","onNewInit");
        super.onNewIntent(intent);
        this.setIntent(intent);
    }

    @Override
    public void onSdCardSelected(final File selection)
    {
        try
        {
            // Logging sits in its own try block so an exception while building the message, such
            // as a null selection, does not stop the selection handling below.
            Logger.info("iQuran", "Selected: " + selection.getAbsolutePath() + ", " + StorageManager.getRootDir(this).getParentFile().getAbsolutePath());
        }
        catch (Exception e){}

        // Choosing the location that already holds the data (the root dir's parent) shows no
        // dialog and leaves the activity open.
        if (selection != null &&
                !selection.getAbsolutePath().equals(StorageManager.getRootDir(this).getParentFile().getAbsolutePath()))
        {
            DialogUtil.showConfirm(this,R.drawable.icon,getString(R.string.move_data_title), getString(R.string.move_data_confirm), getString(R.string.yes), getString(R.string.no), new DialogUtil.ConfirmListener(){
                @Override
                public void onPositive() {
                    Intent intent = new Intent();
                    intent.putExtra(Extras.PATH, selection.getAbsolutePath());
                    setResult(Activity.RESULT_OK, intent);
                    finish();
                }

                @Override
                public void onNegative() {

                }
            });
        }
    }

    public static final class Extras {
        /**
         * Intent extra key under which the confirmed absolute path is returned.
         */
        public static final String PATH = "path";
    }
}
