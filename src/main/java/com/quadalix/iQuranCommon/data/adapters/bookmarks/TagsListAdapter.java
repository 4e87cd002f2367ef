/*
 * Feeds an ExpandableListView with one group per tag and, under each group, the bookmarks carrying
 * that tag. reload pulls tags, per-tag bookmarks and verse texts from QuranController and resets
 * selection; the constructor runs it once. getGroupView and getChildView bind recycled rows
 * through their view holders and mark selected items when selection mode is on. Each group's
 * expanded state is stored in preferences under a key built from the tag name and applied the
 * first time the group is drawn. The toggle methods and setSelectionMode change the selection
 * lists and call notifyDataSetChanged to redraw.
 */
package com.quadalix.iQuranCommon.data.adapters.bookmarks;

import android.content.Context;
import android.content.SharedPreferences;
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
import com.quadalix.iQuranCommon.data.model.Tag;

import eu.branebex.labs.android.robotools.settings.RTPrefs;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class TagsListAdapter extends BaseExpandableListAdapter
{
    ArabicFont arabicFont;
    private int translationId;
    private final Context context;
    private List tags = new ArrayList();
    /**
     * Maps each Tag to the bookmarks returned for that tag; a group whose tag is missing here
     * reports zero children.
     */
    private Map bookmarksByTag = new HashMap();
    private List selectedTags = new ArrayList();
    private List selectedBookmarks = new ArrayList();
    /**
     * Group positions whose saved expanded state has already been applied. reload clears it so the
     * states are applied again.
     */
    private List initializedGroups = new ArrayList();
    /**
     * Holds the translation or verse text per bookmark, filled for all bookmarks by reload and
     * looked up by bookmark in getChildView.
     */
    private Map verseTexts = new HashMap();
    IBookmarkRowListener listener = null;
    private boolean inSelectionMode;

    public TagsListAdapter(Context ctx, ArabicFont arabicFont, IBookmarkRowListener listener) {
        context = ctx;
        this.arabicFont = arabicFont;
        this.listener = listener;
        // Data is loaded eagerly, so the adapter is ready before the list first asks for counts.
        reload();
    }

    public void reload() {
        // With a null context nothing is cleared or loaded, and the previous contents stay.
        if (context != null) {
            SharedPreferences sh = context.getSharedPreferences(ChapterHelper.getPreferencesName(), 0);
            translationId = sh.getInt("currTranslation", 3);

            // Everything is cleared first, including the selections, so a reload also leaves
            // selection mode. This method itself makes no notifyDataSetChanged call.
            verseTexts.clear();
            initializedGroups.clear();
            Collection allTags = QuranController.getInstance(context).getAllTags();
            bookmarksByTag.clear();
            tags.clear();
            selectedBookmarks.clear();
            selectedTags.clear();
            inSelectionMode = false;

            if (allTags != null) {
                Iterator<Tag> tit = allTags.iterator();

                while (tit.hasNext()) {
                    Tag tag = tit.next();

                    // If the same tag appears twice in the collection, its bookmarks are appended
                    // to the one list and so appear twice.
                    if (!bookmarksByTag.containsKey(tag)) {
                        bookmarksByTag.put(tag, new ArrayList());
                    }

                    ((List) bookmarksByTag.get(tag)).addAll(QuranController.getInstance(context).getBookmarksWithTags(new Tag[] {tag}));
                }
            }

            // Verse texts are computed once per bookmark here, using the translation id read
            // above, rather than on each getChildView call. A child whose bookmark equals none of
            // these keys gets a null text.
            Collection allBookmarks = QuranController.getInstance(context).getAllBookmarks(true);

            if (allBookmarks != null) {
                Iterator<Bookmark> bit = allBookmarks.iterator();

                while (bit.hasNext()) {
                    Bookmark bookmark = bit.next();
                    verseTexts.put(bookmark, SurahVerseHelper.getVerseText(bookmark.getSurah(), bookmark.getVerse(), translationId, context));
                }
            }

            // tags is filled last; group positions are indices into this list, in the order the
            // controller returned the tags.
            if (allTags != null) {
                tags.addAll(allTags);
            }
        }
    }

    @Override
    public Object getChild(int groupPosition, int childPosition)
    {
        return getChildBookmark(groupPosition, childPosition);
    }

    @Override
    public long getChildId(int groupPosition, int childPosition)
    {
        Bookmark b = getChildBookmark(groupPosition, childPosition);
        // Child ids are bookmark primary keys, which hasStableIds declares fixed; a missing
        // bookmark maps to 0.
        return b != null ? b.getPk() : 0;
    }

    @Override
    public int getChildrenCount(int groupPosition)
    {
        if ((tags != null) && (bookmarksByTag != null))
        {
            // An out-of-range position throws here, as in the other position-based getters.
            Tag currTag = (Tag) tags.get(groupPosition);

            if (bookmarksByTag.containsKey(currTag))
            {
                return ((List)bookmarksByTag.get(currTag)).size();
            }
            else
                return 0;
        }
        else
            return 0;
    }

    @Override
    public Object getGroup(int groupPosition)
    {
        return getTagName(groupPosition);
    }

    @Override
    public int getGroupCount()
    {
        return tags != null ? tags.size() : 0;
    }

    public String getTagName(int groupPosition)
    {
        return ((Tag) tags.get(groupPosition)).getName();
    }

    public Bookmark getChildBookmark(int groupPosition, int childPosition)
    {
        Tag currTag = (Tag) tags.get(groupPosition);

        if (bookmarksByTag.containsKey(currTag))
        {
            return (Bookmark) ((List)bookmarksByTag.get(currTag)).get(childPosition);
        }
        else
            return null;
    }

    @Override
    public long getGroupId(int groupPosition)
    {
        return ((Tag) tags.get(groupPosition)).getPk();
    }

    @Override
    public View getGroupView(final int groupPosition, boolean isExpanded, View convertView, final ViewGroup parent)
    {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.view_bookmarks_list_tag, null);
            new BookmarksListTagViewHolder(convertView);
        }

        // The tag holder is read back from the view's tag for both new and recycled views.
        BookmarksListTagViewHolder holder = (BookmarksListTagViewHolder)convertView.getTag();

        Tag tag = (Tag)tags.get(groupPosition);
        int count = 0;

        if (bookmarksByTag.containsKey(tag))
            count = ((List) bookmarksByTag.get(tag)).size();

        Boolean checked = null;

        if (inSelectionMode) {
            // Outside selection mode, checked is passed on as null.
            checked = selectedTags.contains(tags.get(groupPosition));
        }

        holder.bind(tag, checked, isExpanded, count);

        // Apply the saved expanded state only the first time a group is shown
        if (!initializedGroups.contains(groupPosition))
        {
            // The parent must be an ExpandableListView, or this cast fails.
            ExpandableListView lv = (ExpandableListView) parent;

            // The stored state defaults to expanded, so a tag that was never toggled opens on
            // first display.
            if (isGroupExpanded(groupPosition)) {
                lv.expandGroup(groupPosition);
                holder.setExpanded(true, count);
            }
            else {
                lv.collapseGroup(groupPosition);
                holder.setExpanded(false, count);
            }

            // Positions are stored as boxed Integers. Later redraws at the same position skip this
            // block, so the list's own expand state wins.
            initializedGroups.add(groupPosition);
        }

        return convertView;
    }

    private boolean isGroupExpanded(int groupPosition) {
        // The key is the class simple name followed by the tag name; for example,
        // "TagsListAdapter" plus "Work" gives "TagsListAdapterWork". Tags with equal names share
        // one stored state.
        return RTPrefs.getPreferences(context).getBoolean(TagsListAdapter.class.getSimpleName() + getTagName(groupPosition), true);
    }

    public void setGroupExpanded(int groupProsition, boolean isExpanded) {
        SharedPreferences preferences = RTPrefs.getPreferences(context);
        // commit writes synchronously on the calling thread; its result is not checked.
        preferences.edit().putBoolean(TagsListAdapter.class.getSimpleName() + getTagName(groupProsition), isExpanded).commit();
    }


    @Override
    public boolean hasStableIds()
    {
        return true;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition)
    {
        return true;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent)
    {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.view_bookmarks_list_verse, null);
            new BookmarksListVerseViewHolder(convertView, arabicFont, true, listener);
        }

        BookmarksListVerseViewHolder holder = (BookmarksListVerseViewHolder)convertView.getTag();

        List bookmarks = (List)bookmarksByTag.get(tags.get(groupPosition));
        Bookmark bookmark = (Bookmark)bookmarks.get(childPosition);
        Boolean checked = null;

        if (inSelectionMode) {
            checked = selectedBookmarks.contains(bookmark);
        }

        // isLast is true for the final child of the group, which hides its bottom border; the only
        // child of a one-bookmark group is also its last.
        holder.bind(bookmark, checked, (String)verseTexts.get(bookmark), bookmarks.size() == 1 || childPosition == bookmarks.size() - 1);
        return convertView;
    }

    public void setSelectionMode(boolean isInSelectionMode)
    {
        // Entering selection mode starts from empty lists. Leaving it keeps the lists, so
        // getSelectedTags and getSelectedBookmarks still return the last selection.
        if (isInSelectionMode) {
            selectedTags.clear();
            selectedBookmarks.clear();
        }
        this.inSelectionMode = isInSelectionMode;
        notifyDataSetChanged();
    }

    public List getSelectedTags()
    {
        // Returns the live list, so changes the caller makes alter which rows show as checked.
        return selectedTags;
    }

    public List getSelectedBookmarks()
    {
        return selectedBookmarks;
    }

    public void toggleBookmarkSelection(Bookmark selBookmark)
    {
        // The toggle uses equals-based contains and remove, and notifyDataSetChanged redraws the
        // rows so their check icons follow.
        if (selectedBookmarks.contains(selBookmark)) {
            selectedBookmarks.remove(selBookmark);
        }
        else {
            selectedBookmarks.add(selBookmark);
        }

        notifyDataSetChanged();
    }

    public void toggleTagSelection(Tag tag)
    {
        if (selectedTags.contains(tag)) {
            selectedTags.remove(tag);
        }
        else {
            selectedTags.add(tag);
        }

        notifyDataSetChanged();
    }

    public int getSelectionCount() {
        // Counts both kinds together; for example, 2 tags and 3 bookmarks give 5.
        return selectedTags.size() + selectedBookmarks.size();
    }

    public Tag getTag(int groupPosition) {
        return (Tag)tags.get(groupPosition);
    }
}
