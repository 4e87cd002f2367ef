/*
 * Runs one search on behalf of a SearchActivity, reading and writing that activity's fields
 * directly rather than returning a value. onPreExecute, on the UI thread, empties the list, loads
 * the translation setting and Arabic font, shows the searching label and progress bar, and
 * compiles a case-insensitive pattern from the normalized query. doInBackground searches the
 * Arabic text first, falls back to the selected translation only when that finds nothing,
 * highlights matches and sums the verse count. onPostExecute builds and expands the result list
 * and fills the count labels, while onCancelled only hides the progress bar.
 */
package com.quadalix.iQuranCommon.Activities;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.quadalix.iQuranCommon.ArabicEngine.ArabicFont;
import com.quadalix.iQuranCommon.Helpers.ChapterHelper;
import com.quadalix.iQuranCommon.Helpers.SearchHelper;
import com.quadalix.iQuranCommon.Helpers.SurahVerse;
import com.quadalix.iQuranCommon.Helpers.SurahVerseHelper;
import com.quadalix.iQuranCommon.IO.Log;
import com.quadalix.iQuranCommon.R;
import com.quadalix.iQuranCommon.SearchResultsSection;
import com.quadalix.iQuranCommon.data.adapters.search.EmptyExpandableListAdapter;
import com.quadalix.iQuranCommon.data.adapters.search.SearchExpandedListAdapter;

import eu.branebex.labs.android.robotools.settings.RTPrefs;

import java.util.regex.Pattern;

class SearchActivity$SetupSearchAsyncTask extends AsyncTask<Context, Void, Void> {
	/**
	 * Starts as the constructor argument and is replaced in doInBackground by the context passed
	 * to execute(); onPostExecute uses whichever was set last.
	 */
	Context context = null;
	final SearchActivity activity;
	
	public SearchActivity$SetupSearchAsyncTask (SearchActivity activ, Context cont) {
		super();
		activity = activ;
		context = cont;
	} 
	
	@Override
	protected void onPreExecute() {
		Log.debug("iQuran", "OnPreExecute Search View: " + context);
        activity.resultList.setAdapter(new EmptyExpandableListAdapter());

        SharedPreferences prefs = activity.getSharedPreferences(ChapterHelper.getPreferencesName(), Context.MODE_PRIVATE);
        activity.showArabicLabels = RTPrefs.getBoolean(context, R.string.prefs_show_arabic_labels, false);
        // Stored translation id, 3 when none is saved; 0 means no translation fallback in
        // doInBackground.
        activity.translation = prefs.getInt("currTranslation", 3);

        // Font 1 unless style zero is both selected and enabled; unlike
        // SearchActivity.setupActionBar, styles 2 and 3 are not considered here.
        int fontToUse = 1;
        if (ChapterHelper.fontStyleZeroSelected && ChapterHelper.fontStyleZeroEnabled)
            fontToUse = 0;

        activity.arabicFont = new ArabicFont(context, fontToUse, false);
        TextView txt = (TextView) activity.findViewById(R.id.SearchNoSearchResults);
        txt.setText(activity.getResources().getString(R.string.searching));
        txt.setVisibility(View.VISIBLE);

        if (activity.query != null) {
            activity.normalizedQuery = SearchHelper.normalize(activity.query.trim());
            // When the normalized query is null or empty, queryPattern is not reassigned, so any
            // pattern from an earlier search stays in place.
            if (activity.normalizedQuery != null
                    && activity.normalizedQuery.length() >= 1) {
                // A trailing asterisk turns the query into a prefix match: for example a
                // normalized query of "rahm*" becomes the pattern rahm\w*, which also matches
                // "rahman".
                if (activity.query.endsWith("*")) {
                    activity.queryPattern = Pattern.compile(activity.normalizedQuery.replace("*", "") + "\\w*", Pattern.CASE_INSENSITIVE);
                } else {
                    // The normalized text is compiled as-is, so any regex metacharacters in it
                    // keep their regex meaning.
                    activity.queryPattern = Pattern.compile(activity.normalizedQuery,
                            Pattern.CASE_INSENSITIVE);
                }
            }
        }

        ProgressBar loadinidng = (ProgressBar) activity.findViewById(R.id.SearchLoadingBar);
        // Shown at the midpoint while the search runs; onPostExecute and onCancelled set it to 100
        // and hide it.
        loadinidng.setProgress(50);
        loadinidng.setVisibility(View.VISIBLE);
	}

	@Override
	protected void onCancelled() {
		 Log.debug("iQuran","OnCancelled Search Loader");
	     ProgressBar loadinidng = (ProgressBar) activity.findViewById(R.id.SearchLoadingBar);
	     loadinidng.setProgress(100);
	     loadinidng.setVisibility(View.GONE);
	}

