/*
 * Drives BookmarksActivity against the shared BookmarkStore. setUp empties the store, adds 2:255
 * tagged Duas and 3:8 without tags, then builds the activity and idles the main looper so the
 * lists loaded by AsyncTasks are filled. The tests read the ExpandableListView of each pager page,
 * press rows, and check the store, the lists and the started intent.
 */
package com.quadalix.iQuran.screens.bookmarks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.ActionMode;
import android.view.View;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;

import com.quadalix.iQuran.R;
import com.quadalix.iQuran.bookmarks.BookmarkStore;
import com.quadalix.iQuran.bookmarks.BookmarkStoreTest;
import com.quadalix.iQuran.data.model.Bookmark;
import com.quadalix.iQuran.screens.surah.SurahViewActivity;
import com.quadalix.iQuran.util.QuranUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.util.ReflectionHelpers;


/**
 * The bookmarks screen: by surah on the first page, by tag on the second.
 */
@RunWith(RobolectricTestRunner.class)
public class BookmarksActivityTest {

    private final BookmarkStore store = BookmarkStore.instance;
    private BookmarksActivity activity;

    @Before
    public void setUp() {
        // The fragments load their lists in AsyncTasks; run them in place.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        BookmarkStoreTest.emptied(store);

        Bookmark kursi = store.addBookmark(2, 255);
        kursi.setTags(store.getOrCreateTag("Duas"));
        store.saveBookmark(kursi);
        store.addBookmark(3, 8);

        activity = Robolectric.buildActivity(BookmarksActivity.class).setup().get();
        // Idling runs the list loads and adapter updates posted during setup before any test reads
        // the lists.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Reaches a page's list through the pager adapter's fragment at that position and the
     * fragment's view.
     */
    private ExpandableListView page(int position) {
        ViewPager pager = (ViewPager) activity.findViewById(R.id.pager);
        return (ExpandableListView) ((FragmentPagerAdapter) pager.getAdapter()).getItem(position)
                .getView().findViewById(R.id.list);
    }

    @Test
    public void firstPageGroupsBySurahSecondByTag() {
        ExpandableListAdapter bySurah = page(0).getExpandableListAdapter();
        // Two surahs have bookmarks, so there are two groups, ordered by surah number: 2 then 3.
        assertEquals(2, bySurah.getGroupCount());
        assertEquals(QuranUtils.getSurahName(2), bySurah.getGroup(0));
        assertEquals(QuranUtils.getSurahName(3), bySurah.getGroup(1));
        assertEquals(8, ((Bookmark) bySurah.getChild(1, 0)).getVerse());

        ExpandableListAdapter byTag = page(1).getExpandableListAdapter();
        // Only Duas has a bookmark, so the untagged 3:8 appears under no tag group.
        assertEquals(1, byTag.getGroupCount());
        assertEquals("Duas", byTag.getGroup(0));
        assertEquals(1, byTag.getChildrenCount(0));
        assertEquals(255, ((Bookmark) byTag.getChild(0, 0)).getVerse());
    }

    @Test
    public void bookmarkSelectedByLongPressIsDeletedFromStoreAndList() {
        ExpandableListView list = page(0);
        // Builds the row for group 1, child 0, which is the 3:8 bookmark; a long press on its
        // verse frame starts the fragment's action mode.
        View row = list.getExpandableListAdapter().getChildView(1, 0, true, null, list);
        row.findViewById(R.id.BookmarkVerseFrame).performLongClick();

        // The action mode is read from the fragment's actionMode field by reflection.
        ActionMode mode = ReflectionHelpers.getField(((FragmentPagerAdapter) ((ViewPager) activity
                .findViewById(R.id.pager)).getAdapter()).getItem(0), "actionMode");
        assertNotNull(mode);
        mode.getMenu().performIdentifierAction(R.id.iq_mnu_delete, 0);
        // Idling lets the delete and the list refresh finish before the checks.
        shadowOf(Looper.getMainLooper()).idle();

        // The 3:8 bookmark must be gone from the store, and surah 3's group from the list, leaving
        // only surah 2.
        assertNull(store.findBookmark(3, 8, false));
        assertEquals(1, list.getExpandableListAdapter().getGroupCount());
        assertEquals(QuranUtils.getSurahName(2), list.getExpandableListAdapter().getGroup(0));
    }

    @Test
    public void openingARowStartsTheSurahScreenAtItsVerse() {
        ExpandableListView list = page(0);
        // Group 0, child 0 is the 2:255 bookmark; clicking its verse text opens it.
        View row = list.getExpandableListAdapter().getChildView(0, 0, true, null, list);
        row.findViewById(R.id.BKVerseAyah).performClick();

        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(SurahViewActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(2, started.getIntExtra("surah", 0));
        assertEquals(255, started.getIntExtra("verse", 0));
        assertTrue(started.getBooleanExtra("forcefocus", false));
    }
}
