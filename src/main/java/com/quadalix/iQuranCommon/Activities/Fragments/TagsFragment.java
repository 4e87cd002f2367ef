/*
 * Lists bookmarks grouped by tag and lets the user open a verse, edit a bookmark's note or tags,
 * or select bookmarks and tags to delete. loadAdapter either starts SetupTagsViewAsyncTask to
 * build the TagsListAdapter the first time, or reloads the existing adapter in place; it runs on
 * resume and after each change. A long press starts an ActionMode in which clicks toggle selection
 * instead of opening verses, and deleting removes the selection through QuranController. After
 * edits the IBookmarkRefreshListener is told that bookmarks changed. Verses open through the
 * target fragment when shown as a dialog, or by starting an activity.
 */
package com.quadalix.iQuranCommon.Activities.Fragments;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ExpandableListView;

import com.actionbarsherlock.view.ActionMode;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.quadalix.iQuranCommon.Activities.IndexActivity;
import com.quadalix.iQuranCommon.Activities.NotesEditorActivity;
import com.quadalix.iQuranCommon.Activities.SurahViewActivity;
import com.quadalix.iQuranCommon.ArabicEngine.ArabicFont;
import com.quadalix.iQuranCommon.IO.Log;
import com.quadalix.iQuranCommon.QuranContext;
import com.quadalix.iQuranCommon.R;
import com.quadalix.iQuranCommon.Views.IBookmarkAndTagFragment;
import com.quadalix.iQuranCommon.Views.IBookmarkRefreshListener;
import com.quadalix.iQuranCommon.Views.IBookmarkRowListener;
import com.quadalix.iQuranCommon.data.QuranController;
import com.quadalix.iQuranCommon.data.adapters.bookmarks.BookmarksListVerseViewHolder;
import com.quadalix.iQuranCommon.data.adapters.bookmarks.TagsListAdapter;
import com.quadalix.iQuranCommon.data.model.Bookmark;
import com.quadalix.iQuranCommon.data.model.Tag;
import com.quadalix.iQuranCommon.dialogs.bookmark.TagsDialog;
import com.quadalix.iQuranCommon.dialogs.bookmark.TagsDialog.TagsDialogEventsListener;

import java.util.List;

public class TagsFragment extends BaseQuranDialogFragment implements AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener, ExpandableListView.OnChildClickListener, ExpandableListView.OnGroupClickListener, IBookmarkAndTagFragment, IBookmarkRowListener {

    View rootView;
    ExpandableListView listView;
    TagsListAdapter adapter = null;
    private SetupTagsViewAsyncTask setupTask;
    public ArabicFont arabicFont;
    /**
     * Set while selection mode is active and cleared in onDestroyActionMode; the click handlers
     * test it to choose between selecting and opening.
     */
    ActionMode actionMode;
    /**
     * Told after note, tag or deletion changes; supplied through setRefreshListener.
     */
    IBookmarkRefreshListener refreshListener;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = inflater.inflate(
                R.layout.fragment_tags, container, false);
        setHomeUpEnabled(false);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        listView = (ExpandableListView) rootView.findViewById(R.id.list);
        listView.setCacheColorHint(0);
        listView.setDividerHeight(0);

        listView.setOnChildClickListener(this);
        listView.setOnGroupClickListener(this);


