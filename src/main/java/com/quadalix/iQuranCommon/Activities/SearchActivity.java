/*
 * Screen that shows Quran search results in an expandable list, grouped into sections. An
 * ACTION_SEARCH intent, at creation or through onNewIntent, sets query and surah and flags
 * needsRefresh unless both match the previous search. onResume then either starts a new
 * SetupSearchAsyncTask or, when no refresh is needed, only recreates the Arabic font. The task
 * reads and writes this activity's fields (query, queryPattern, results, resultCount, adapter,
 * paint) from both the UI and background threads. Only one task is kept: starting another cancels
 * a running one, and onDestroy cancels it and clears the results.
 */
package com.quadalix.iQuranCommon.Activities;

import android.app.SearchManager;
import android.content.Intent;
import android.graphics.Paint;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.quadalix.iQuranCommon.ArabicEngine.ArabicFont;
import com.quadalix.iQuranCommon.Helpers.ChapterHelper;
import com.quadalix.iQuranCommon.IO.Log;
import com.quadalix.iQuranCommon.R;
import com.quadalix.iQuranCommon.data.adapters.search.SearchExpandedListAdapter;

import java.util.ArrayList;
import java.util.regex.Pattern;

public class SearchActivity extends BaseQuranActivity {
    /**
     * Text paint of size 13 that the background task passes to the match highlighter.
     */
    Paint paint;

    String normalizedQuery;
    Pattern queryPattern;
    public SearchExpandedListAdapter adapter;
    ExpandableListView resultList;
    /**
     * Initial value only; the task overwrites it from preferences before searching.
     */
    public int translation = 3;
    public int translationUsed;
    public String query;
    public int surah;

    public String previousQuery;
    public int previousSurah;

    /**
     * Untyped list whose elements the task casts to SearchResultsSection; its size is shown as the
     * number of surahs.
     */
    ArrayList results;
    int resultCount;

    private SearchActivity$SetupSearchAsyncTask searchTask;

    public ArabicFont arabicFont;
    public boolean showArabicLabels;
    private boolean needsRefresh;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ChapterHelper.initialize(this);
        Log.debug("iQuran", "Search View Created");
        setHomeUpEnabled(false);
        setContentView(R.layout.searchscreen);

        paint = new Paint();
        paint.setTextSize(13);

        TextView txt = (TextView) findViewById(R.id.SearchNoSearchResults);
        txt.setText(getResources().getString(R.string.noresults));


        resultList = (ExpandableListView) findViewById(R.id.SearchResultList);
        resultList.setDividerHeight(0);
        resultList.setItemsCanFocus(true);

        resultList.setGroupIndicator(getResources().getDrawable(R.drawable.bkgroup_icons));
        // resultCount is still 0 in a new instance, so the no-results label starts visible.
        if (resultCount == 0) txt.setVisibility(View.VISIBLE);
        else txt.setVisibility(View.INVISIBLE);

        // In a fresh instance query is null here, so previousQuery is null and the first search
        // always refreshes.
        previousQuery = query;
        previousSurah = surah;
        query = "";
        surah = -1;
        handleIntent(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        setIntent(intent);
        previousQuery = query;
        previousSurah = surah;
        query = "";
        surah = -1;
        handleIntent(intent);
    }

    private void handleIntent(Intent intent) {
        if (Intent.ACTION_SEARCH.equals(intent.getAction())) {
            String queryParam = intent.getStringExtra(SearchManager.QUERY);
            Log.debug("iQuran","Query was passed: " + queryParam);
            query = queryParam;
            // A refresh is assumed until the same-query check below clears it.
            surah = -1; needsRefresh = true;
            Bundle bundle = intent.getBundleExtra(SearchManager.APP_DATA);
            if (bundle != null)
            {
                surah = bundle.getInt(SearchActivity$Extras.SURAH);
                Log.debug("iQuran"," Only searching surah: " + surah);
                // Surah 0 from the bundle is treated like -1, meaning all surahs.
                if (surah == 0) surah = -1;
            }
            else
            {
                Log.debug("iQuran"," Searching all surahs");
            }

            // Repeating a search, for example the same query with surah -1 twice, skips the
            // refresh and leaves the current results on screen.
            if (query != null && previousQuery != null && query.equals(previousQuery) && surah == previousSurah)
            {
                needsRefresh = false;
            }
        }
    }

