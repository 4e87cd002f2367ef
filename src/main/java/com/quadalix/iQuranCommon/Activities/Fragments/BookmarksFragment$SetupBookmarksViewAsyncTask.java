/*
 * Builds the bookmarks adapter for BookmarksFragment off the UI thread and then installs it on the
 * list. onPreExecute shows the loading bar and, if no adapter exists yet, puts an empty one on the
 * list. doInBackground chooses a font style from the ChapterHelper flags, then creates the
 * ArabicFont and BookmarksListAdapter and stores both on the fragment. onPostExecute sets that
 * adapter on the list and hides the bar. The task writes directly to the fragment's
 * package-private fields, so the fragment's views must exist before execute is called.
 */
package com.quadalix.iQuranCommon.Activities.Fragments;

import android.content.Context;
import android.os.AsyncTask;
import android.view.View;
import android.widget.ProgressBar;

import com.quadalix.iQuranCommon.ArabicEngine.ArabicFont;
import com.quadalix.iQuranCommon.Helpers.ChapterHelper;
import com.quadalix.iQuranCommon.IO.Log;
import com.quadalix.iQuranCommon.QuranContext;
import com.quadalix.iQuranCommon.R;
import com.quadalix.iQuranCommon.data.adapters.bookmarks.BookmarksListAdapter;
import com.quadalix.iQuranCommon.data.adapters.search.EmptyExpandableListAdapter;

class SetupBookmarksViewAsyncTask extends AsyncTask<Context, Void, Void> {
    final BookmarksFragment fragment;
    /**
     * Replaced in doInBackground by the first argument passed to execute.
     */
    Context context = null;

    public SetupBookmarksViewAsyncTask(BookmarksFragment fragment, Context context) {
        super();
        this.fragment = fragment;
        this.context = context;
    }

    @Override
    protected void onPreExecute() {
        Log.debug("iQuran", "OnPreExecute Search View: " + context);
        ProgressBar progressBar = (ProgressBar) fragment.rootView.findViewById(R.id.LoadingBar);
        progressBar.setProgress(50);
        progressBar.setVisibility(View.VISIBLE);

        if (fragment.adapter == null)
            fragment.listView.setAdapter(new EmptyExpandableListAdapter());
    }

    @Override
    protected Void doInBackground(Context... params) {
        context = params[0];

        // font style index handed to ArabicFont
        int style = 1;

        // The flags are checked in order and the first match wins. Style 0 needs both its selected
        // and supported flags. Example: zero selected but unsupported and two selected gives style
        // 2. With no flag set, the style stays 1.
        if (ChapterHelper.fontStyleZeroSelected && ChapterHelper.fontStyleZeroSupported)
            style = 0;
        else if (ChapterHelper.fontStyleOneSelected)
            style = 1;
        else if (ChapterHelper.fontStyleTwoSelected)
            style = 2;
        else if (ChapterHelper.fontStyleThreeSelected)
            style  = 3;

        fragment.font = new ArabicFont(QuranContext.getAppContext(), style, false);

        // Once this is non-null, loadBookmarks reloads the existing adapter instead of starting a
        // new task.
        fragment.adapter = new BookmarksListAdapter(QuranContext.getAppContext(), fragment.font, fragment);

        return null;
    }

    @Override
    protected void onPostExecute(Void result) {
        Log.debug("iQuran", "OnPostExecute Loader");
        fragment.listView.setAdapter(fragment.adapter);
        ProgressBar progressBar = (ProgressBar) fragment.rootView.findViewById(R.id.LoadingBar);
        progressBar.setProgress(100);
        progressBar.setVisibility(View.GONE);
    }

    /**
     * Cancellation only hides the loading bar; doInBackground may already have set the fragment's
     * font and adapter.
     */
    @Override
    protected void onCancelled() {
        Log.debug("iQuran", "OnCancelled Loader");
        ProgressBar progressBar = (ProgressBar) fragment.rootView.findViewById(R.id.LoadingBar);
        progressBar.setProgress(100);
        progressBar.setVisibility(View.GONE);
    }

}
