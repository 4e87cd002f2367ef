/*
 * Shows saved bookmarks grouped by surah in an expandable list. Tapping a bookmark opens its
 * verse, and row actions let the user edit a bookmark's note and tags. The first load runs
 * SetupBookmarksViewAsyncTask, which fills adapter and font; later loads reload the existing
 * adapter in place. A long press starts a selection action mode, in which taps toggle single
 * bookmarks or whole surah groups and the delete item removes them. Note, tag and delete changes
 * are saved through QuranController and then reported to the optional refreshListener.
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
import com.quadalix.iQuranCommon.data.adapters.bookmarks.BookmarksListAdapter;
import com.quadalix.iQuranCommon.data.adapters.bookmarks.BookmarksListVerseViewHolder;
import com.quadalix.iQuranCommon.data.model.Bookmark;
import com.quadalix.iQuranCommon.dialogs.bookmark.TagsDialog;

import java.util.List;

public class BookmarksFragment extends BaseQuranDialogFragment
        implements AdapterView.OnItemLongClickListener,
        ExpandableListView.OnChildClickListener,
        ExpandableListView.OnGroupClickListener, IBookmarkAndTagFragment, IBookmarkRowListener {
    /**
     * These fields are package-private and are read and written by SetupBookmarksViewAsyncTask.
     */
    View rootView;
    ExpandableListView listView;
    /**
     * Null until the setup task's background step finishes; loadBookmarks treats null as the
     * signal to start that task.
     */
    BookmarksListAdapter adapter = null;
    /**
     * Non-null only while selection mode is active. The click handlers branch on it to choose
     * between toggling a selection and opening a verse.
     */
    ActionMode actionMode;
    IBookmarkRefreshListener refreshListener;
    private SetupBookmarksViewAsyncTask setupTask;
    public ArabicFont font;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        rootView = inflater.inflate(R.layout.fragment_bookmarks, container, false);
        setHomeUpEnabled(false);
        setActionBarTitle(R.string.bookmarks);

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
        listView.setOnItemLongClickListener(this);
    }

    @Override
    public void onResume() {
        // The font is null until the first setup task has run.
        if (font != null)
            font.refresh();

        Bundle extras = getSherlockActivity().getIntent().getExtras();

        // Removing the surah extra from the host activity's intent means later resumes with that
        // intent no longer find it.
        if ( (extras != null) && (extras.containsKey("surah") ) ) {
            extras.getInt("surah");
            getSherlockActivity().getIntent().removeExtra("surah");
        }

        loadBookmarks();
        super.onResume();
    }

    @Override
    public void onPause() {
        // Copies each group's expanded or collapsed state from the list into the adapter before
        // the fragment pauses.
        saveExpandedState();
        super.onPause();
    }

    /**
     * With no adapter yet, any unfinished setup task is cancelled and a new one is started;
     * exceptions from the cancel are swallowed. Otherwise the adapter reloads its data and
     * notifies the list.
     */
    final void loadBookmarks() {
        if (adapter == null) {
            try {
                if ((setupTask != null) && (! setupTask.isCancelled()) &&
                        (setupTask.getStatus() != AsyncTask.Status.FINISHED))
                    setupTask.cancel(true);
            } catch (Exception ignored) {
            }
            setupTask = new SetupBookmarksViewAsyncTask(this, QuranContext.getAppContext());
            setupTask.execute(QuranContext.getAppContext());
        } else {
            adapter.reload();
            adapter.notifyDataSetChanged();
        }
    }

    private void saveExpandedState() {
        if (adapter != null) {
            // Group indices in the list match the adapter's because the list is backed by this
            // adapter.
            for (int i = 0; i < adapter.getGroupCount(); i++) {
                adapter.setGroupExpanded(i, listView.isGroupExpanded(i));
            }
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode) {
            // 50 is the request code onRowEditNote uses to start NotesEditorActivity. If no
            // bookmark exists for the returned surah and verse, the note is dropped and nothing is
            // reloaded.
            case 50:

                if (resultCode == Activity.RESULT_OK) {
                    Bundle extras = data.getExtras();
                    int surah = extras.getInt("noteseditor.surah");
                    int verse = extras.getInt("noteseditor.verse");
                    String note = extras.getString("noteseditor.note");
                    Bookmark bookmark = QuranController.getInstance(QuranContext.getAppContext()).findBookmark(surah, verse, false);
                    if (bookmark != null) {
                        bookmark.setNote(note);
                        QuranController.getInstance(QuranContext.getAppContext()).saveBookmark(bookmark);
                        loadBookmarks();

                        if (refreshListener != null)
                            refreshListener.onBookmarksChanged();
                    }
                }

            break;
        }
    }

    @Override
    public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
        if (adapter != null) {
            Bookmark bookmark = adapter.getBookmark(groupPosition, childPosition);

            if (actionMode != null) {
                adapter.toggleBookmark(bookmark);
                updateActionModeTitle();
            } else {
                openVerse(bookmark.getSurah(), bookmark.getVerse());
            }
        }

        return true;
    }

    @Override
    public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
        if ( (actionMode != null) && (adapter != null) ) {
            int surah = adapter.getGroupNumber(groupPosition);
            adapter.toggleGroup(surah);
            updateActionModeTitle();
            return true;
        }

        return false;
    }

    @Override
    public boolean onItemLongClick(AdapterView adapterView, View view, int position, long id) {
        if ( (actionMode == null) && (adapter != null) ) {
            startSelectionMode();
        } else {
            setupActionBar();
        }

        return true;
    }

    @Override
    public void setupActionBar() {
        if (actionMode != null)
            actionMode.finish();
    }

    /**
     * Does nothing if a mode is already active or the adapter is not ready yet.
     */
    private void startSelectionMode() {
        if ( (actionMode == null) && (adapter != null) ) {
            adapter.setSelectionMode(true);

            actionMode = getSherlockActivity().startActionMode(new ActionMode.Callback() {
                @Override
                public boolean onCreateActionMode(ActionMode mode, Menu menu) {
                    Log.debug("BOOKMARK", "Edit Mode Created");
                    mode.getMenuInflater().inflate(R.menu.iquran_menu_bkmanager_context, menu);
                    // Redraws the rows so they show selection state.
                    listView.invalidateViews();
                    return true;
                }

                @Override
                public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
                    mode.setTitle(R.string.manage_bookmarks);
                    updateActionModeTitle();
                    return true;
                }

                @Override
                public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
                    if ( item.getItemId() == R.id.iq_mnu_delete ) {
                        deleteSelectedBookmarks();
                        return true;
                    }

                    return false;
                }

                @Override
                public void onDestroyActionMode(ActionMode mode) {
                    Log.debug("BOOKMARK", "Edit Mode Destroyed");
                    // Clearing actionMode sends row taps back to opening verses.
                    actionMode = null;
                    loadBookmarks();
                }
            });
        }
    }

    /**
     * Example: with 3 items selected, the subtitle is formatted with 3 and the delete item is
     * shown; with 0, delete is hidden. adapter is non-null here because startSelectionMode
     * requires it before creating actionMode.
     */
    final void updateActionModeTitle() {
        if (actionMode != null) {
            actionMode.setSubtitle(getString(R.string.bookmarks_selected, adapter.getSelectedCount()));
            actionMode.getMenu().findItem(R.id.iq_mnu_delete).setVisible(adapter.getSelectedCount() > 0);
        }
    }

    /**
     * Deletes the individually selected bookmarks, then every bookmark of each selected surah
     * group. It then reloads, ends the mode and notifies the listener.
     */
    final void deleteSelectedBookmarks() {
        if (actionMode != null) {
            QuranController.getInstance(QuranContext.getAppContext()).
                    deleteBookmarks((Bookmark[]) adapter.getSelectedBookmarks().toArray(new Bookmark[adapter.getSelectedBookmarks().size()]));

            QuranController.getInstance(QuranContext.getAppContext()).
                    deleteBookmarksBySurah((Integer[]) adapter.getSelectedGroups().toArray(new Integer[(adapter.getSelectedGroups().size())]));

            loadBookmarks();
            actionMode.finish();

            if (refreshListener != null)
                refreshListener.onBookmarksChanged();
        }
    }

    @Override
    public void onRowClick(BookmarksListVerseViewHolder holder) {
        Bookmark bookmark = holder.getBookmark();

        if (actionMode != null) {
            adapter.toggleBookmark(bookmark);
            updateActionModeTitle();
        } else {
            openVerse(bookmark.getSurah(), bookmark.getVerse());
        }
    }

    @Override
    public void onRowLongClick(BookmarksListVerseViewHolder holder) {
        startSelectionMode();

        Bookmark bookmark = holder.getBookmark();

        if (actionMode != null) {
            adapter.toggleBookmark(bookmark);
            updateActionModeTitle();
        }
    }

    @Override
    public void onRowViewVerse(BookmarksListVerseViewHolder holder) {
        Bookmark bookmark = holder.getBookmark();
        openVerse(bookmark.getSurah(), bookmark.getVerse());
    }

    @Override
    public void onRowEditNote(BookmarksListVerseViewHolder holder) {
        Bookmark bookmark = holder.getBookmark();
        Bookmark bkmark = QuranController.getInstance(QuranContext.getAppContext()).findBookmark(bookmark.getSurah(), bookmark.getVerse(), true);

        Intent intent = new Intent(getSherlockActivity(),
                NotesEditorActivity.class);

        intent.putExtra("surah", bkmark.getSurah());
        intent.putExtra("verse", bkmark.getVerse());

        try {
            if (bkmark.getNote() != null)
                intent.putExtra("note", bkmark.getNote());
        } catch (Exception ignored) {
        }

        // CLEAR_TOP brings back an existing NotesEditorActivity in the task and finishes the
        // activities above it.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivityForResult(intent, 50);
    }

    @Override
    public void onRowEditTags(BookmarksListVerseViewHolder holder) {
        final Bookmark bookmark = holder.getBookmark();
        TagsDialog.show(getSherlockActivity(), bookmark, new TagsDialog.TagsDialogEventsListener() {
            @Override
            public void onTagsEdited(Bookmark bookmarkRef, List tags) {
                Bookmark tagged = QuranController.getInstance(QuranContext.getAppContext()).findBookmark(bookmark.getSurah(), bookmark.getVerse(), true);
                tagged.setTags(tags);
                QuranController.getInstance(QuranContext.getAppContext()).saveBookmark(tagged);
                loadBookmarks();
                if (refreshListener != null)
                    refreshListener.onBookmarksChanged();
            }
        } );
    }

    /**
     * Does nothing until onViewCreated has set listView.
     */
    public void invalidateList() {
        if (listView != null)
            listView.invalidateViews();
    }

    public void setRefreshListener(IBookmarkRefreshListener refreshListener) {
        this.refreshListener = refreshListener;
    }

    public void reloadBookmarks() {
        loadBookmarks();
    }

    /**
     * In dialog mode, passes surah, verse and forcefocus to the target fragment by calling its
     * onActivityResult directly, then dismisses; this needs a target fragment. Otherwise it starts
     * IndexActivity on tablet layouts or SurahViewActivity elsewhere, with the same extras.
     */
    private void openVerse(int surah, int verse) {
        if (getShowsDialog()) {
            Intent intent = new Intent(getTargetFragment().getActivity(), getTargetFragment().getClass());
            intent.putExtra("surah", surah);
            intent.putExtra("verse", verse);

            intent.putExtra("forcefocus", true);

            getTargetFragment().onActivityResult(getTargetRequestCode(), Activity.RESULT_OK, intent);
            dismiss();
        } else {
            Intent intent;

            if (getResources().getBoolean(R.bool.isTabletLayout)) {
                intent = new Intent(getSherlockActivity(), IndexActivity.class);
            } else {
                intent = new Intent(getSherlockActivity(), SurahViewActivity.class);
            }

            intent.putExtra("surah", surah);
            intent.putExtra("verse", verse);
            intent.putExtra("forcefocus", true);

            startActivity(intent);
        }

    }

}
