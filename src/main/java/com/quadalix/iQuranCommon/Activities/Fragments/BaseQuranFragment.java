/*
 * A base fragment giving subclasses shared action-bar setup, app-titled yes/no and message dialogs
 * through RTDialogs, and a single ProgressDialog kept in progressDialog. onCreate shows the host
 * action bar in standard navigation mode. showProgress or showProgressMessage opens the progress
 * dialog, and a later showProgressMessage updates it in place. hideProgress or a user cancel
 * closes it and nulls the field, so the next show builds a new dialog.
 */
package com.quadalix.iQuranCommon.Activities.Fragments;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockFragment;
import com.actionbarsherlock.view.MenuItem;
import com.quadalix.iQuranCommon.Helpers.ChapterHelper;
import com.quadalix.iQuranCommon.QuranContext;
import com.quadalix.iQuranCommon.R;

import eu.branebex.labs.android.robotools.ui.RTDialogs;

public class BaseQuranFragment extends SherlockFragment implements DialogInterface.OnCancelListener
{
    /**
     * Null means no progress dialog is open; the show methods test it first, and hideProgress and
     * onCancel reset it to null.
     */
    ProgressDialog progressDialog;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setupActionBar();
    }

    public void setHomeUpEnabled(boolean enabled)
    {
        com.actionbarsherlock.app.ActionBar actionBar = getSherlockActivity().getSupportActionBar();
        if (actionBar != null)
            actionBar.setDisplayHomeAsUpEnabled(!enabled);
    }

    public void setActionBarTitle(String title)
    {
        com.actionbarsherlock.app.ActionBar actionBar = getSherlockActivity().getSupportActionBar();
        if (actionBar != null)
            actionBar.setTitle(title);
    }

    public void setActionBarTitle(int title)
    {
        com.actionbarsherlock.app.ActionBar actionBar = getSherlockActivity().getSupportActionBar();
        if (actionBar != null)
            actionBar.setTitle(title);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        boolean retVal = true;

        switch (item.getItemId())
        {
            case android.R.id.home:
                // Home finishes the hosting activity, so this fragment's screen closes with it.
                getSherlockActivity().finish();
                break;

            default:
                retVal = super.onOptionsItemSelected(item);
                break;
        }
        return retVal;
    }

    public void showYesNoDialog(String message, RTDialogs.RTYesNoDialogResultListener listener)
    {
        // Each dialog uses the app icon and the title from ChapterHelper.getAppTitle, with yes and
        // no labels taken from resources.
        RTDialogs.showYesNoDialog(getSherlockActivity(), R.drawable.icon, ChapterHelper.getAppTitle(QuranContext.getContext()), message, getString(R.string.yes), getString(R.string.no), listener);
    }

    public void showMessageBox(int message, RTDialogs.RTModalDialogResultListener listener)
    {
        RTDialogs.showMessageBox(getSherlockActivity(), R.drawable.icon, ChapterHelper.getAppTitle(QuranContext.getContext()), getString(message), listener);
    }

    public void showMessageBox(String message, RTDialogs.RTModalDialogResultListener listener)
    {
        RTDialogs.showMessageBox(getSherlockActivity(), R.drawable.icon, ChapterHelper.getAppTitle(QuranContext.getContext()), message, listener);
    }

    public synchronized void showProgress(boolean cancelable)
    {
        // Runs on the calling thread, unlike showProgressMessage. The indeterminate dialog, when
        // cancelable, reports a cancel to onCancel. An open dialog is left untouched, so its
        // message is not reset.
        if (progressDialog == null)
            progressDialog = ProgressDialog.show(getSherlockActivity(), ChapterHelper.getAppTitle(QuranContext.getContext()), getString(R.string.app_progress_generic_text), true, cancelable, this);
    }

    public synchronized void showProgressMessage(final int message)
    {
        // synchronized guards only the posting; the field is checked and set inside the Runnable
        // on the UI thread. If a dialog is already open, only its message changes, and a dialog
        // made here cannot be cancelled.
        getSherlockActivity().runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                if (progressDialog == null)
                    progressDialog = ProgressDialog.show(getSherlockActivity(), ChapterHelper.getAppTitle(QuranContext.getContext()), getString(message), true, false);
                else
                    progressDialog.setMessage(getString(message));
            }
        });
    }

    public synchronized void hideProgress()
    {
        // Checked and closed on the UI thread, after any dialog posted earlier has been shown.
        getSherlockActivity().runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                if (progressDialog == null)
                    return;

                try
                {
                    // Any Throwable from hide or dismiss is swallowed so the field is still reset
                    // to null.
                    progressDialog.hide();
                    progressDialog.dismiss();
                } catch (Throwable e)
                {
                }

                progressDialog = null;
            }
        });
    }

    private void setupActionBar()
    {
        // Called from onCreate, so the host activity must already be attached; when it has no
        // action bar nothing happens.
        com.actionbarsherlock.app.ActionBar actionBar = getSherlockActivity().getSupportActionBar();
        if (actionBar != null)
        {
            actionBar.show();
            actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
        }
    }

    @Override
    public void onCancel(DialogInterface dialog)
    {
        // Resetting on user cancel makes the next show open a fresh dialog rather than update a
        // closed one.
        progressDialog = null;
    }

    protected void setClickListeners(View.OnClickListener listener, View... views)
    {
        for (View view : views)
        {
            view.setOnClickListener(listener);
        }
    }

    protected void setClickListenersById(View.OnClickListener listener, View rootView, int... ids)
    {
        final int count = ids.length;
        // Ids that find no view under rootView are skipped, whereas setClickListeners calls every
        // given view directly.
        for (int i = 0; i < count; i++)
        {
            final View tmpView = rootView.findViewById(ids[i]);
            if (tmpView != null)
                tmpView.setOnClickListener(listener);
        }
    }
}