	@Override
	protected void onPostExecute(Void list) {
        Log.debug("iQuran","OnPostExecute Search Loader");
        // Built from the list filled in doInBackground; a null list is passed through to the
        // adapter unchanged.
        activity.adapter = new SearchExpandedListAdapter(context, activity.results);
        activity.resultList.setAdapter(activity.adapter);

        int groups = activity.adapter.getGroupCount();
        // Every surah group is expanded so all matching verses are visible without tapping.
        for (int i = 0; i < groups; i++)
            activity.resultList.expandGroup(i);

        TextView txt = (TextView) activity.findViewById(R.id.SearchNoSearchResults);
        txt.setText(activity.getResources().getString(R.string.noresults));
        // resultCount is the number of matching verses, summed over all sections in
        // doInBackground.
        if (activity.resultCount == 0) txt.setVisibility(View.VISIBLE);
        else txt.setVisibility(View.INVISIBLE);

        TextView count = (TextView) activity.findViewById(R.id.SearchResultsCount);
        TextView inPro = (TextView) activity.findViewById(R.id.SearchResultsMoreInPro);

        if (ChapterHelper.isProVersion)
            inPro.setVisibility(View.GONE);
        else
        {
            // In non-pro builds the upgrade label appears only when the count is exactly 20; 19 or
            // 21 hide it.
            if (activity.resultCount == 20)
                inPro.setVisibility(View.VISIBLE);
            else
                inPro.setVisibility(View.GONE);
        }

        // A zero count hides both labels, overriding the upgrade-label choice above.
        if (activity.resultCount == 0)
        {
            count.setVisibility(View.GONE);
            inPro.setVisibility(View.GONE);
        }
        else
        {
            String result = "";
            // Wording picks singular or plural twice: for example 5 verses in 2 sections give "5
            // <resultsin> 2 <surahs>", and 1 verse in 1 section gives "1 <resultin> 1 <surah>".
            if (activity.resultCount == 1)
                result = activity.resultCount + " " + activity.getResources().getString(R.string.resultin) + " ";
            else
                result = activity.resultCount + " " + activity.getResources().getString(R.string.resultsin) + " ";

            if (activity.results != null && activity.results.size() == 1)
                result += activity.results.size() + " " + activity.getResources().getString(R.string.surah);
            else if (activity.results != null && activity.results.size() > 1)
                result += activity.results.size() + " " + activity.getResources().getString(R.string.surahs);

            count.setText(result);
            count.setVisibility(View.VISIBLE);
        }

        ProgressBar loading = (ProgressBar) activity.findViewById(R.id.SearchLoadingBar);
        loading.setProgress(100);
        loading.setVisibility(View.GONE);
	}


	@Override
	protected Void doInBackground(Context... param) {
        Log.debug("iQuran","doInBackground Search Loader: "+ param[0].toString()
                + "  Searching: " + activity.query + "  Trans: " + activity.translation + "  Surah: " + activity.surah);
        // Adopts the execute() argument as the context for the search calls.
        context = param[0];
        
        // translationUsed records the source of the results: 0 for Arabic, otherwise the
        // translation id searched in the fallback.
        activity.translationUsed = 0;
        activity.results = SurahVerseHelper.search(context, activity.query, 0, activity.surah);
        // With translation 0 there is no second search, so an empty Arabic result stays empty.
        if (activity.translation != 0) {
            if (activity.results == null || activity.results.size() == 0) {
                Log.debug("iQuran","No results in arabic found, searching translation");
                activity.translationUsed = activity.translation;
                activity.results = SurahVerseHelper.search(context, activity.query, activity.translation, activity.surah);
            }
        }
        
        // Reset before counting; it stays 0 when results is null.
        activity.resultCount = 0;
        if (activity.results != null) {
            // Screen width is passed to the highlighter along with the activity's Paint.
            WindowManager wm = (WindowManager) activity.getSystemService(Context.WINDOW_SERVICE);
            Display disp = wm.getDefaultDisplay();
            int width = disp.getWidth();

            for (int i = 0; i < activity.results.size(); i++) {
                SearchResultsSection s = (SearchResultsSection) activity.results.get(i);
                int count = s.results.size();
                // Empty sections add nothing and need no highlighting.
                if (count == 0) continue;

                for (int cnt = 0; cnt < s.results.size(); cnt++) {
                    // Highlighting runs only when a pattern exists, which needs a non-empty
                    // normalized query.
                    if (activity.query != null && activity.queryPattern != null)
                        SearchHelper.highlightMatches(((SurahVerse)s.results.get (cnt)).text, activity.query, activity.queryPattern, activity.paint, width);
                }

                activity.resultCount += count;
            }
        }
        return null;
	}
}
