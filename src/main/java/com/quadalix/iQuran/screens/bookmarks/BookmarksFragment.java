/*
 * Shows bookmarks grouped by surah in an expandable list and supports a selection mode for
 * deleting single bookmarks or whole surahs. BookmarksLoadTask builds the adapter once; later
 * reloads refresh it in place. A click opens a verse, or toggles its selection while the action
 * mode is open. Notes go through NotesEditorActivity with request code 50 and tags through
 * TagsDialog. Each saves to BookmarkStore, reloads, and calls the TouchStateListener if one is
 * set. When shown as a dialog, an opened bookmark goes to the target fragment.
 */
package com.quadalix.iQuran.screens.bookmarks;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.ActionMode;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ExpandableListView;
import android.widget.ProgressBar;

import com.quadalix.iQuran.R;
import com.quadalix.iQuran.bookmarks.BookmarkStore;
import com.quadalix.iQuran.data.model.Bookmark;
import com.quadalix.iQuran.data.model.Tag;
import com.quadalix.iQuran.icons.ArabicFontHelper;
import com.quadalix.iQuran.iQuran;
import com.quadalix.iQuran.logging.Logger;
import com.quadalix.iQuran.screens.bookmarks.adapters.BookmarkGroupAdapter;
import com.quadalix.iQuran.screens.bookmarks.adapters.BookmarkVerseViewHolder;
import com.quadalix.iQuran.screens.dialogs.TagsDialog;
import com.quadalix.iQuran.screens.index.IndexScreen;
import com.quadalix.iQuran.screens.search.adapter.SearchResultsAdapter;
import com.quadalix.iQuran.screens.surah.NotesEditorActivity;
import com.quadalix.iQuran.screens.surah.SurahViewActivity;
import com.quadalix.iQuran.widgets.BookmarkActionListener;
import com.quadalix.iQuran.widgets.SimpleCallback;
import com.quadalix.iQuran.widgets.TouchStateListener;

import java.util.List;

