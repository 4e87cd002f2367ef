/*
 * Builds the tags list for a TagsFragment on a background thread; TagsFragment starts it only
 * while it has no adapter. onPreExecute shows the loading bar and installs an empty adapter only
 * if none exists. doInBackground picks a font id from ChapterHelper's flags and stores a new
 * ArabicFont and TagsListAdapter, both made with QuranContext's context, in the fragment.
 * onPostExecute attaches the adapter if the list view exists and hides the bar, and cancellation
 * just hides the bar.
 */
package com.quadalix.iQuranCommon.Activities.Fragments;

import android.content.Context;
import android.os.AsyncTask;
import android.widget.ProgressBar;

import com.quadalix.iQuranCommon.ArabicEngine.ArabicFont;
import com.quadalix.iQuranCommon.Helpers.ChapterHelper;
import com.quadalix.iQuranCommon.IO.Log;
import com.quadalix.iQuranCommon.QuranContext;
import com.quadalix.iQuranCommon.R;
import com.quadalix.iQuranCommon.data.adapters.bookmarks.TagsListAdapter;
import com.quadalix.iQuranCommon.data.adapters.search.EmptyExpandableListAdapter;

class SetupTagsViewAsyncTask extends AsyncTask<Context, Void, Void> {
    Context context = null;
    final TagsFragment fragment;

    public SetupTagsViewAsyncTask(TagsFragment parentFragment, Context context) {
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
        // An adapter that already exists stays on screen instead of being blanked while the new
        // one is built.
        if (this.fragment.adapter == null) {
            this.fragment.listView.setAdapter(new EmptyExpandableListAdapter());
        }
    }

    protected Void doInBackground(Context... params) {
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
        this.fragment.arabicFont = new ArabicFont(QuranContext.getContext(), fontId, false);
        this.fragment.adapter = new TagsListAdapter(QuranContext.getContext(), this.fragment.arabicFont, this.fragment);
        return null;
    }

    protected void onPostExecute(Void result) {
        Log.debug("iQuran", "OnPostExecute Loader");
        // listView is assigned in onViewCreated; while it is null the adapter is kept on the
        // fragment without being attached.
        if (this.fragment.listView != null) {
            this.fragment.listView.setAdapter(this.fragment.adapter);
        }
        ProgressBar pr = (ProgressBar) this.fragment.rootView.findViewById(R.id.LoadingBar);
        pr.setProgress(100);
        // 8 is View.GONE, hiding the bar after the 0 (View.VISIBLE) set in onPreExecute.
        pr.setVisibility(8);
    }

    protected void onCancelled() {
        Log.debug("iQuran", "OnCancelled Loader");
        ProgressBar pr = (ProgressBar) this.fragment.rootView.findViewById(R.id.LoadingBar);
        pr.setProgress(100);
        pr.setVisibility(8);
    }
}
