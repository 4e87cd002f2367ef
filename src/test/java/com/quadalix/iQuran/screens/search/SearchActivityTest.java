/*
 * Robolectric tests of the search screen against the translation database. Each test builds an
 * ACTION_SEARCH intent with the word, plus an app-data bundle when a surah filter is wanted. It
 * then starts the screen, lets the search finish, and reads the grouped results from the
 * expandable list. Groups are per surah and children per matching verse, and tapping a result row
 * opens the surah screen at its verse.
 */
package com.quadalix.iQuran.screens.search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.SearchManager;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.BackgroundColorSpan;
import android.view.View;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.quadalix.iQuran.R;
import com.quadalix.iQuran.data.model.SearchResultsSection;
import com.quadalix.iQuran.screens.index.IndexScreenTest;
import com.quadalix.iQuran.screens.surah.SurahViewActivity;
import com.quadalix.iQuran.util.VerseHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Searches of the shipped translation database (built by tools/GenerateAssets.java: every verse
 * of surahs 1 and 55 holds "mercy").
 */
@RunWith(RobolectricTestRunner.class)
public class SearchActivityTest {

    /**
     * Set by search so that tests can read the views and started intents of the screen that ran
     * last.
     */
    private SearchActivity activity;

    @Before
    public void setUp() {
        // The search runs in an AsyncTask, which this runs in place.
        IndexScreenTest.prepareDevice();
        // The index screen copies the database out of the assets at start.
        VerseHelper.ensureMetaData(RuntimeEnvironment.getApplication());
    }

    /**
     * Closed after each test so that the next one opens the database afresh.
     */
    @After
    public void tearDown() {
        VerseHelper.closeDatabase();
    }

    /**
     * A null bundle adds no APP_DATA extra, so no surah filter applies.
     */
    private ExpandableListView search(String word, Bundle appData) {
        Intent intent = new Intent(Intent.ACTION_SEARCH).putExtra(SearchManager.QUERY, word);
        if (appData != null)
            intent.putExtra(SearchManager.APP_DATA, appData);
        // setup starts the search, and the idle delivers its results to the list before the list
        // is returned.
        activity = Robolectric.buildActivity(SearchActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return (ExpandableListView) activity.findViewById(R.id.SearchResultList);
    }

    @Test
    public void wordOfTwoSurahsGivesTwoGroupsWithTheWordMarked() {
        ExpandableListView list = search("mercy", null);
        ExpandableListAdapter results = list.getExpandableListAdapter();

        assertEquals(2, results.getGroupCount());
        assertEquals(1, ((SearchResultsSection) results.getGroup(0)).SearchedSurah);
        assertEquals(55, ((SearchResultsSection) results.getGroup(1)).SearchedSurah);
        // Group 1 is surah 55 and child 0 its first matching verse; the view is built straight
        // from the adapter, outside any layout.
        View row = results.getChildView(1, 0, false, null, list);
        Spanned text = (Spanned) ((TextView) row.findViewById(R.id.SearchVerseTranslation)).getText();
        // Exactly one background span must mark the word, covering just its letters.
        BackgroundColorSpan[] marks = text.getSpans(0, text.length(), BackgroundColorSpan.class);
        assertEquals(1, marks.length);
        assertEquals("mercy", text.subSequence(text.getSpanStart(marks[0]), text.getSpanEnd(marks[0])).toString());
    }

    @Test
    public void surahFilterKeepsOnlyThatSurahAndUnknownWordFindsNothing() {
        Bundle appData = new Bundle();
        // The filter is read from the key "surah" in the app data.
        appData.putInt("surah", 55);
        ExpandableListAdapter results = search("mercy", appData).getExpandableListAdapter();
        assertEquals(1, results.getGroupCount());
        assertEquals(55, ((SearchResultsSection) results.getGroup(0)).SearchedSurah);

        // An empty result also makes the no-results text visible.
        assertEquals(0, search("zebra", null).getExpandableListAdapter().getGroupCount());
        TextView noResults = (TextView) activity.findViewById(R.id.SearchNoSearchResults);
        assertEquals(View.VISIBLE, noResults.getVisibility());
        assertEquals(activity.getString(R.string.noresults), noResults.getText().toString());

        // A query with a leading parenthesis still finds both surahs, so such a character must not
        // break the search.
        assertEquals(2, search("(mercy", null).getExpandableListAdapter().getGroupCount());
    }

    @Test
    public void openingAResultStartsTheSurahScreenAtItsVerse() {
        ExpandableListView list = search("mercy", null);
        // Group 1, child 0 is surah 55 verse 1, as the extras below confirm.
        View row = list.getExpandableListAdapter().getChildView(1, 0, false, null, list);
        row.findViewById(R.id.SearchRowLayout).performClick();

        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(SurahViewActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(55, started.getIntExtra("surah", 0));
        assertEquals(1, started.getIntExtra("verse", 0));
        // Results opened from the search carry forcefocus.
        assertTrue(started.getBooleanExtra("forcefocus", false));
    }
}
