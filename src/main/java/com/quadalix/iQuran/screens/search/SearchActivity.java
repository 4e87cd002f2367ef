/*
 * Searches verse text for a query delivered by an ACTION_SEARCH intent and shows the matches
 * grouped by surah in an expandable list. handleIntent records the query and an optional surah
 * filter, and sets needsRefresh unless both match the previous search; onResume then calls
 * restartSearchIfNeeded, which starts a SearchTask. The task resets the list and compiles a
 * highlight pattern on the main thread, searches translation 0 first and the user's current
 * translation only if nothing matched, highlights and counts verses in the background, and finally
 * installs the results adapter and the count labels. The task reads and writes the activity's
 * fields directly, so startSearch cancels any running task before starting a new one.
 */
package com.quadalix.iQuran.screens.search;

import android.app.SearchManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Paint;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.SearchView;
import android.view.Display;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.ExpandableListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import app.prefs.PrefsUtil;
import com.quadalix.iQuran.R;
import com.quadalix.iQuran.icons.ArabicFontHelper;
import com.quadalix.iQuran.logging.Logger;
import com.quadalix.iQuran.screens.search.adapter.SearchResultsAdapter;
import com.quadalix.iQuran.screens.search.adapter.SearchResultsAdapter2;
import com.quadalix.iQuran.util.QuranUtils;
import com.quadalix.iQuran.util.TextHighlighter;
import com.quadalix.iQuran.util.VerseHelper;
import com.quadalix.iQuran.data.model.SearchResultsSection;

import java.util.ArrayList;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

public class SearchActivity extends AppCompatActivity {

    public String queryText;
    /**
     * Defaults to 3 and is reloaded from the "currTranslation" preference in onPreExecute; a value
     * of 0 turns off the fallback search.
     */
    public int currentTranslation = 3;
    /**
     * Total number of verses across all result sections, rebuilt by each search.
     */
    private int resultCount;
    public ArabicFontHelper loader;
    public SearchResultsAdapter2 resultsAdapter;
    public boolean showArabicLabels;
    /**
     * -1 means all surahs; a filter of 0 from the app data is turned into -1.
     */
    public int surahFilter;
    /**
     * Snapshots taken before each new intent, used to skip repeating an identical search.
     */
    public String previousQuery;
    public int previousSurah;
    /**
     * Translation the current results came from: 0 for the first search, then currentTranslation
     * if the fallback ran.
     */
    public int translationId;
    private Paint textPaint;
    private ArrayList<SearchResultsSection> results;
    private ExpandableListView resultsList;
    private SearchView searchView;
    /**
     * Only reassigned when the query yields non-empty pattern text; it is null after a query that
     * does not compile.
     */
    private Pattern highlightPattern;
    /**
     * Set by handleIntent and cleared by restartSearchIfNeeded when it starts the search.
     */
    private boolean needsRefresh;
    private SearchTask searchTask;


    /**
     * An AsyncTask runs only once, so each search creates a new task after cancelling a running
     * one with interruption allowed.
     */
    private void startSearch() {
        try {
            if ((searchTask != null) && (searchTask.isCancelled() == false) && (searchTask.getStatus() != AsyncTask.Status.FINISHED))
                searchTask.cancel(true);
        } catch (Exception e) {
            // Silently hide
        }
        searchTask = new SearchTask(this);
        // The activity is passed as the single parameter that doInBackground reads as params[0].
        searchTask.execute(this);
    }

