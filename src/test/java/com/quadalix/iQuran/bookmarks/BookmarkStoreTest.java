/*
 * Checks BookmarkStore against its database. Each test first clears every bookmark and tag with
 * emptied, then adds bookmarks and tags and reads them back, some through a freshly opened store
 * and some through the shared instance.
 */
package com.quadalix.iQuran.bookmarks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.quadalix.iQuran.data.model.Bookmark;
import com.quadalix.iQuran.data.model.Tag;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

/**
 * Bookmarks and tags kept by BookmarkStore in iqsystem.db.
 */
@RunWith(RobolectricTestRunner.class)
public class BookmarkStoreTest {

    private final Application app = RuntimeEnvironment.getApplication();

    // The database file outlives a test, so each test starts by emptying it.
    public static BookmarkStore emptied(BookmarkStore store) {
        // Holds all 114 surah numbers, 1 to 114, so every bookmark is removed in one call.
        Integer[] surahs = new Integer[114];
        for (int i = 0; i < surahs.length; i++)
            surahs[i] = i + 1;
        store.deleteBookmarksBySurah(surahs);
        Collection<Tag> tags = store.getAllTags();
        // The tags are read first and then passed to deleteTags as an array.
        store.deleteTags(RuntimeEnvironment.getApplication(), tags.toArray(new Tag[tags.size()]));
        return store;
    }

    @Test
    public void bookmarkWithNoteAndTwoTagsIsFoundBySurahAndByTagAfterReopening() {
        BookmarkStore store = emptied(new BookmarkStore());
        Tag duas = store.getOrCreateTag("Duas");
        Tag fav = store.getOrCreateTag("Fav");
        Bookmark bookmark = store.addBookmark(2, 255);
        bookmark.setNote("Ayat al-Kursi");
        bookmark.setTags(duas, fav);
        store.saveBookmark(bookmark);
        // Adding a bookmark for a surah and verse that already has one returns the existing
        // bookmark, with the same primary key, rather than a second row.
        assertEquals(bookmark.getPk(), store.addBookmark(2, 255).getPk());
        store.closeDatabase();

        // A new store reads from the file closed above, so the note and tags must have been
        // written there, not just held in memory.
        BookmarkStore reopened = new BookmarkStore();
        Collection<Bookmark> bySurah = reopened.getSurahBookmarks(2, 0, true);
        assertEquals(1, bySurah.size());
        Bookmark found = bySurah.iterator().next();
        assertEquals(255, found.getVerse());
        assertTrue(found.doesHaveNote());
        assertEquals("Ayat al-Kursi", found.getNote());
        // Tag ids come back in the order setTags received them.
        assertEquals(Arrays.asList(duas.getId(), fav.getId()), found.getTagsIdentifiers());

        // Looking up lowercase fav finds the tag created as Fav, so name lookup ignores case.
        List<Bookmark> byTag = reopened.getBookmarksByTags(reopened.getTagByName("fav"));
        assertEquals(1, byTag.size());
        assertEquals(255, byTag.get(0).getVerse());
        assertEquals(1, reopened.getBookmarkCount());
        reopened.closeDatabase();
    }

    @Test
    public void deletedTagIsTakenOffItsBookmarks() {
        // Bookmark.untag looks the remaining tags up through the shared instance.
        BookmarkStore store = emptied(BookmarkStore.instance);
        Tag duas = store.getOrCreateTag("Duas");
        Tag fav = store.getOrCreateTag("Fav");
        Bookmark bookmark = store.addBookmark(3, 8);
        bookmark.setTags(duas, fav);
        store.saveBookmark(bookmark);

        store.deleteTags(app, duas);

        assertNull(store.getTagByName("Duas"));
        assertEquals(1, store.getTagCount());
        // Deleting Duas leaves the bookmark with only Fav's id, and no bookmark is listed under
        // Duas any more.
        assertEquals(Collections.singletonList(fav.getId()), store.findBookmark(3, 8, true).getTagsIdentifiers());
        assertTrue(store.getBookmarksByTags(duas).isEmpty());
        assertEquals(1, store.getBookmarksByTags(fav).size());
    }

    @Test
    public void tagNamedWithAQuoteIsFoundAgainInAnyCase() {
        BookmarkStore store = emptied(BookmarkStore.instance);
        Tag tag = store.getOrCreateTag("Qur'an");

        // The apostrophe must survive the lookup, and the lowercase name must resolve to the same
        // stored tag instead of creating another.
        assertEquals(tag.getPk(), store.getOrCreateTag("qur'an").getPk());
        assertEquals(1, store.getTagCount());
    }

    @Test
    public void bookmarksAreDeletedSinglyAndBySurah() {
        BookmarkStore store = emptied(BookmarkStore.instance);
        store.addBookmark(1, 1);
        store.addBookmark(1, 2);
        Bookmark kept = store.addBookmark(2, 1);

        // Deleting by surah 1 removes both of its bookmarks and leaves the one in surah 2.
        store.deleteBookmarksBySurah(1);
        assertEquals(1, store.getBookmarkCount());
        assertTrue(store.getSurahBookmarks(1, 0, false).isEmpty());

        store.deleteBookmark(kept);
        assertEquals(0, store.getBookmarkCount());
    }
}