        // Long presses on list items reach onItemLongClick, which toggles edit mode.
        listView.setOnItemLongClickListener(this);
    }

    @Override
    public void onResume() {
        if (arabicFont != null)
            arabicFont.refresh();

        // The first resume builds the adapter in the background; later resumes reload the existing
        // one.
        loadAdapter();

        super.onResume();
    }

    @Override
    public void onPause() {
        saveExpandedState();
        super.onPause();
    }

    private void saveExpandedState() {
        if (adapter != null) {
            for (int i = 0; i < adapter.getGroupCount(); i++) {
                adapter.setGroupExpanded(i, listView.isGroupExpanded(i));
            }
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 50 is the one onEditNote uses to start NotesEditorActivity, so this branch
        // handles the edited note.
        switch (requestCode) {
            case 50:
                if (resultCode == Activity.RESULT_OK) {

                    // Update the note in the bookmark object :)
                    Bundle extras = data.getExtras();
                    int surah = extras.getInt("noteseditor.surah");
                    int verse = extras.getInt("noteseditor.verse");
                    String note = extras.getString("noteseditor.note");

                    Bookmark bookmark = QuranController.getInstance(QuranContext.getContext()).findBookmark(surah, verse, false);

                    // If no bookmark exists for the returned surah and verse, nothing changes.
                    // Otherwise the note is saved, the list reloaded and the listener told.
                    if (bookmark != null) {
                        bookmark.setNote(note);
                        QuranController.getInstance(QuranContext.getContext()).saveBookmark(bookmark);

                        loadAdapter();
                        refreshListener.onBookmarksChanged();
                    }
                }
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView parent, View convertView, int position, long id) {

    }

    @Override
    public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
        // In selection mode a child tap toggles that bookmark and refreshes the count; otherwise
        // it opens the verse. Returning true consumes the click.
        Bookmark b = adapter.getChildBookmark(groupPosition, childPosition);

        if (actionMode != null) {
            adapter.toggleBookmarkSelection(b);
            updateActionModeTitle();
        } else
            openSurahVerse(b.getSurah(), b.getVerse());

        return true;

    }

    @Override
    public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
        // In selection mode a group tap toggles the tag and returns true, which stops the list
        // from expanding or collapsing the group. Outside selection mode, false leaves the default
        // expand and collapse behaviour.
        if (actionMode != null) {
            Tag t = adapter.getTag(groupPosition);
            adapter.toggleTagSelection(t);
            updateActionModeTitle();
            return true;
        }

        return false;
    }

    @Override
    public boolean onItemLongClick(AdapterView parent, View v, int position, long id) {
        // Works as a toggle: it starts edit mode when none is active and an adapter exists, and
        // otherwise finishes the mode. With no adapter and no mode, finishActionMode does nothing.
        if (actionMode == null && adapter != null)
            startEditMode();
        else
            finishActionMode();

        return true;
    }

    @Override
    public void finishActionMode() {
        if (actionMode != null)
            actionMode.finish();
    }

    /**
     * Puts the adapter into selection mode, then starts the action mode; a call while a mode is
     * already active does nothing.
     */
    private void startEditMode() {
        if (actionMode == null) {
            adapter.setSelectionMode(true);
            actionMode = getSherlockActivity().startActionMode(new ActionMode.Callback() {
                @Override
                public boolean onCreateActionMode(ActionMode mode, Menu menu) {
                    Log.debug("BOOKMARK", "Edit Mode Created");
                    mode.getMenuInflater().inflate(R.menu.iquran_menu_bkmanager_context, menu);
                    // Redraws the rows now that the adapter is in selection mode.
                    listView.invalidateViews();
                    return true;
                }

                @Override
                public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
                    mode.setTitle(R.string.manage_bookmarks);
                    // Fills in the selection-count subtitle and the delete item's visibility as
                    // soon as the mode is prepared, not only after the first toggle.
                    updateActionModeTitle();
                    return true;
                }

                @Override
                public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
                    // Only the delete item is handled here; any other item returns false.
                    if (item.getItemId() == R.id.iq_mnu_delete) {
                        deleteSelected();
                        return true;
                    }

                    return false;
                }

                @Override
                public void onDestroyActionMode(ActionMode mode) {
                    Log.debug("BOOKMARK", "Edit Mode Destroyed");
                    // Clearing the field sends later clicks back to opening verses, and
                    // loadAdapter refreshes the rows once the mode ends.
                    actionMode = null;
                    loadAdapter();
                }
            });

        }
    }

    final void updateActionModeTitle() {
        if (actionMode != null) {
            // The subtitle shows the adapter's selection count, and delete is visible only when
            // that count is above zero: with nothing selected it is hidden, and one selection
            // shows it.
            actionMode.setSubtitle(getString(R.string.tags_selected, adapter.getSelectionCount()));
            actionMode.getMenu().findItem(R.id.iq_mnu_delete).setVisible(adapter.getSelectionCount() > 0);
        }
    }

    /**
     * Deletes the selected bookmarks first, then the selected tags, each in its own try so a
     * failure in one still lets the other run. It then reloads the list, ends the action mode, and
     * notifies the listener if one is set.
     */
    final void deleteSelected() {
        if (actionMode != null) {
            try {
                QuranController.getInstance(QuranContext.getContext()).deleteBookmarks(adapter.getSelectedBookmarks().toArray(new Bookmark[adapter.getSelectedBookmarks().size()]));
            } catch (Exception ignored) {
                ignored.printStackTrace();
            }
            try {
                QuranController.getInstance(QuranContext.getContext()).deleteTags(getSherlockActivity(), adapter.getSelectedTags().toArray(new Tag[adapter.getSelectedTags().size()]));
            } catch (Exception ignored) {
                ignored.printStackTrace();
            }
            loadAdapter();
            // Finishing the mode leads to onDestroyActionMode, which clears actionMode and calls
            // loadAdapter again.
            actionMode.finish();
            if (refreshListener != null)
                refreshListener.onBookmarksChanged();
        }
    }


    @Override
    public void onRowClicked(BookmarksListVerseViewHolder holder) {
        // Makes the same select-or-open choice as onChildClick, for clicks delivered by the row
        // view itself.
        Bookmark b = holder.getBookmark();

        if (actionMode != null) {
            adapter.toggleBookmarkSelection(b);
            updateActionModeTitle();
        } else
            openSurahVerse(b.getSurah(), b.getVerse());
    }

    @Override
    public void onRowLongClicked(BookmarksListVerseViewHolder holder) {

        // Enters edit mode if it is not active, then selects the pressed row's bookmark, so one
        // long press both starts selection and selects that row. If actionMode is still null,
        // nothing is toggled.
        startEditMode();
        Bookmark b = holder.getBookmark();

        if (actionMode != null) {
            adapter.toggleBookmarkSelection(b);
            updateActionModeTitle();
        }
    }

    @Override
    public void onOpenVerse(BookmarksListVerseViewHolder holder) {
        Bookmark b = holder.getBookmark();
        openSurahVerse(b.getSurah(), b.getVerse());
    }

    @Override
    public void onEditNote(BookmarksListVerseViewHolder holder) {
        Bookmark b = holder.getBookmark();

        // Fetch the stored bookmark for this verse from the controller.
        final Bookmark bookmark = QuranController.getInstance(QuranContext.getContext()).findBookmark(b.getSurah(), b.getVerse(), true);

        // The note editor receives surah, verse and the existing note when there is one; request
        // code 50 routes its result back to onActivityResult.
        Intent intent = new Intent(getSherlockActivity(), NotesEditorActivity.class);
        intent.putExtra("surah", bookmark.getSurah());
        intent.putExtra("verse", bookmark.getVerse());
        try {
            if (bookmark.getNote() != null)
                intent.putExtra("note", bookmark.getNote());
        } catch (Exception ignored) {
        }
        // With CLEAR_TOP, if NotesEditorActivity is already in the task, the activities above it
        // are cleared instead of stacking a new copy.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivityForResult(intent, 50);
    }

    @Override
    public void onEditTags(BookmarksListVerseViewHolder holder) {
        final Bookmark bookmark = holder.getBookmark();

        TagsDialog.show(getSherlockActivity(), bookmark, new TagsDialogEventsListener() {
            @Override
            public void onTagsEdited(Bookmark taggedBookmark, List<Tag> tags) {

                // Looks the stored bookmark up again by the captured bookmark's surah and verse,
                // and replaces its tags with the dialog's list; the taggedBookmark argument is not
                // used. The bookmark is then saved, the list reloaded and the listener told.
                Bookmark bm = QuranController.getInstance(QuranContext.getContext()).findBookmark(bookmark.getSurah(), bookmark.getVerse(), true);
                bm.setTags(tags);

                QuranController.getInstance(QuranContext.getContext()).saveBookmark(bm);

                loadAdapter();
                refreshListener.onBookmarksChanged();
            }
        });
    }

    /**
     * Redraws the visible rows without reloading data; it does nothing before the view exists.
     */
    public void refreshList() {
        if (listView != null)
            listView.invalidateViews();
    }

    public void setRefreshListener(IBookmarkRefreshListener listener) {
        this.refreshListener = listener;

    }

    public void reload() {
        loadAdapter();

    }

    /**
     * Dialog mode hands surah and verse to the target fragment's onActivityResult and closes the
     * dialog. Otherwise tablet layouts start IndexActivity and others start SurahViewActivity,
     * with forcefocus set and REORDER_TO_FRONT so that a running instance is brought forward.
     */
    private void openSurahVerse(int surah, int verse) {
        if (getShowsDialog()) {
            Intent intent = new Intent(getTargetFragment().getActivity(), getTargetFragment().getClass());
            intent.putExtra("surah", surah);
            intent.putExtra("verse", verse);
            intent.putExtra("forcefocus", true);
            getTargetFragment().onActivityResult(getTargetRequestCode(), Activity.RESULT_OK, intent);
            dismiss();
        } else {
            Intent resultIntent;
            if (getResources().getBoolean(R.bool.isTabletLayout))
                resultIntent = new Intent(getSherlockActivity(), IndexActivity.class);
            else
                resultIntent = new Intent(getSherlockActivity(), SurahViewActivity.class);
            resultIntent.putExtra("surah", surah);
            resultIntent.putExtra("verse", verse);
            resultIntent.putExtra("forcefocus", true);
            resultIntent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            startActivity(resultIntent);
        }
    }

    /**
     * While there is no adapter, this cancels any unfinished setup task and starts a new one that
     * builds the adapter in the background. Once an adapter exists, it is reloaded in place and
     * the list is notified, so later calls do not start a task.
     */
    final void loadAdapter() {
        if (adapter == null) {
            try {
                if (setupTask != null && !setupTask.isCancelled() && setupTask.getStatus() != AsyncTask.Status.FINISHED) {
                    setupTask.cancel(true);
                }
            } catch (Exception ignored) {
            }
            setupTask = new SetupTagsViewAsyncTask(this, QuranContext.getContext());
            setupTask.execute(QuranContext.getContext());
        } else {
            adapter.reload();
            adapter.notifyDataSetChanged();
        }
    }
}