    private void setupActionBar() {
        Log.debug("iQuran","Needs to refresh: " + needsRefresh);
        // The flag is cleared before starting so a later resume does not rerun the same search.
        if (needsRefresh)
        {
            needsRefresh = false;
            startSearchTask();
        }
        else
        {
            // Font order: 0 when style zero is selected and enabled, else 2, else 3, else 1.
            int fontToUse = ChapterHelper.fontStyleZeroSelected && ChapterHelper.fontStyleZeroEnabled ? 0
                    : ChapterHelper.useFontStyleTwo ? 2 : ChapterHelper.useFontStyleThree ? 3 : 1;
            arabicFont = new ArabicFont(SearchActivity.this, fontToUse, false);
        }
    }

    private void startSearchTask()
    {
        try
        {
            // A running task is cancelled with interruption before the new one replaces it, so
            // only the latest task's field updates are intended to apply.
            if (searchTask != null && !searchTask.isCancelled() && searchTask.getStatus() != AsyncTask.Status.FINISHED)
                searchTask.cancel(true);
        }
        catch (Exception e){}
        // The activity is passed both as the owner and as the context.
        searchTask = new SearchActivity$SetupSearchAsyncTask(this,this);
        searchTask.execute(this);
    }

    @Override
    public boolean onCreateOptionsMenu(com.actionbarsherlock.view.Menu menu) {
        com.actionbarsherlock.view.MenuInflater inflater = getSupportMenuInflater();
        inflater.inflate(R.menu.iquran_menu_search, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(com.actionbarsherlock.view.MenuItem item) {
        boolean ret = true;

        if (item.getItemId() == R.id.iq_mnu_search) {
            if (!onSearchRequested())
                startActivity(new Intent(this, SearchActivity.class));
        } else if (item.getItemId() == android.R.id.home) {
            finish();
        } else
            ret = super.onOptionsItemSelected(item);

        return ret;
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        Log.debug("iQuran", "Search View Restarted");
    }

    @Override
    protected void onResume() {
        // The previous font is released on every resume; setupActionBar or the task's onPreExecute
        // then creates a new one.
        if (arabicFont != null)
            arabicFont.release();
        super.onResume();
        setupActionBar();
        Log.debug("iQuran", "Search View Resumed");
    }

    @Override
    protected void onPause() {
        super.onPause();
        Log.debug("iQuran", "Search View Paused");
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (arabicFont != null)
            arabicFont.release();
        Log.debug("iQuran", "Search View Stopped");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Log.debug("iQuran", "Search View Destroyed");
        try
        {
            // Same cancel check as startSearchTask, so a search still running at destruction does
            // not complete normally.
            if (searchTask != null && !searchTask.isCancelled() && searchTask.getStatus() != AsyncTask.Status.FINISHED)
                searchTask.cancel(true);
        }
        catch (Exception e){}
        // References are dropped so the destroyed activity holds no results or paint.
        searchTask = null;
        if (results != null) results.clear();
        results = null;
        paint = null;
    }

    @Override
    public boolean onSearchRequested() {
        Bundle appData = new Bundle();
        // Same key as SearchActivity$Extras.SURAH; -1 asks for a search across all surahs.
        appData.putInt("surah", -1);
        // Opens the system search UI with no initial text; the resulting ACTION_SEARCH intent
        // carries this bundle as SearchManager.APP_DATA, which handleIntent reads.
        startSearch(null, false, appData, false);
        return true;
    }
}
