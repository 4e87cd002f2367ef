/*
 * Robolectric tests of the supplication screens. DuasListActivity lists the groups named in
 * R.array.quranic_supplications, and a click on a group starts DuasViewActivity, whose fragment
 * shows the group's verses in an ExpandableListView. The surah names are the groups of that list
 * and the verses are its children. openLastGroup drives this path from the list into the view, and
 * verses digs the expandable list out of the fragment. The verse database is prepared before each
 * test and closed after it.
 */
package com.quadalix.iQuran.screens.supplications;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.quadalix.iQuran.R;
import com.quadalix.iQuran.screens.index.IndexScreenTest;
import com.quadalix.iQuran.screens.surah.SurahViewActivity;
import com.quadalix.iQuran.util.QuranUtils;
import com.quadalix.iQuran.util.VerseHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The supplication groups and the verses of one group.
 */
@RunWith(RobolectricTestRunner.class)
public class DuasListActivityTest {

    @Before
    public void setUp() {
        // The verse view loads in an AsyncTask, which this runs in place.
        IndexScreenTest.prepareDevice();
        // The index screen copies the translation database out of the assets at start.
        VerseHelper.ensureMetaData(RuntimeEnvironment.getApplication());
    }

    @After
    public void tearDown() {
        // Closing the database after each test means the next test's ensureMetaData starts from a
        // closed database.
        VerseHelper.closeDatabase();
    }

    private DuasViewActivity openLastGroup() {
        DuasListActivity list = Robolectric.buildActivity(DuasListActivity.class).setup().get();
        ListView groups = (ListView) list.findViewById(R.id.list);
        // The last group is chosen by position, so its index follows the length of the string
        // array.
        int last = groups.getAdapter().getCount() - 1;
        // performItemClick runs the list's item listener with this row, position and id, which
        // starts DuasViewActivity.
        groups.performItemClick(groups.getAdapter().getView(last, null, groups), last, last);
        Intent started = shadowOf(list).getNextStartedActivity();
        // The view screen is built from the intent the list started, so it gets the extras the
        // list put in.
        DuasViewActivity view = Robolectric.buildActivity(DuasViewActivity.class, started).setup().get();
        // Idling lets work that the view posts to the main looper finish before the verses are
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        return view;
    }

    private ExpandableListView verses(DuasViewActivity activity) {
        return (ExpandableListView) activity.getSupportFragmentManager()
                .findFragmentById(R.id.supplicationViewFragment).getView().findViewById(R.id.list);
    }

    @Test
    public void listShowsEveryGroupOfTheArray() {
        DuasListActivity activity = Robolectric.buildActivity(DuasListActivity.class).setup().get();
        ListView groups = (ListView) activity.findViewById(R.id.list);
        String[] names = activity.getResources().getStringArray(R.array.quranic_supplications);

        // The adapter must hold one row per array entry, with the names in the same order.
        assertEquals(names.length, groups.getAdapter().getCount());
        for (int i = 0; i < names.length; i++) {
            View row = groups.getAdapter().getView(i, null, groups);
            assertEquals(names[i], ((TextView) row.findViewById(R.id.SupplicationName)).getText().toString());
        }
    }

    @Test
    public void lastGroupShowsItsVersesUnderTheirSurahsWithTranslations() {
        DuasViewActivity activity = openLastGroup();
        ExpandableListAdapter adapter = verses(activity).getExpandableListAdapter();

        // The last group is titled with R.string.protection.
        assertEquals(activity.getString(R.string.protection), activity.getTitle().toString());
        assertEquals(10, adapter.getGroupCount());
        // Group 4 is surah 12. Its second child, at index 1, is verse 101.
        assertEquals(QuranUtils.getSurahName(12), adapter.getGroup(4));
        assertEquals(2, adapter.getChildrenCount(4));
        View row = adapter.getChildView(4, 1, true, null, verses(activity));
        assertEquals("101", ((TextView) row.findViewById(R.id.BKVerseAyah)).getText().toString());
        // The expected text comes from VerseHelper with translator 3, the same translation the row
        // shows; a non-empty check keeps an empty lookup from matching an empty row.
        String translation = VerseHelper.getVerseTranslation(12, 101, 3, activity);
        assertTrue(translation.length() > 0);
        assertEquals(translation, ((TextView) row.findViewById(R.id.BKVerseTranslation)).getText().toString());
    }

    @Test
    public void tappingAVerseStartsTheSurahScreenAtIt() {
        DuasViewActivity activity = openLastGroup();
        ExpandableListView list = verses(activity);
        View row = list.getExpandableListAdapter().getChildView(4, 1, true, null, list);
        // The tap target is the BookmarkVerseFrame inside the row, not the whole row.
        row.findViewById(R.id.BookmarkVerseFrame).performClick();

        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(SurahViewActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(12, started.getIntExtra("surah", 0));
        assertEquals(101, started.getIntExtra("verse", 0));
        // forcefocus true is what the surah screen expects when opened at a given verse.
        assertTrue(started.getBooleanExtra("forcefocus", false));
    }
}
