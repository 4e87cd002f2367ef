/*
 * Base for the app's full screens, built on ActionBarSherlock. At create it shows the action bar
 * in standard navigation mode, the home item closes the screen, and helpers show yes/no and
 * message dialogs with the app icon and ChapterHelper's app title. It also manages one
 * ProgressDialog in progressDialog, where null means none is shown. The show methods create a
 * dialog only when the field is null, and hideProgress or a user cancel set it back to null so the
 * next call builds a fresh dialog.
 */
package com.quadalix.iQuranCommon.Activities;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.MenuItem;
import com.quadalix.iQuranCommon.Helpers.ChapterHelper;
import com.quadalix.iQuranCommon.R;

import eu.branebex.labs.android.robotools.ui.RTDialogs;

public abstract class BaseQuranActivity extends SherlockFragmentActivity implements DialogInterface.OnCancelListener
{
    /**
     * Shared by every progress method. It is package-private, so subclasses and other classes in
     * this package can read or replace it.
     */
    ProgressDialog progressDialog;


    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setupActionBar();
    }

    public void setHomeUpEnabled(boolean enabled)
    {
        ActionBar actionBar = getSupportActionBar();

        if (actionBar != null)
        {
            actionBar.setDisplayHomeAsUpEnabled(!enabled);
        }
    }

    public void setActionBarTitle(String title)
    {
        ActionBar actionBar = getSupportActionBar();

        if (actionBar != null)
        {
            actionBar.setTitle(title);
        }
    }

    public void setTitle(int titleId)
    {
        ActionBar actionBar = getSupportActionBar();

        if (actionBar != null)
        {
            actionBar.setTitle(titleId);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        switch (item.getItemId())
        {
            // The home item closes this screen instead of starting a parent activity.
            case android.R.id.home:
                finish();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    public void showYesNoDialog(String message, RTDialogs.RTYesNoDialogResultListener callback)
    {
        RTDialogs.showYesNoDialog(this, R.drawable.icon, ChapterHelper.getAppTitle(this), message, getString(R.string.yes), getString(R.string.no), callback);
    }

    public void showMessageBox(int message, RTDialogs.RTModalDialogResultListener callback)
    {
        RTDialogs.showMessageBox(this, R.drawable.icon, ChapterHelper.getAppTitle(this), getString(message), callback);
    }

    public void showMessageBox(String message, RTDialogs.RTModalDialogResultListener callback)
    {
        RTDialogs.showMessageBox(this, R.drawable.icon, ChapterHelper.getAppTitle(this), message, callback);
    }

    /**
     * Creates the dialog directly on the calling thread and registers this activity as its cancel
     * listener. A call made while a dialog is already open does nothing.
     */
    public synchronized void showProgress(boolean cancelable)
    {
        if (progressDialog == null)
        {
            progressDialog = ProgressDialog.show(this, ChapterHelper.getAppTitle(this), getString(R.string.app_progress_generic_text), true, cancelable, this);
        }
    }

    /**
     * Posts the work to the UI thread, so it can be called from a background task; synchronized
     * covers only the posting, not the later run. If no dialog exists, it creates an
     * indeterminate, non-cancelable one with the given message. Otherwise it only replaces the
     * open dialog's message.
     */
    public synchronized void showProgressMessage(final int messageId)
    {
        runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                if (progressDialog == null)
                    progressDialog = ProgressDialog.show(BaseQuranActivity.this, ChapterHelper.getAppTitle(BaseQuranActivity.this), getString(messageId), true, false);
                else
                {
                    progressDialog.setMessage(getString(messageId));
                }
            }
        });
    }

    /**
     * Does nothing when no dialog is open; otherwise it passes the value straight to the dialog on
     * the current thread.
     */
    public void updateProgress(int percent)
    {
        if (progressDialog != null)
            progressDialog.setProgress(percent);
    }

    public void setProgressMessage(int messageId)
    {
        if (progressDialog != null)
        {
            progressDialog.setMessage(getString(messageId));
        }
    }

    /**
     * The null check runs now on the caller's thread, while the dismissal and the reset to null
     * run later on the UI thread.
     */
    public synchronized void hideProgress()
    {
        if (progressDialog != null)
        {
            runOnUiThread(new Runnable()
            {
                @Override
                public void run()
                {
                    // Errors from hiding or dismissing are swallowed so that the field below is
                    // still reset to null.
                    try
                    {
                        progressDialog.hide();
                        progressDialog.dismiss();
                    }
                    catch (Throwable e)
                    {
                    }

                    progressDialog = null;
                }
            });
        }
    }

    /**
     * Shows the action bar in standard navigation mode.
     */
    private void setupActionBar()
    {
        ActionBar actionBar = getSupportActionBar();

        if (actionBar != null)
        {
            actionBar.show();
            // Standard mode shows the bar without tab or list navigation.
            actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
        }
    }

    /**
     * Only dialogs created by showProgress register this listener, so a user cancel of one of them
     * clears the field and lets the next show call create a new dialog.
     */
    @Override
    public void onCancel(DialogInterface dialog)
    {
        progressDialog = null;
    }
}
