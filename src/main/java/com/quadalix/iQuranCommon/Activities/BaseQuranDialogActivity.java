/*
 * Base for dialog-style screens, built on ActionBarSherlock. It offers the same home-closes-screen
 * handling, titled yes/no and message dialogs and single progress dialog as BaseQuranActivity,
 * plus helpers that hide or show the soft keyboard. It does no action bar setup of its own at
 * create.
 */
package com.quadalix.iQuranCommon.Activities;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.MenuItem;
import com.quadalix.iQuranCommon.Helpers.ChapterHelper;
import com.quadalix.iQuranCommon.R;

import eu.branebex.labs.android.robotools.ui.RTDialogs;

public abstract class BaseQuranDialogActivity extends SherlockFragmentActivity implements DialogInterface.OnCancelListener
{

    /**
     * Null whenever no progress dialog is open; each show method checks it before creating one.
     */
    ProgressDialog progressDialog;

    public boolean onOptionsItemSelected(MenuItem item)
    {
        switch (item.getItemId())
        {
            case android.R.id.home:
                finish();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * With a view, hides the keyboard for that view's window. With null, it sets the window's soft
     * input mode so the keyboard stays hidden when the window gets focus.
     */
    protected void hideKeyboard(View v)
    {
        InputMethodManager imm = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);

        if (v != null)
        {
            imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
        }
        else
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
    }

    /**
     * SHOW_FORCED opens the keyboard even without an explicit user request, and it stays up until
     * it is hidden explicitly, for example by hideKeyboard.
     */
    protected void showKeyboard(View v)
    {
        InputMethodManager imm = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
        imm.showSoftInput(v, InputMethodManager.SHOW_FORCED);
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
     * Creates the dialog on the calling thread and registers this activity as its cancel listener.
     * A call made while a dialog is already open does nothing.
     */
    public synchronized void showProgress(boolean cancelable)
    {
        if (progressDialog == null)
        {
            progressDialog = ProgressDialog.show(this, ChapterHelper.getAppTitle(this), getString(R.string.app_progress_generic_text), true, cancelable, this);
        }
    }

    /**
     * Posted to the UI thread. It creates a non-cancelable dialog with the given message when none
     * exists; otherwise it only replaces the open dialog's message.
     */
    public synchronized void showProgressMessage(final int messageId)
    {
        runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                if (progressDialog == null)
                    progressDialog = ProgressDialog.show(BaseQuranDialogActivity.this, ChapterHelper.getAppTitle(BaseQuranDialogActivity.this), getString(messageId), true, false);
                else
                {
                    progressDialog.setMessage(getString(messageId));
                }
            }
        });
    }

    public void updateProgress(int percent)
    {
    }

    public void setProgressMessage(int messageId)
    {
    }

    /**
     * The check runs on the caller's thread, while dismissal and reset run later on the UI thread.
     * Errors there are ignored so the field still returns to null.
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
     * Only dialogs from showProgress have this listener, so only a user cancel of one of those
     * clears the field here.
     */
    @Override
    public void onCancel(DialogInterface dialog)
    {
        progressDialog = null;
    }

}
