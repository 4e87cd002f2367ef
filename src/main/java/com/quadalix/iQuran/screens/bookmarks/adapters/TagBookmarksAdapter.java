/*
 * Groups bookmarks by tag for an ExpandableListView. reload fetches every tag, asks the store for
 * each tag's bookmarks one tag at a time, caches translated text for every bookmark, and keeps the
 * tags in store order without sorting. A bookmark carrying several tags appears under each of
 * them. Group ids are tag primary keys and child ids are bookmark primary keys. Selected tags and
 * selected bookmarks are tracked independently: toggling a tag never selects its bookmarks.
 * Expanded state is saved per tag name and applied once per group position after each reload.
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
import com.quadalix.iQuran.data.model.Tag;
import com.quadalix.iQuran.icons.ArabicFontHelper;
import com.quadalix.iQuran.util.QuranUtils;
import com.quadalix.iQuran.util.VerseHelper;
import com.quadalix.iQuran.widgets.BookmarkActionListener;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TagBookmarksAdapter extends BaseExpandableListAdapter {
    private final Context context;
    ArabicFontHelper textSource;

    BookmarkActionListener listener = null;

    /**
     * Maps a group position to a tag; filled only after all buckets are built.
     */
    private List<Tag> tags = new ArrayList<>();

    /**
     * Keyed by Tag, so lookups rely on Tag's equals and hashCode.
     */
    private Map<Tag, List<Bookmark>> bookmarksByTag = new HashMap<>();

    private boolean inSelectionMode;
    private List<Tag> selectedTags = new ArrayList<>();
    private List<Bookmark> selectedBookmarks = new ArrayList<>();
    /**
     * Group positions whose saved expanded state has already been pushed to the list since the
     * last reload.
     */
    private List<Integer> initializedGroups = new ArrayList<>();
    private Map<Bookmark, String> verseTexts = new HashMap<>();
    private int translation;

    public TagBookmarksAdapter(Context context, ArabicFontHelper textSource, BookmarkActionListener listener) {
        this.context = context;
        this.textSource = textSource;
        this.listener = listener;
        reload();
    }

    // The expanded state is stored per tag name
    private boolean isGroupExpanded(int groupPosition) {
        // Key is the class simple name plus the tag name, so two tags with the same name share one
        // saved state; unsaved groups count as expanded.
        return PrefsUtil.getPrefs(context).getBoolean(TagBookmarksAdapter.class.getSimpleName() + getGroup(groupPosition), true);
    }

    public void setGroupExpanded(int groupPosition, boolean expanded) {
        // commit writes the preference synchronously before returning.
        PrefsUtil.getPrefs(context).edit().putBoolean(TagBookmarksAdapter.class.getSimpleName() + getGroup(groupPosition), expanded).commit();
    }


    public int getSelectedCount() {
        return this.selectedTags.size() + selectedBookmarks.size();
    }

    /**
     * Rebuilds from the store and leaves selection mode without calling notifyDataSetChanged; with
     * a null context nothing changes.
     */
    public void reload() {
        if (context != null) {
            translation = context.getSharedPreferences(QuranUtils.getPreferencesName(), 0).getInt("currTranslation", 3);

            verseTexts.clear();
            initializedGroups.clear();

            Collection<Tag> allTags = BookmarkStore.instance.getAllTags();
            bookmarksByTag.clear();

            tags.clear();

            selectedBookmarks.clear();
            selectedTags.clear();

            inSelectionMode = false;

            if (allTags != null) {
                for (Tag t : allTags) {
                    if (!bookmarksByTag.containsKey(t))
                        bookmarksByTag.put(t, new ArrayList<Bookmark>());

                    // Each tag is queried alone with a one-element array, so each bucket holds
                    // that tag's bookmarks only.
                    bookmarksByTag.get(t).addAll(BookmarkStore.instance.getBookmarksByTags(new Tag[]{t}));
                }
            }

            // Text is cached for every bookmark, including untagged ones that never appear in this
            // list.
            Collection<Bookmark> allBookmarks = BookmarkStore.instance.getAllBookmarks(true);

            if (allBookmarks != null) {
                for (Bookmark b : allBookmarks) {
                    verseTexts.put(b, VerseHelper.getVerseTranslation(b.getSurah(), b.getVerse(), translation, context));
                }
            }

            // A null tag collection leaves the adapter with zero groups.
            if (allTags != null)
                tags.addAll(allTags);
        }
    }

    @Override
    public Bookmark getChild(int groupPosition, int childPosition) {
        Tag tag = tags.get(groupPosition);
        if (bookmarksByTag.containsKey(tag))
            return bookmarksByTag.get(tag).get(childPosition);

        return null;
    }

    @Override
    public long getGroupId(int groupPosition) {
        // The tag's primary key serves as the group id, which does not change across reloads,
        // matching hasStableIds.
        return tags.get(groupPosition).getPk();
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
    public View getChildView(int groupPos, final int childPos, boolean lastChild, View convertView,
                             ViewGroup parent) {


        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.view_bookmarks_list_verse, null);
            // Rows here show the surah header, since the group is a tag and verses from different
            // surahs mix.
            new BookmarkVerseViewHolder(convertView, textSource, true, listener);
        }

        Tag t = tags.get(groupPos);
        List<Bookmark> bookmarks = bookmarksByTag.get(t);
        // Outside selection mode null is passed so the row shows its verse button; the last flag
        // hides the border under the final child.
        Bookmark bookmark = bookmarks.get(childPos);

        ((BookmarkVerseViewHolder) convertView.getTag()).bind(bookmark,
                inSelectionMode ? selectedBookmarks.contains(bookmark) : null,
                verseTexts.get(bookmark), bookmarks.size() == 1 || childPos == bookmarks.size() - 1);


        return convertView;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        if (tags != null && bookmarksByTag != null) {
            Tag t = tags.get(groupPosition);
            if (bookmarksByTag.containsKey(t))
                return bookmarksByTag.get(t).size();
        }
        return 0;
    }


    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }


    @Override
    public String getGroup(int groupPosition) {
        // The tag name is shown nowhere here but is the key suffix for the saved expanded state.
        Tag t = tags.get(groupPosition);

        return t.getName();
    }

    @Override
    public int getGroupCount() {
        if (tags != null) {
            return tags.size();
        } else {
            return 0;
        }
    }

    public void setSelectionMode(boolean selectionMode) {
        if (selectionMode) {
            selectedBookmarks.clear();
            selectedTags.clear();
        }
        inSelectionMode = selectionMode;
        notifyDataSetChanged();
    }

    public List<Tag> getSelectedTags() {
        return selectedTags;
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
     * Only the tag list changes; the tag's bookmarks keep their own selection state.
     */
    public void toggleTag(Tag t) {
        if (selectedTags.contains(t))
            selectedTags.remove(t);
        else
            selectedTags.add(t);

        notifyDataSetChanged();
    }

    public Tag getTagAt(int position) {
        return tags.get(position);
    }

    @Override
    public View getGroupView(final int groupPosition, boolean isExpanded, View convertView,
                             ViewGroup parent) {

        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(
                    R.layout.view_bookmarks_list_tag, null);
            new TagGroupViewHolder(convertView);
        }

        TagGroupViewHolder holder = (TagGroupViewHolder) convertView.getTag();

        Tag t = tags.get(groupPosition);
        // The child count is passed to the holder so an empty tag shows no expand arrow.
        int childCount = 0;

        if (bookmarksByTag.containsKey(t))
            childCount = bookmarksByTag.get(t).size();

        holder.bind(t, inSelectionMode ? selectedTags.contains(tags.get(groupPosition)) : null, isExpanded, childCount);

        // Runs once per position after each reload, applying the saved state; later calls leave
        // the list's own expand and collapse alone. The parent is assumed to be an
        // ExpandableListView.
        if (!initializedGroups.contains(groupPosition)) {
            ExpandableListView mExpandableListView = (ExpandableListView) parent;

            if (isGroupExpanded(groupPosition)) {
                mExpandableListView.expandGroup(groupPosition);
                holder.setExpanded(true, childCount);
            } else {
                mExpandableListView.collapseGroup(groupPosition);
                holder.setExpanded(false, childCount);
            }

            initializedGroups.add(groupPosition);
        }
        return (convertView);
    }
}
