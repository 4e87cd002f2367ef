package com.quadalix.iQuranCommon.Activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.quadalix.iQuranCommon.Activities.Fragments.SdCardSelectorFragment;
import com.quadalix.iQuranCommon.Activities.Fragments.SdCardSelectorFragment$SdCardSelectorFragmentListener;
import com.quadalix.iQuranCommon.IO.Log;
import com.quadalix.iQuranCommon.R;
import com.quadalix.iQuranCommon.data.FileManager;

import eu.branebex.labs.android.robotools.ui.RTDialogs;

import java.io.File;

/**
 * Lets the user pick a folder. The activity returns its absolute path under Extras.PATH with
 * RESULT_OK, or RESULT_CANCELED otherwise.
 */
public class SDCardSelectorActivity extends BaseQuranActivity implements SdCardSelectorFragment$SdCardSelectorFragmentListener {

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
        // Default result, so leaving without confirming a move reports cancellation.
        setResult(RESULT_CANCELED);
    }


    @Override
    public void onNewIntent(Intent intent)
    {
        Log.debug("METHOD","onNewInit");
        super.onNewIntent(intent);
        // Keeps getIntent() returning the newest intent when this activity is reused.
        this.setIntent(intent);
    }

    @Override
    public void onFolderSelected(final File selection)
    {
        // Logging only. Any exception here is ignored so that a null selection still reaches the
        // check below.
        try
        {
            Log.info("iQuran", "Selected: " + selection.getAbsolutePath() + ", " + FileManager.getBaseDirectory(this).getParentFile().getAbsolutePath());
        }
        catch (Exception e){}

        // Choosing the folder that already holds the base directory does nothing: no dialog and no
        // result.
        if (selection != null &&
                !selection.getAbsolutePath().equals(FileManager.getBaseDirectory(this).getParentFile().getAbsolutePath()))
        {
            RTDialogs.showYesNoDialog(this,R.drawable.icon,getString(R.string.move_data_title), getString(R.string.move_data_confirm), getString(R.string.yes), getString(R.string.no), new RTDialogs.RTYesNoDialogResultListener(){
                @Override
                public void onYes() {
                    Intent intent = new Intent();
                    intent.putExtra(SDCardSelectorActivity$Extras.PATH, selection.getAbsolutePath());
                    setResult(Activity.RESULT_OK, intent);
                    finish();
                }

                @Override
                public void onNo() {

                }
            });
        }
    }

}
