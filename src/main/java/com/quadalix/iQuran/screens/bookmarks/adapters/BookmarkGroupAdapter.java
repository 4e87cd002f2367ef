/*
 * Groups every stored bookmark by surah for an ExpandableListView. reload reads the current
 * translation setting, fetches all bookmarks from BookmarkStore, buckets them by surah number,
 * caches each bookmark's translated text, and sorts the surah numbers. Group positions index that
 * sorted list, and child positions index the surah's bucket. Selection state lives here and
 * reaches the view holders as a nullable Boolean, where null means the adapter is not in selection
 * mode. Each group's expanded state is saved in preferences and applied to the list once per group
 * position after every reload.
 */
package com.quadalix.iQuran.screens.bookmarks.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;

import app.prefs.PrefsUtil;
import com.quadalix.iQuran.R;
import com.quadalix.iQuran.bookmarks.BookmarkStore;
import com.quadalix.iQuran.data.model.Bookmark;
import com.quadalix.iQuran.icons.ArabicFontHelper;
import com.quadalix.iQuran.util.QuranUtils;
import com.quadalix.iQuran.util.VerseHelper;
import com.quadalix.iQuran.widgets.BookmarkActionListener;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BookmarkGroupAdapter extends BaseExpandableListAdapter {
    private final Context context;
    ArabicFontHelper textSource;
    private BookmarkActionListener listener;
    /**
     * Sorted keys of bookmarksBySurah; maps a group position to a surah number.
     */
    private List<Integer> surahNumbers = new ArrayList<>();

    private Map<Integer, List<Bookmark>> bookmarksBySurah = new HashMap<>();

    private boolean inSelectionMode;
    private List<Integer> selectedSurahs = new ArrayList<>();
    private List<Bookmark> selectedBookmarks = new ArrayList<>();
    /**
     * Group positions whose saved expanded state has already been pushed to the list since the
     * last reload.
     */
    private List<Integer> initializedGroups = new ArrayList<>();
    /**
     * Translation text per bookmark, filled in reload and read in getChildView; lookups rely on
     * Bookmark's equals and hashCode.
     */
    private Map<Bookmark, String> verseTexts = new HashMap<>();
    /**
     * Translation id from the "currTranslation" preference, default 3; passed to VerseHelper for
     * every cached text.
     */
    private int translation;

    public BookmarkGroupAdapter(Context context, ArabicFontHelper textSource, BookmarkActionListener listener) {
        this.context = context;
        this.textSource = textSource;
        this.listener = listener;
        // Populates the lists before the list view first asks for counts.
        reload();
    }

    /**
     * Entering selection mode drops any earlier selection; leaving it keeps the lists, so
     * getSelectedBookmarks and getSelectedSurahs still return them afterwards.
     */
    public void setSelectionMode(boolean selectionMode) {
        if (selectionMode) {
            selectedBookmarks.clear();
            selectedSurahs.clear();
        }
        inSelectionMode = selectionMode;
        notifyDataSetChanged();
    }

    /**
     * Returns the internal list itself, so changes by the caller change the adapter's selection.
     */
    public List<Integer> getSelectedSurahs() {
        return selectedSurahs;
    }

    public int getSelectedCount() {
        return this.selectedSurahs.size() + selectedBookmarks.size();
    }

    /**
     * Rebuilds everything from the store and leaves selection mode, but does not call
     * notifyDataSetChanged itself; with a null context nothing is cleared or reloaded.
     */
    public void reload() {
        if (context != null) {
            translation = context.getSharedPreferences(QuranUtils.getPreferencesName(), 0).getInt("currTranslation", 3);

            verseTexts.clear();

            initializedGroups.clear();
            inSelectionMode = false;

            selectedBookmarks.clear();
            selectedSurahs.clear();

            surahNumbers.clear();
            bookmarksBySurah.clear();

            Collection<Bookmark> allBookmarks = BookmarkStore.instance.getAllBookmarks(true);

            if (allBookmarks != null) {
                for (Bookmark b : allBookmarks) {
                    // A bucket is created on the first bookmark of each surah; order inside a
                    // bucket follows the iteration order of getAllBookmarks(true).
                    if (!bookmarksBySurah.containsKey(b.getSurah()))
                        bookmarksBySurah.put(b.getSurah(), new ArrayList<Bookmark>());

                    bookmarksBySurah.get(b.getSurah()).add(b);
                    verseTexts.put(b, VerseHelper.getVerseTranslation(b.getSurah(), b.getVerse(), translation, context));
                }
            }

            if (bookmarksBySurah != null) {
                for (Integer i : bookmarksBySurah.keySet()) {
                    surahNumbers.add(i);
                }
            }

            // Ascending order fixes group positions: keys {36, 2, 18} become [2, 18, 36], so group
            // 0 is surah 2.
            Collections.sort(surahNumbers);
        }
    }

    @Override
    public Bookmark getChild(int groupPosition, int childPosition) {
        int surah = surahNumbers.get(groupPosition);
        if (bookmarksBySurah.containsKey(surah)) {
            return bookmarksBySurah.get(surah).get(childPosition);
        }

        return null;
    }

    @Override
    public long getGroupId(int surahNumber) {
        return surahNumbers.get(surahNumber);
    }


    @Override
    public long getChildId(int surahNumber, int offset) {
        Bookmark bookmark = getChild(surahNumber, offset);
        return bookmark != null? bookmark.getPk() : 0;
    }


    @Override
    public boolean hasStableIds() {
        return true;
    }


    @Override
    public View getChildView(int surahNumber, final int offset, boolean isLastChild, View convertView,
                             ViewGroup parent) {




        if (convertView == null) {
            // The holder stores itself as the view's tag in its constructor, which is why the new
            // object is not kept here.
            convertView = LayoutInflater.from(context).inflate(R.layout.view_bookmarks_list_verse, null);
            new BookmarkVerseViewHolder(convertView, textSource, false, listener);
        }


        int surah = surahNumbers.get(surahNumber);

        List<Bookmark> bookmarks = bookmarksBySurah.get(surah);
        // Outside selection mode null is passed so the row shows its verse button instead of a
        // checkbox; the last flag is true for the final child of the group, which hides its bottom
        // border.
        Bookmark bookmark = bookmarks.get(offset);

        ((BookmarkVerseViewHolder) convertView.getTag()).bind(bookmark,
                inSelectionMode ? selectedBookmarks.contains(bookmark) : null,
                verseTexts.get(bookmark), bookmarks.size() == 1 || offset == bookmarks.size() - 1);


        return convertView;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        if (surahNumbers != null && bookmarksBySurah != null) {
            int surah = surahNumbers.get(groupPosition);
            if (bookmarksBySurah.containsKey(surah))
                return bookmarksBySurah.get(surah).size();
        }
        return 0;
    }


    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }


    @Override
    public String getGroup(int groupPosition) {
        int surah = surahNumbers.get(groupPosition);

        return QuranUtils.getSurahName(surah);
    }

    @Override
    public int getGroupCount() {
        if (surahNumbers != null) {
            return surahNumbers.size();
        } else {
            return 0;
        }
    }

    public List<Bookmark> getSelectedBookmarks() {
        return selectedBookmarks;
    }

    public void toggleBookmark(Bookmark i) {
        if (selectedBookmarks.contains(i))
            selectedBookmarks.remove(i);
        else
            selectedBookmarks.add(i);

        notifyDataSetChanged();
    }

    /**
     * surah is an Integer, so remove(Object) removes that value rather than an index. Deselecting
     * drops all of the surah's bookmarks from the selection; selecting removes them first and then
     * adds them all, so a bookmark selected beforehand ends up in the list exactly once.
     */
    public void toggleSurah(Integer surah) {
        if (selectedSurahs.contains(surah)) {
            selectedSurahs.remove(surah);
            selectedBookmarks.removeAll(bookmarksBySurah.get(surah));
        } else {
            selectedSurahs.add(surah);
            selectedBookmarks.removeAll(bookmarksBySurah.get(surah));
            selectedBookmarks.addAll(bookmarksBySurah.get(surah));
        }

        notifyDataSetChanged();

    }

    public Integer getSurahNumber(int position) {
        return surahNumbers.get(position);
    }

    @Override
    public View getGroupView(final int groupPosition, boolean isExpanded, View convertView,
                             ViewGroup parent) {

        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(
                    R.layout.view_bookmarks_list_surah, null);
            new SurahGroupViewHolder(convertView);
        }

        SurahGroupViewHolder holder = (SurahGroupViewHolder) convertView.getTag();
        holder.bind(surahNumbers.get(groupPosition), inSelectionMode ? selectedSurahs.contains(surahNumbers.get(groupPosition))
                : null, isExpanded);

        // Runs once per position after each reload: the saved state (default expanded) is applied
        // to the list and arrow, and later calls skip this so the list's own expand and collapse
        // is not overridden. The parent is assumed to be an ExpandableListView.
        if (!initializedGroups.contains(groupPosition)) {
            ExpandableListView mExpandableListView = (ExpandableListView) parent;

            if (isGroupExpanded(groupPosition)) {
                mExpandableListView.expandGroup(groupPosition);
                holder.setExpanded(true);
            } else {
                mExpandableListView.collapseGroup(groupPosition);
                holder.setExpanded(false);
            }

            initializedGroups.add(groupPosition);
        }

        return (convertView);
    }

    // The expanded state is stored per group name
    private boolean isGroupExpanded(int groupPosition) {
        // Key is the class simple name plus the surah name; groups never saved count as expanded.
        return PrefsUtil.getPrefs(context).getBoolean(BookmarkGroupAdapter.class.getSimpleName() + getGroup(groupPosition), true);
    }

    public void setGroupExpanded(int groupPosition, boolean expanded) {
        // commit writes the preference synchronously before returning.
        PrefsUtil.getPrefs(context).edit().putBoolean(BookmarkGroupAdapter.class.getSimpleName() + getGroup(groupPosition), expanded).commit();
    }

}
