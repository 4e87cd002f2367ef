/*
 * A base dialog fragment giving subclasses shared action-bar setup, app-titled yes/no and message
 * dialogs through RTDialogs, and one ProgressDialog held in progressDialog. onCreate shows the
 * host action bar in standard navigation mode. showProgress or showProgressMessage opens the
 * progress dialog, and a later showProgressMessage updates it in place. hideProgress or a user
 * cancel closes it and clears the field, so the next show builds a new dialog.
 */
package com.quadalix.iQuranCommon.Activities.Fragments;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockDialogFragment;
import com.actionbarsherlock.view.MenuItem;
import com.quadalix.iQuranCommon.Helpers.ChapterHelper;
import com.quadalix.iQuranCommon.QuranContext;
import com.quadalix.iQuranCommon.R;

import eu.branebex.labs.android.robotools.ui.RTDialogs;

public class BaseQuranDialogFragment extends SherlockDialogFragment implements DialogInterface.OnCancelListener
{
    /**
     * Null means no progress dialog is open; each show method checks it first, and hideProgress
     * and onCancel set it back to null.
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
                // Home closes the whole hosting activity, not only this dialog fragment.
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
        // Every dialog here uses the app icon and the title from ChapterHelper.getAppTitle, with
        // yes and no labels from resources.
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
        // Runs on the calling thread, unlike showProgressMessage. The dialog is indeterminate and,
        // when cancelable, reports a cancel to onCancel. A dialog already open is left as it is,
        // so its message is not reset.
        if (progressDialog == null)
            progressDialog = ProgressDialog.show(getSherlockActivity(), ChapterHelper.getAppTitle(QuranContext.getContext()), getString(R.string.app_progress_generic_text), true, cancelable, this);
    }

    public synchronized void showProgressMessage(final int message)
    {
        // synchronized covers only posting the Runnable; the field is read and written inside it
        // on the UI thread. A call while a dialog is open only changes its message, and a dialog
        // created here cannot be cancelled by the user.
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
        // The null check and the close both run later on the UI thread, after any show posted
        // before this call.
        getSherlockActivity().runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                if (progressDialog == null)
                    return;

                try
                {
                    // Any Throwable from hide or dismiss is ignored so that the field is still
                    // cleared below.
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
        // Runs from onCreate, so the host activity must already be attached; without an action bar
        // nothing changes.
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
        // Clears the field on user cancel so the next show creates a new dialog instead of
        // updating a closed one.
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
        // Ids with no matching view under rootView are skipped, while setClickListeners calls each
        // given view directly.
        final int count = ids.length;
        for (int i = 0; i < count; i++)
        {
            final View tmpView = rootView.findViewById(ids[i]);
            if (tmpView != null)
                tmpView.setOnClickListener(listener);
        }
    }

}