public class BookmarksFragment extends DialogFragment implements
        ExpandableListView.OnChildClickListener,
        AdapterView.OnItemLongClickListener,
        ExpandableListView.OnGroupClickListener,
        BookmarkActionListener, SimpleCallback
{
    private View rootView;
    private ExpandableListView listView;
    /**
     * Stays null until BookmarksLoadTask's background work assigns it. reloadBookmarks uses null
     * to choose between starting a load and refreshing in place, and several handlers skip work
     * while it is null.
     */
    private BookmarkGroupAdapter adapter = null;
    /**
     * Non-null exactly while selection mode is showing, because onDestroyActionMode resets it.
     * Handlers branch on it to toggle a selection instead of opening a bookmark.
     */
    private ActionMode actionMode;
    private BookmarksLoadTask loadTask;
    private TouchStateListener changeListener;

    public ArabicFontHelper bookmarkLoader;

    /**
     * Works only in selection mode. It deletes the selected bookmarks, then every bookmark of each
     * selected surah, passing arrays sized from the selection lists. Finishing the action mode
     * triggers onDestroyActionMode, which reloads a second time.
     */
    private void deleteSelectedBookmarks() {
        if (actionMode != null) {
            BookmarkStore.instance.deleteBookmarks(adapter.getSelectedBookmarks().toArray(new Bookmark[adapter.getSelectedBookmarks().size()]));
            BookmarkStore.instance.deleteBookmarksBySurah(adapter.getSelectedSurahs().toArray(new Integer[adapter.getSelectedSurahs().size()]));
            reloadBookmarks();
            actionMode.finish();

            if (changeListener != null)
                changeListener.onTouchStart();
        }
    }

    private void enterEditMode() {
        if (actionMode == null) {
            if (adapter != null) {
                // Selection mode is turned on in the adapter before the action mode starts, so the
                // invalidateViews call in onCreateActionMode redraws the rows in their selectable
                // state.
                adapter.setSelectionMode(true);
                actionMode = getActivity().startActionMode(new ActionMode.Callback()
                {
                    @Override
                    public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
                        if (item.getItemId() == R.id.iq_mnu_delete) {
                            deleteSelectedBookmarks();
                            return true;
                        }
                        return false;
                    }

                    @Override
                    public boolean onCreateActionMode(ActionMode mode, Menu menu) {
                        Logger.debug("BOOKMARK", "Edit Mode Created");
                        mode.getMenuInflater().inflate(R.menu.iquran_menu_bkmanager_context, menu);
                        listView.invalidateViews();
                        return true;
                    }

                    @Override
                    public void onDestroyActionMode(ActionMode mode) {
                        Logger.debug("BOOKMARK", "Edit Mode Destroyed");
                        // Clearing the field lets later clicks open bookmarks again and lets
                        // enterEditMode start a new action mode.
                        actionMode = null;
                        reloadBookmarks();
                    }

                    @Override
                    public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
                        mode.setTitle(R.string.manage_bookmarks);
                        // The title is fixed, while the subtitle and the delete item's visibility
                        // follow the current selection count.
                        updateActionModeTitle();
                        return true;
                    }
                });
            }
        }
    }


    private void reloadBookmarks() {
        // With no adapter yet, any load still running is cancelled before a fresh one starts, so
        // only the newest task delivers an adapter; an exception from cancelling is ignored. Once
        // an adapter exists, it is reloaded and redrawn without a new task.
        if (adapter == null) {
            try {
                if (loadTask != null) {
                    if (!loadTask.isCancelled() && loadTask.getStatus() != AsyncTask.Status.FINISHED)
                        loadTask.cancel(true);
                }
            } catch (Exception e) { }

            loadTask = new BookmarksLoadTask(iQuran.getInstance());
            loadTask.execute(iQuran.getInstance());
        } else {
            adapter.reload();
            adapter.notifyDataSetChanged();
        }
    }

    // Copies the list's current expanded/collapsed state into the adapter
    private void restoreExpandedGroups() {
        if (adapter != null) {
            for (int i = 0; i < adapter.getGroupCount(); i++) {
                adapter.setGroupExpanded(i, listView.isGroupExpanded(i));
            }
        }
    }

    @Override
    public void onPause() {
        restoreExpandedGroups();
        super.onPause();
    }

    private void updateActionModeTitle() {
        if (actionMode != null) {
            // The delete item is visible only while something is selected: a count of 0 hides it,
            // and a count of 2 shows it with "2" in the subtitle.
            actionMode.setSubtitle(getString(R.string.bookmarks_selected, "" + adapter.getSelectedCount()));
            actionMode.getMenu().findItem(R.id.iq_mnu_delete).setVisible(adapter.getSelectedCount() > 0);
        }
    }

    @Override
    public void onResume() {
        if (bookmarkLoader != null)
            bookmarkLoader.onResume();

        // These extras come from the activity's current intent, which
        // BookmarksActivity.onNewIntent keeps up to date. The surah extra is logged and then
        // removed, so a later resume with the same intent no longer sees it.
        Bundle extras = getActivity().getIntent().getExtras();

        Logger.debug("BOOKMARK", "Bookmarks onResume");

        if (extras != null) {
            if (extras.containsKey("surah")) {
                Logger.debug("BOOKMARK", "Surah To Focus: " + extras.getInt("surah"));
                getActivity().getIntent().removeExtra("surah");
            }
        }

        reloadBookmarks();
        super.onResume();
    }

    public void refreshListView() {
        if (listView != null)
            listView.invalidateViews();
    }

    @Override
    public boolean onChildClick(ExpandableListView elv, View clickedView, int groupPos,
                                int childPos, long id) {
        if (adapter != null) {
            // In selection mode a child tap toggles that bookmark; otherwise it opens the verse.
            // The click is always consumed.
            Bookmark bookmark = adapter.getChild(groupPos, childPos);

            if (actionMode != null) {
                adapter.toggleBookmark(bookmark);
                updateActionModeTitle();
            } else
                openBookmark(bookmark.getSurah(), bookmark.getVerse());
        }
        return true;
    }

    @Override
    public boolean onGroupClick(ExpandableListView elv, View clickedView, int groupPos, long id) {
        if (actionMode != null) {
            if (adapter != null) {
                // In selection mode a group tap toggles the whole surah and returns true, which
                // stops the group from expanding or collapsing. Outside selection mode, false
                // keeps the default expand behaviour.
                adapter.toggleSurah(adapter.getSurahNumber(groupPos));
                updateActionModeTitle();
                return true;
            }
        }

        return false;
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View clickedView, int position, long id) {
        // A long press outside selection mode, with an adapter loaded, starts selection mode. Any
        // other long press goes through run, which closes selection mode if it is open, so a
        // second long press turns it off.
        if ((actionMode == null) && (adapter != null))
            enterEditMode();
        else {
            run();
        }
        return true;
    }

    public void refresh() {
        reloadBookmarks();
    }

    @Override
    public void onActivityCreated(Bundle outState) {
        super.onActivityCreated(outState);
    }

    @Override
    public void run() {
        // Called by BookmarksActivity when its page is left, and by long presses. Finishing the
        // action mode also reloads, through onDestroyActionMode.
        if (actionMode != null) {
            actionMode.finish();
        }
    }

    @Override
    public void onNoteRequested(BookmarkVerseViewHolder holder) {
        Bookmark bookmark = holder.getBookmark();

        // The bookmark is looked up again in BookmarkStore by surah and verse, and its stored note
        // is sent to the editor. Request code 50 is the code onActivityResult matches when saving
        // the returned note.
        Bookmark originalBookmark = BookmarkStore.instance.findBookmark(bookmark.getSurah(),
                bookmark.getVerse(), true);

        Logger.debug("BOOKMARK", "Note requested for: [" + originalBookmark.getSurah() + ":" +
                originalBookmark.getVerse() + "]: " + originalBookmark.getNote());

        Intent i = new Intent(getActivity(), NotesEditorActivity.class);
        i.putExtra("surah", originalBookmark.getSurah());
        i.putExtra("verse", originalBookmark.getVerse());

        try {
            if (originalBookmark.getNote() != null)
                i.putExtra("note", originalBookmark.getNote());
        } catch (Exception e) { }

        i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        startActivityForResult(i, 50);
    }

    @Override
    public void onBookmarkOpened(BookmarkVerseViewHolder holder) {
        Bookmark bookmark = holder.getBookmark();

        openBookmark(bookmark.getSurah(), bookmark.getVerse());
    }

    @Override
    public void onBookmarkClicked(BookmarkVerseViewHolder holder) {
        Bookmark bookmark = holder.getBookmark();
        if (actionMode != null) {
            adapter.toggleBookmark(bookmark);
            updateActionModeTitle();
        } else
            openBookmark(bookmark.getSurah(), bookmark.getVerse());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                                  Bundle savedInstanceState) {
        Logger.debug("BOOKMARK", "Bookmarks onCreateView");
        rootView = inflater.inflate(R.layout.fragment_bookmarks, container, false);
        return rootView;
    }

    @Override
    public void onTagsRequested(BookmarkVerseViewHolder holder) {
        final Bookmark selected = holder.getBookmark();

        TagsDialog.show(getActivity(), selected, new TagsDialog.TagsDialogEventsListener()
        {
            @Override
            public void onTagsChanged(Bookmark bookamrk, List<Tag> tags) {
                Logger.debug("BOOKMARK", "tags MODIFIED: " + tags.toArray().toString());

                // The tags are set on the bookmark BookmarkStore returns for the same surah and
                // verse, not on the holder's bookmark, before it is saved.
                Bookmark current = BookmarkStore.instance.findBookmark(selected.getSurah(), selected.getVerse(), true);
                current.setTags(tags);

                BookmarkStore.instance.saveBookmark(current);
                reloadBookmarks();

                if (changeListener != null)
                    changeListener.onTouchStart();
            }
        });
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Logger.debug("BOOKMARK", "Bookmarks onViewCreated");
        // rootView comes from onCreateView. This fragment serves as the child-click, group-click
        // and long-click listener.
        listView = (ExpandableListView) rootView.findViewById(R.id.list);
        listView.setCacheColorHint(0);
        listView.setDividerHeight(0);
        listView.setOnChildClickListener(this);
        listView.setOnGroupClickListener(this);
        listView.setOnItemLongClickListener(this);
    }

    private void openBookmark(int surah, int verse) {
        // As a dialog, the position goes to the target fragment (result -1), then the dialog closes.
        // Otherwise a new screen is started.
        boolean openInNewScreen = getShowsDialog();

        if (openInNewScreen) {
            // This branch needs a target fragment. The intent names the target's activity and
            // class and is delivered by calling its onActivityResult directly, with the target
            // request code and RESULT_OK, before the dialog closes.
            Intent intent = new Intent(getTargetFragment().getActivity(), getTargetFragment().getClass());
            intent.putExtra("surah", surah);
            intent.putExtra("verse", verse);
            intent.putExtra("forcefocus", true);

            getTargetFragment().onActivityResult(getTargetRequestCode(), Activity.RESULT_OK, intent);
            dismiss();
        } else {
            // When the isTabletLayout resource is false the verse opens in SurahViewActivity;
            // otherwise it opens in IndexScreen.
            boolean isTablet = getResources().getBoolean(R.bool.isTabletLayout);
            Intent intent;
            if (!isTablet)
                intent = new Intent(getActivity(), SurahViewActivity.class);
            else
                intent = new Intent(getActivity(), IndexScreen.class);

            intent.putExtra("surah", surah);
            intent.putExtra("verse", verse);
            intent.putExtra("forcefocus", true);
            startActivity(intent);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Logger.debug("iQuran", "onActivityResult: " + requestCode + " result: " + resultCode);
        super.onActivityResult(requestCode, resultCode, data);

        // Only a RESULT_OK from the notes editor is handled. The returned surah and verse select
        // the bookmark, and nothing is saved when findBookmark returns null.
        if (requestCode == 50) {
            if (resultCode == Activity.RESULT_OK) {
                Bundle arguments = data.getExtras();
                int surah = arguments.getInt("noteseditor.surah");
                int verse = arguments.getInt("noteseditor.verse");
                String verseNote = arguments.getString("noteseditor.note");
                Logger.debug("iQuran Bookmark", " GOT NOTE: " + verseNote + "  (for verse: " + verse + ", currSelectedVerse: " + verse + ")");

                Bookmark bookmark = BookmarkStore.instance.findBookmark(surah, verse, false);

                if (bookmark != null) {
                    bookmark.setNote(verseNote);
                    BookmarkStore.instance.saveBookmark(bookmark);
                    reloadBookmarks();

                    if (changeListener != null)
                        changeListener.onTouchStart();
                }
            }
        }
    }

    @Override
    public void onBookmarkLongPressed(BookmarkVerseViewHolder holder) {
        // enterEditMode does nothing without an adapter, so the toggle is guarded. When the mode
        // is already open, the bookmark is toggled, so long-pressing a selected bookmark deselects
        // it.
        enterEditMode();
        Bookmark bookmark = holder.getBookmark();
        if (actionMode != null) {
            adapter.toggleBookmark(bookmark);
            updateActionModeTitle();
        }
    }

    /**
     * Builds the font helper and BookmarkGroupAdapter in the background and attaches the adapter
     * on the main thread in onPostExecute. LoadingBar is shown in onPreExecute and hidden on
     * completion or cancellation.
     */
    private class BookmarksLoadTask extends AsyncTask<Context, Void, Void> {
        Context context = null;

        public BookmarksLoadTask(Context ctx) {
            context = ctx;
        }

        @Override
        protected Void doInBackground(Context... contexts) {
            context = contexts[0];
            bookmarkLoader = new ArabicFontHelper(iQuran.getInstance(), 1, false);
            adapter = new BookmarkGroupAdapter(iQuran.getInstance(), bookmarkLoader, BookmarksFragment.this);
            return null;
        }

        @Override
        protected void onCancelled() {
            Logger.debug("iQuran", "OnCancelled Loader");
            ProgressBar bar = (ProgressBar) rootView.findViewById(R.id.LoadingBar);
            bar.setProgress (100);
            bar.setVisibility(View.GONE);
        }

        @Override
        protected void onPreExecute() {
            Logger.debug("iQuran", "OnPreExecute Search View: "+context);
            ProgressBar bar = (ProgressBar) rootView.findViewById(R.id.LoadingBar);
            bar.setProgress(50);
            bar.setVisibility(View.VISIBLE);
            // While no adapter exists, the list gets a SearchResultsAdapter until onPostExecute
            // sets the loaded adapter.
            if (adapter == null)
                listView.setAdapter(new SearchResultsAdapter());
        }

        @Override
        protected void onPostExecute(Void result) {
            Logger.debug("iQuran", "OnPostExecute Loader");
            listView.setAdapter(adapter);
            ProgressBar bar = (ProgressBar) rootView.findViewById(R.id.LoadingBar);
            bar.setProgress(100);
            bar.setVisibility(View.GONE);
        }
    }

    /**
     * The listener's onTouchStart is called after each delete, note save and tag change.
     */
    public void setListener(TouchStateListener changeListener) {
        this.changeListener = changeListener;
    }
}
