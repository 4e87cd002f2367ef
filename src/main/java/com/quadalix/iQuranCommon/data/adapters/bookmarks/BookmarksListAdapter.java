/*
 * Feeds an expandable list of bookmarks grouped by surah. reload pulls all bookmarks from
 * QuranController, buckets them by surah number, caches each verse text in the stored translation
 * and sorts the surah numbers into group order. Selection mode keeps chosen surahs and bookmarks
 * in two lists; choosing a surah also chooses all its bookmarks. Each group's expanded state lives
 * in preferences and is applied the first time that group position is drawn after a reload.
 */
package com.quadalix.iQuranCommon.data.adapters.bookmarks;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;

import com.quadalix.iQuranCommon.ArabicEngine.ArabicFont;
import com.quadalix.iQuranCommon.Helpers.ChapterHelper;
import com.quadalix.iQuranCommon.Helpers.SurahVerseHelper;
import com.quadalix.iQuranCommon.R;
import com.quadalix.iQuranCommon.Views.IBookmarkRowListener;
import com.quadalix.iQuranCommon.data.QuranController;
import com.quadalix.iQuranCommon.data.model.Bookmark;

import eu.branebex.labs.android.robotools.settings.RTPrefs;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BookmarksListAdapter extends BaseExpandableListAdapter {

    /**
     * Sorted surah numbers: the index is the group position, and each entry is a key of
     * bookmarksByGroup.
     */
    private List groups = new ArrayList();
    private Map bookmarksByGroup = new HashMap();
    private List selectedGroups = new ArrayList();
    private List selectedBookmarks = new ArrayList();
    /**
     * Group positions whose saved expansion state has already been pushed to the list view.
     */
    private List initializedGroups = new ArrayList();
    private Map verseTexts = new HashMap();

    private final Context context;

    private boolean selectionMode;

    private IBookmarkRowListener rowListener;

    public Object getChild(int groupPosition, int childPosition) {
        return getBookmark(groupPosition, childPosition);
    }

    public Object getGroup(int groupPosition) {
        return getGroupName(groupPosition);
    }

    ArabicFont arabicFont;

    public BookmarksListAdapter(Context context, ArabicFont arabicFont, IBookmarkRowListener rowListener) {
        this.context = context;
        this.arabicFont = arabicFont;
        this.rowListener = rowListener;
        reload();
    }

    private int translation;

    public void reload() {

        if (context != null) {
            // Translation index from the preferences file, or 3 when none is stored; it is used
            // for every cached verse text below.
            translation = context.getSharedPreferences(ChapterHelper.getPreferencesFileName(), Context.MODE_PRIVATE).getInt("currTranslation", 3);

            // Everything is rebuilt, which also leaves selection mode and makes saved expansion
            // states apply again.
            verseTexts.clear();
            initializedGroups.clear();
            selectionMode = false;
            selectedBookmarks.clear();
            selectedGroups.clear();
            groups.clear();
            bookmarksByGroup.clear();

            Collection bookmarks = QuranController.getInstance(context).getAllBookmarks(true);

            if (bookmarks != null) {
                for (Bookmark bookmark : (Collection<Bookmark>) bookmarks) {
                    // Buckets keep the order of the returned collection. For example, 2:255, 36:1
                    // and 2:7 give 2 to [2:255, 2:7] and 36 to [36:1].
                    if (!bookmarksByGroup.containsKey(bookmark.getSurah())) {
                        bookmarksByGroup.put(bookmark.getSurah(), new ArrayList());
                    }

                    ((List) bookmarksByGroup.get(bookmark.getSurah())).add(bookmark);
                    verseTexts.put(bookmark, SurahVerseHelper.getVerseText(bookmark.getSurah(), bookmark.getVerse(), translation, context));
                }
            }

            if (bookmarksByGroup != null) {
                for (Object surahNumber : bookmarksByGroup.keySet()) {
                    groups.add(surahNumber);
                }
            }

            // Ascending sort, so that example yields groups [2, 36] whatever order the map's keys
            // come in.
            Collections.sort(groups);
        }
    }

    @Override
    public int getGroupCount() {
        return groups != null ? groups.size() : 0;
    }

    @Override
    public int getChildrenCount(int i) {
        // A group with no bucket reports 0 children.
        return (groups != null) && (bookmarksByGroup != null) ? (
                bookmarksByGroup.containsKey((Integer) groups.get(i)) ? ((List) bookmarksByGroup.get((Integer) groups.get(i))).size() : 0
        ) : 0;
    }

    public String getGroupName(int i) {
        return ChapterHelper.getSurahName((Integer) groups.get(i));
    }

    public Bookmark getBookmark(int i,int j) {

        int surahId = (Integer)groups.get(i);
        // Null when the surah has no bucket; a j past the bucket's end throws from the list.
        return bookmarksByGroup.containsKey(surahId) ? (Bookmark) ((List)bookmarksByGroup.get(surahId)).get(j) : null;
    }

    @Override
    public long getGroupId(int i) {
        return (Integer)groups.get(i);
    }

    @Override
    public long getChildId(int i, int j) {

        Bookmark b = getBookmark(i, j);
        return b != null ? b.getPk() : 0;
    }

    @Override
    public boolean hasStableIds() {
        // Ids are the surah number for groups and the bookmark's getPk value for children, neither
        // tied to position.
        return true;
    }


    @Override
    public View getGroupView(int i, boolean b, View view, ViewGroup parent) {

        BookmarksListSurahViewHolder holder;

        if (view == null) {
            // A new view gets a holder that stores itself as the view's tag, so new and recycled
            // views alike are read back from the tag below.
            view = LayoutInflater.from(context).inflate(R.layout.view_bookmarks_list_surah, null);
            holder = new BookmarksListSurahViewHolder(view);
        }

        holder = (BookmarksListSurahViewHolder) view.getTag();
        // Outside selection mode null is passed, which makes the holder hide its check icon.
        holder.bind((Integer) groups.get(i), selectionMode ? selectedGroups.contains(groups.get(i)) : null, b);

        // Apply the saved expansion state once per group
        if (!initializedGroups.contains(i))
        {
            // The parent must be an ExpandableListView; the stored state (expanded by default)
            // overrides what the view shows for this position.
            ExpandableListView elv = (ExpandableListView) parent;
            if (isGroupExpanded(i)) {
                elv.expandGroup(i);
                holder.setExpanded(true);
            }
            else
            {
                elv.collapseGroup(i);
                holder.setExpanded(false);
            }

            // The position is recorded, not the surah, and reload clears the list, so each
            // position is applied once per reload.
            initializedGroups.add(i);
        }

        return view;
    }


    @Override
    public View getChildView(int i, int i1, boolean b, View view, ViewGroup parent) {

        BookmarksListVerseViewHolder holder;

        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.view_bookmarks_list_verse, null);
            holder = new BookmarksListVerseViewHolder(view, arabicFont,false, rowListener);
        }

        List bookmarks = (List) bookmarksByGroup.get(groups.get(i));
        Bookmark bookmark = (Bookmark) bookmarks.get(i1);

        holder = (BookmarksListVerseViewHolder) view.getTag();
        // The last flag is true for the final bookmark of its surah, for example child 2 of a
        // three-bookmark group.
        holder.bind(bookmark, selectionMode ? selectedBookmarks.contains(bookmark) : null, (String)verseTexts.get(bookmark), bookmarks.size() == 1 || (i1 == bookmarks.size() -1));

        return view;
    }


    public void setSelectionMode(boolean b) {

        // Entering selection mode starts empty; leaving keeps the lists, but rows then get null
        // and show no check.
        if (b)
        {
            selectedBookmarks.clear();
            selectedGroups.clear();
        }

        this.selectionMode = b;
        this.notifyDataSetChanged();
    }

    /**
     * Returns the adapter's own list, so callers see later toggles and the clearing done by
     * reload.
     */
    public List getSelectedGroups() {
        return selectedGroups;
    }

    public List getSelectedBookmarks() {
        return selectedBookmarks;
    }

    public void toggleBookmark(Bookmark model) {
        // Toggles only the bookmark; the surah's group selection is left unchanged.
        if(selectedBookmarks.contains(model))
        {
            selectedBookmarks.remove(model);
        }
        else
        {
            selectedBookmarks.add(model);
        }
        this.notifyDataSetChanged();
    }

    public void toggleGroup(Integer group) {
        if (selectedGroups.contains(group))
        {
            selectedGroups.remove(group);
            // Deselecting a surah also drops all its bookmarks, including ones chosen one by one.
            selectedBookmarks.removeAll((Collection)bookmarksByGroup.get(group));
        }
        else
        {
            selectedGroups.add(group);
            // Removing first keeps bookmarks that were already chosen from being listed twice.
            selectedBookmarks.removeAll((Collection)bookmarksByGroup.get(group));
            selectedBookmarks.addAll((Collection)bookmarksByGroup.get(group));
        }
        this.notifyDataSetChanged();
    }

    @Override
    public boolean isChildSelectable(int i, int i1) {
        return true;
    }

    public int getSelectedCount() {
        // A chosen surah counts once itself plus once per bookmark, so a surah with 3 bookmarks
        // adds 4.
        return selectedGroups.size() + selectedBookmarks.size();
    }

    public Integer getGroupNumber(int groupPosition) {
        return (Integer)groups.get(groupPosition);
    }

    private boolean isGroupExpanded(int groupPosition)
    {
        // The key is this class's simple name followed by the surah name; a missing key reads as
        // expanded.
        return RTPrefs.getPreferences(context).getBoolean(BookmarksListAdapter.class.getSimpleName() + getGroupName(groupPosition), true);
    }

    public void setGroupExpanded(int groupPosition, boolean expanded)
    {
        RTPrefs.getPreferences(context).edit().putBoolean(BookmarksListAdapter.class.getSimpleName() + getGroupName(groupPosition), expanded).commit();
    }
}