    private void restartSearchIfNeeded() {
        Logger.debug("iQuran", "Needs to refresh: " + needsRefresh);
        if (needsRefresh) {
            needsRefresh = false;
            startSearch();
        } else {
            // Without a new search, a fresh ArabicFontHelper replaces the one reset in onResume.
            loader = new ArabicFontHelper(this, 1, false);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Logger.debug("iQuran", "Search View Created");

        setContentView(R.layout.screen_search);

        ActionBar actionBar = this.getSupportActionBar();

        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        textPaint = new Paint();
        textPaint.setTextSize(13);

        // Get the search UI components
        TextView noresult = (TextView) findViewById(R.id.SearchNoSearchResults);
        noresult.setText(getResources().getString(R.string.noresults));
        resultsList = (ExpandableListView) findViewById(R.id.SearchResultList);
        resultsList.setDividerHeight(0);
        resultsList.setItemsCanFocus(true);
        resultsList.setGroupIndicator(getResources().getDrawable(R.drawable.bkgroup_icons));

        // Display "No Results" if no results
        if (resultCount == 0)
            noresult.setVisibility(View.VISIBLE);
        else
            noresult.setVisibility(View.INVISIBLE);

        // On a new instance queryText is null and surahFilter is 0, so the snapshot holds null and
        // 0.
        previousQuery = queryText;
        previousSurah = surahFilter;

        // Reset so that an intent without ACTION_SEARCH leaves an empty query and no filter.
        queryText = "";
        surahFilter = -1;

        // Handle "intents"
        handleIntent(getIntent());
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.iquran_menu_search, menu);

        MenuItem searchItem = menu.findItem(R.id.iq_mnu_search);
        searchItem.expandActionView();

        searchView = (SearchView) searchItem.getActionView();
        searchView.setIconifiedByDefault(false); // Do not iconify the widget; expand it by default
        SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
        searchView.setQueryHint(getString(R.string.search_hint));
        // Ties the widget to this activity's searchable setup, so a submitted query comes back
        // here as an ACTION_SEARCH intent.
        searchView.setSearchableInfo(searchManager.getSearchableInfo(new ComponentName(this, SearchActivity.class)));

        // The menu can be built after handleIntent ran, so the query is copied into the widget
        // here as well.
        if (queryText != null)
            searchView.setQuery(queryText, false);

        return true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Logger.debug("iQuran", "Search View Destroyed");

        try {
            // Cancelling stops a running search from going on to its callbacks after the activity
            // is gone.
            if ((searchTask != null) && (searchTask.isCancelled() == false) && (searchTask.getStatus() != AsyncTask.Status.FINISHED))
                searchTask.cancel(true);
        } catch (Exception e) {
            // Silently hide
        }

        searchTask = null;
        if (results != null)
            results.clear();
        results = null;

        textPaint = null;
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // setIntent makes later getIntent calls return this newest intent.
        setIntent(intent);

        previousQuery = queryText;
        previousSurah = surahFilter;

        queryText = "";
        surahFilter = -1;

        handleIntent(intent);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    protected void onResume() {
        // The font helper is reset before super.onResume, and restartSearchIfNeeded may then
        // replace it.
        if (loader != null) loader.reset();

        super.onResume();

        restartSearchIfNeeded();
        Logger.debug("iQuran", "Search View Resumed");
    }

    @Override
    protected void onStop() {
        super.onStop();

        if (loader != null) loader.reset();

        Logger.debug("iQuran", "Search View Stopped");
    }

    private void handleIntent(Intent intent) {
        // Get the intent, verify the action and get the query
        if (Intent.ACTION_SEARCH.equals(intent.getAction())) {
            String query = intent.getStringExtra(SearchManager.QUERY);

            Logger.debug("iQuran", "Query was passed: " + query);

            queryText = query;
            surahFilter = -1;

            needsRefresh = true;

            // Check if only search for a particular surah
            Bundle appData = intent.getBundleExtra(SearchManager.APP_DATA);
            if (appData != null) {
                // getInt returns 0 when the "surah" key is missing; for example a filter of 2
                // searches only surah 2, while a missing key gives 0 and so -1.
                surahFilter = appData.getInt("surah");
                Logger.debug("iQuran", " Only searching surah: " + surahFilter);
                if (surahFilter == 0)
                    surahFilter = -1;
            } else {
                Logger.debug("iQuran", " Searching all surahs");
            }

            // Compare query with the old query and surah filter
            // if exactly the same then do not refresh
            if ((queryText != null) && queryText.equals(previousQuery) && (surahFilter == previousSurah)) {
                // Previous query and the new query are exactly the same,
                // no need to refresh
                needsRefresh = false;
            } else {
                // Passing false only updates the text in the field and does not submit it again.
                if (searchView != null)
                    searchView.setQuery(queryText, false);
            }
        }
    }

    private class SearchTask extends AsyncTask<Context, Void, Void> {
        Context context = null;

        public SearchTask(Context context) {
            super();

            this.context = context;
        }

        @Override
        protected Void doInBackground(Context... params) {
            Logger.debug("iQuran", "doInBackground Search Loader: " + params[0].toString() + "  Searching: " + queryText + "  Trans: " + currentTranslation + "  Surah: " + surahFilter);
            context = params[0];


            // First search quran text

            translationId = 0;
            // translationId 0 is searched first, and the filter of -1 covers every surah.
            results = VerseHelper.searchTranslations(context, queryText, translationId, surahFilter);

            // if nothing was found in the arabic text then search the current translation
            if ((currentTranslation != 0) && ((results == null) || (results.size() == 0))) {
                Logger.debug("iQuran", "No results in arabic found, searching translation");
                translationId = currentTranslation;
                results = VerseHelper.searchTranslations(context, queryText, translationId, surahFilter);
            }

            // Reset before summing, so a null result list leaves a count of 0.
            resultCount = 0;

            if (results != null) {
                WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
                Display display = wm.getDefaultDisplay();
                // The display width is passed to the highlighter as the maximum translation width.
                int maxTranslationWidth = display.getWidth();

                int surahCount = results.size();

                for (int i = 0; i < surahCount; i++) {

                    SearchResultsSection surah = results.get(i);
                    int numVerses = surah.Verses.size();

                    // Sections without verses add nothing to the count and get no highlighting.
                    if (numVerses != 0) {

                        for (int j = 0; j < surah.Verses.size(); j++) {
                            // Highlighting is skipped whenever no pattern could be built.
                            if ((queryText != null) && (highlightPattern != null))
                                TextHighlighter.highlightMatch(surah.Verses.get(j).Translation, queryText, highlightPattern, textPaint, maxTranslationWidth);
                        }

                        // Rebuild resultCount
                        resultCount = resultCount + numVerses;

                    }
                }
            }

            // Return results
            return null;
        }

        @Override
        protected void onCancelled() {
            Logger.debug("iQuran", "OnCancelled Search Loader");

            // A cancelled task only hides the progress bar and does not touch the list or labels.
            ProgressBar progressBar = (ProgressBar) findViewById(R.id.SearchLoadingBar);
            progressBar.setProgress(100);
            progressBar.setVisibility(View.GONE);
        }

        @Override
        protected void onPreExecute() {
            Logger.debug("iQuran", "OnPreExecute Search View: " + context);

            // An empty adapter clears the previous results while the search runs.
            resultsList.setAdapter(new SearchResultsAdapter());
            SharedPreferences settingsFile = getSharedPreferences(QuranUtils.getPrefsName(), 0);
            showArabicLabels = PrefsUtil.getBoolean(context, R.string.prefs_show_arabic_labels, false);
            // Read on the main thread before doInBackground uses it to choose the fallback
            // translation.
            currentTranslation = settingsFile.getInt("currTranslation", 3);

            loader = new ArabicFontHelper(context, 1, false);

            // Clear previous results
            TextView noresult = (TextView) findViewById(R.id.SearchNoSearchResults);
            noresult.setText(getResources().getString(R.string.searching));
            noresult.setVisibility(View.VISIBLE);

            if (queryText != null) {
                // Trimmed before conversion, so leading and trailing spaces do not affect the
                // pattern.
                String patternText = TextHighlighter.toSearchPattern(queryText.trim());
                if ((patternText != null) && (patternText.length() >= 1)) {
                    try {
                        if (queryText.endsWith("*")) {
                            // For a query ending in "*", every "*" is removed from the pattern
                            // text and \w* is appended, so a match runs on to the end of the word.
                            highlightPattern = Pattern.compile(patternText.replace("*", "") + "\\w*", Pattern.CASE_INSENSITIVE);
                        } else {
                            highlightPattern = Pattern.compile(patternText, Pattern.CASE_INSENSITIVE);
                        }
                    } catch (PatternSyntaxException e) {
                        // A query that is not a valid pattern is searched without highlighting.
                        highlightPattern = null;
                    }
                }
            }

            // Override progress bar
            ProgressBar progressBar = (ProgressBar) findViewById(R.id.SearchLoadingBar);
            // Shown at 50 while the search runs, then set to 100 and hidden when it ends.
            progressBar.setProgress(50);
            progressBar.setVisibility(View.VISIBLE);
        }

        @Override
        protected void onPostExecute(Void food) {
            Logger.debug("iQuran", "OnPostExecute Search Loader");

            // Update our list with results

            resultsAdapter = new SearchResultsAdapter2(this.context, results);

            resultsList.setAdapter(resultsAdapter);

            int groups = resultsAdapter.getGroupCount();

            // Every group is expanded so all matching verses are visible without tapping.
            for (int i = 0; i < groups; i++) {
                resultsList.expandGroup(i);
            }

            TextView noresult = (TextView) findViewById(R.id.SearchNoSearchResults);
            noresult.setText(getResources().getString(R.string.noresults));

            // If "no results" show
            if (resultCount == 0)
                noresult.setVisibility(View.VISIBLE);
            else
                noresult.setVisibility(View.INVISIBLE);

            // Display Results Count
            TextView resultsText = (TextView) findViewById(R.id.SearchResultsCount);
            TextView resultsMore = (TextView) findViewById(R.id.SearchResultsMoreInPro);

            // The extra label appears only when exactly 20 verses were found and is hidden for any
            // other count.
            if (resultCount == 20)
                resultsMore.setVisibility(View.VISIBLE);
            else
                resultsMore.setVisibility(View.GONE);

            // With no results both the count label and the extra label are hidden.
            if (resultCount == 0) {
                resultsText.setVisibility(View.GONE);
                resultsMore.setVisibility(View.GONE);
            } else {
                String text = null;

                // For example, 5 verses in 2 surahs give "5 " plus the resultsin string plus " 2 "
                // plus the surahs string.
                if (resultCount == 1)
                    text = resultCount + " " + getResources().getString(R.string.resultin) + " ";
                else
                    text = resultCount + " " + getResources().getString(R.string.resultsin) + " ";

                if ((results != null) && (results.size() == 1)) {
                    text = text + results.size() + " " + getResources().getString(R.string.surah);
                } else if ((results != null) && (results.size() > 1)) {
                    text = text + results.size() + " " + getResources().getString(R.string.surahs);
                }

                resultsText.setText(text);
                resultsText.setVisibility(View.VISIBLE);
            }

            ProgressBar progressBar = (ProgressBar) findViewById(R.id.SearchLoadingBar);
            progressBar.setProgress(100);
            progressBar.setVisibility(View.GONE);
        }
    }
}
