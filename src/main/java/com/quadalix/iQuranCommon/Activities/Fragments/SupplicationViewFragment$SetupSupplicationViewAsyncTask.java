/*
 * Builds the supplication list for its SupplicationViewFragment on a background thread while a
 * progress bar is shown. onPreExecute shows the bar and blanks the list with an empty adapter.
 * doInBackground picks a font id from ChapterHelper's flags, then stores a new ArabicFont and
 * SupplicationViewAdapter in the fragment's fields. onPostExecute attaches that adapter, expands
 * its groups and hides the bar. If the task is cancelled, only the bar is hidden and the empty
 * adapter stays in place.
 */
package com.quadalix.iQuranCommon.Activities.Fragments;

import android.content.Context;
import android.os.AsyncTask;
import android.widget.ProgressBar;

import com.quadalix.iQuranCommon.ArabicEngine.ArabicFont;
import com.quadalix.iQuranCommon.Helpers.ChapterHelper;
import com.quadalix.iQuranCommon.IO.Log;
import com.quadalix.iQuranCommon.R;
import com.quadalix.iQuranCommon.data.adapters.search.EmptyExpandableListAdapter;
import com.quadalix.iQuranCommon.data.adapters.supplications.SupplicationViewAdapter;

class SetupSupplicationViewAsyncTask extends AsyncTask<Context, Void, Void> {
    Context context = null;
    final SupplicationViewFragment fragment;

    public SetupSupplicationViewAsyncTask(SupplicationViewFragment parentFragment, Context context) {
        super();
        this.fragment = parentFragment;
        this.context = context;
    }

    @Override
    protected void onPreExecute() {
        Log.debug("iQuran", new StringBuilder("OnPreExecute Search View: ").append(this.context).toString());
        ProgressBar pr = (ProgressBar) this.fragment.rootView.findViewById(R.id.LoadingBar);
        pr.setProgress(50);
        pr.setVisibility(0);
        this.fragment.listView.setAdapter(new EmptyExpandableListAdapter());
    }

    protected Void doInBackground(Context... params) {
        // Replaces the context given to the constructor with the one passed to execute; the
        // ArabicFont and adapter below are built from the fragment's activity instead.
        this.context = params[0];
        // Pick the Arabic font id from the current font flags
        int fontId = 1;
        if (ChapterHelper.firstFontSelected && ChapterHelper.firstFontAvailable) {
            fontId = 0;
        } else if (!ChapterHelper.secondFontSelected) {
            if (ChapterHelper.thirdFontSelected) {
                fontId = 2;
            } else if (ChapterHelper.fourthFontSelected) {
                fontId = 3;
            }
        }
        this.fragment.arabicFont = new ArabicFont(this.fragment.getSherlockActivity(), fontId, false);
        this.fragment.adapter = new SupplicationViewAdapter(this.fragment.getSherlockActivity(), this.fragment.arabicFont, this.fragment, this.fragment.supplicationCategory);
        return null;
    }

    protected void onPostExecute(Void result) {
        Log.debug("iQuran", "OnPostExecute Loader");
        // onPostExecute runs on the UI thread after doInBackground returns, so the adapter field
        // has been filled by then.
        this.fragment.listView.setAdapter(this.fragment.adapter);
        int cnt = this.fragment.adapter.getGroupCount();
        int i = 0;
        // Expands each group so every supplication in the category shows at once; with zero groups
        // the loop does nothing.
        while (i < cnt) {
            this.fragment.listView.expandGroup(i);
            i++;
        }
        ProgressBar pr = (ProgressBar) this.fragment.rootView.findViewById(R.id.LoadingBar);
        pr.setProgress(100);
        // 8 is View.GONE, which hides the bar and frees its layout space; onPreExecute used 0,
        // View.VISIBLE.
        pr.setVisibility(8);
    }

    protected void onCancelled() {
        Log.debug("iQuran", "OnCancelled Loader");
        ProgressBar pr = (ProgressBar) this.fragment.rootView.findViewById(R.id.LoadingBar);
        pr.setProgress(100);
        pr.setVisibility(8);
    }
}
