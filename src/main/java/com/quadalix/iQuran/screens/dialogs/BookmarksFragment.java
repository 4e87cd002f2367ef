/*
 * Shows bookmarks grouped by tag in an ExpandableListView, either as a dialog or embedded in a
 * screen. The first reload builds the adapter in the background through LoadBookmarksTask, and
 * later reloads refresh that adapter in place. A non-null actionMode marks selection mode. In that
 * mode, clicks toggle bookmarks or tags and the delete item removes them from BookmarkStore;
 * outside it, clicks open the verse. Note edits go through NotesEditorActivity and come back in
 * onActivityResult, while tag edits go through TagsDialog. After a note or tag save and after a
 * delete, the store is written, the list is reloaded and the TouchStateListener is told via
 * onTouchEnd.
 */
package com.quadalix.iQuran.screens.dialogs;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.ActionMode;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ExpandableListView;
import android.widget.ProgressBar;

import com.quadalix.iQuran.R;
import com.quadalix.iQuran.data.model.Bookmark;
import com.quadalix.iQuran.data.model.Tag;
import com.quadalix.iQuran.bookmarks.BookmarkStore;
import com.quadalix.iQuran.icons.ArabicFontHelper;
import com.quadalix.iQuran.iQuran;
import com.quadalix.iQuran.logging.Logger;
import com.quadalix.iQuran.screens.bookmarks.adapters.BookmarkVerseViewHolder;
import com.quadalix.iQuran.screens.bookmarks.adapters.TagBookmarksAdapter;
import com.quadalix.iQuran.screens.index.IndexScreen;
import com.quadalix.iQuran.screens.search.adapter.SearchResultsAdapter;
import com.quadalix.iQuran.screens.surah.NotesEditorActivity;
import com.quadalix.iQuran.screens.surah.SurahViewActivity;
import com.quadalix.iQuran.widgets.BookmarkActionListener;
import com.quadalix.iQuran.widgets.SimpleCallback;
import com.quadalix.iQuran.widgets.TouchStateListener;

import java.util.List;

public class BookmarksFragment extends android.support.v4.app.DialogFragment implements AdapterView.OnItemLongClickListener, AdapterView.OnItemClickListener, ExpandableListView.OnChildClickListener, ExpandableListView.OnGroupClickListener, BookmarkActionListener, SimpleCallback {

	private View rootView;
	private ExpandableListView listView;

	private ActionMode actionMode;
	public ArabicFontHelper bookmarkLoader;

	private LoadBookmarksTask loadTask;

	/**
	 * Does nothing outside selection mode. Bookmarks and tags are deleted in separate try blocks,
	 * so a failure on one kind still lets the other be deleted. finish() then fires
	 * onDestroyActionMode, which reloads the list a second time.
	 */
	private void deleteSelectedItems() {
		if (actionMode != null) {
			try {
				BookmarkStore.instance.deleteBookmarks(bookmarkAdapter.getSelectedBookmarks().toArray(new Bookmark[bookmarkAdapter.getSelectedBookmarks().size()]));
			} catch (Exception e) {
				e.printStackTrace();
			}

			try {
				BookmarkStore.instance.deleteTags(getActivity(), bookmarkAdapter.getSelectedTags().toArray(new Tag[bookmarkAdapter.getSelectedTags().size()]));
			} catch (Exception e) {
				e.printStackTrace();
			}

			reloadBookmarks();
			actionMode.finish();
			if (listener != null) {
				listener.onTouchEnd();
			}
		}

	}

	/**
	 * The guard keeps a second contextual action bar from being stacked on an open one. The
	 * adapter is switched to selection mode before the bar starts, so the first redraw already
	 * shows selection state.
	 */
	private void enterEditMode() {
		if (actionMode != null) {
			return;
		}

		bookmarkAdapter.setSelectionMode(true);

		// Start the contextual action bar for managing bookmarks
		actionMode = getActivity().startActionMode(new ActionMode.Callback() {

			@Override
			public boolean onActionItemClicked(android.view.ActionMode mode, MenuItem item) {

				// Only the delete item is handled; returning false leaves any other item to the
				// default handling.
				if (item.getItemId() == R.id.iq_mnu_delete) {
					deleteSelectedItems();

					return true;
				}

				return false;
			}

			@Override
			public boolean onCreateActionMode(android.view.ActionMode mode, Menu menu) {
				Logger.debug("BOOKMARK", "Edit Mode Created");
				MenuInflater inflater = mode.getMenuInflater();
				inflater.inflate(R.menu.iquran_menu_bkmanager_context, menu);
				// Forces the visible rows to rebind so they draw in selection mode straight away.
				listView.invalidateViews();
				return true;
			}

			@Override
			public void onDestroyActionMode(android.view.ActionMode mode) {
				Logger.debug("BOOKMARK", "Edit Mode Destroyed");
				// Clearing the field ends selection mode for every click handler, which go back to
				// opening verses.
				actionMode = null;

				reloadBookmarks();

			}

			@Override
			public boolean onPrepareActionMode(android.view.ActionMode mode, Menu menu) {
				mode.setTitle(R.string.manage_bookmarks);
				// Sets the selection-count subtitle and shows or hides delete for the current
				// selection.
				updateActionModeTitle();
				return true;
			}
		});

	}

	/**
	 * Before any adapter exists, a pending load task is cancelled and a new background load is
	 * started, and any error from cancelling is ignored. Once the adapter exists, it is reloaded
	 * and notified on the calling thread with no task.
	 */
	private void reloadBookmarks() {
		if (bookmarkAdapter == null) {
			// 1. Cancel Existing Load Task if valid
			try {
				if (loadTask != null && !loadTask.isCancelled()) {
					if (loadTask.getStatus() != AsyncTask.Status.FINISHED)
						loadTask.cancel(true);
				}
			} catch (Exception e) {
			}

			// 2. Create New Task
			loadTask = new LoadBookmarksTask(iQuran.getInstance());
			loadTask.execute(iQuran.getInstance());
		} else {
			bookmarkAdapter.reload();
			bookmarkAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * Copies which groups are open in the list into the adapter, one entry per group index.
	 */
	private void saveExpandedState() {
		if (bookmarkAdapter != null)
			for (int ii = 0; ii < bookmarkAdapter.getGroupCount(); ++ii) {
				bookmarkAdapter.setGroupExpanded(ii, listView.isGroupExpanded(ii));
			}

	}

	private void updateActionModeTitle() {
		if (actionMode != null) {
			// The subtitle fills R.string.tags_selected with the selected count as text. The
			// delete item is hidden when nothing is selected, so a count of 0 hides it and a count
			// of 2 shows it.
			actionMode.setSubtitle(getString(R.string.tags_selected, new Object[] { (bookmarkAdapter.getSelectedCount() + "") }));

			MenuItem item = actionMode.getMenu().findItem(R.id.iq_mnu_delete);
			item.setVisible(bookmarkAdapter.getSelectedCount() > 0);
		}
	}

	@Override
	public void onPause() {
		saveExpandedState();
		super.onPause();
	}

	@Override
	public void onResume() {
		// bookmarkLoader is still null on the first resume, because only the load task creates it.
		if (bookmarkLoader != null) {
			bookmarkLoader.reset();
		}
		reloadBookmarks();
		super.onResume();
	}

	private TagBookmarksAdapter bookmarkAdapter = null;

	public void redrawList() {
		if (listView != null)
			listView.invalidateViews();
	}

	@Override
	public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
		// Returning true consumes the click in both modes.
		Bookmark bookmark = bookmarkAdapter.getChild(groupPosition, childPosition);

		if (actionMode != null) {
			bookmarkAdapter.toggleBookmark(bookmark);
			updateActionModeTitle();
		} else {
			openSurah(bookmark.getSurah(), bookmark.getVerse());
		}
		return true;
	}

	@Override
	public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
		// In selection mode the click toggles the whole tag and returns true, so the group neither
		// expands nor collapses. Otherwise false keeps the normal expand and collapse behaviour.
		if (actionMode != null) {
			bookmarkAdapter.toggleTag(bookmarkAdapter.getTagAt(groupPosition));
			updateActionModeTitle();
			return true;
		}
		return false;
	}

	// Listener interface
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
		// A long press while selecting, or before the adapter has loaded, only ends selection mode
		// through run(). Any other long press starts it.
		if (actionMode != null || bookmarkAdapter == null) {
			run();
		} else {
			enterEditMode();
		}
		return true;
	}

	/**
	 * The adapter and font helper are built in doInBackground and only handed to the list in
	 * onPostExecute. The field set from the constructor serves only the log line in onPreExecute
	 * until doInBackground replaces it with the execute argument.
	 */
	private class LoadBookmarksTask extends AsyncTask<Context, Void, Void> {

		Context context = null;

		public LoadBookmarksTask(Context context) {
			this.context = context;
		}

		@Override
		protected Void doInBackground(Context... contexts) {
			context = contexts[0];
			bookmarkLoader = new com.quadalix.iQuran.icons.ArabicFontHelper(iQuran.getInstance(), 1, false);
			bookmarkAdapter = new TagBookmarksAdapter(iQuran.getInstance(), bookmarkLoader, BookmarksFragment.this);
			return null;
		}

		@Override
		protected void onCancelled() {
			Logger.debug("iQuran", "OnCancelled Loader");
			ProgressBar pBar = (ProgressBar) rootView.findViewById(R.id.LoadingBar);
			pBar.setProgress(100);
			pBar.setVisibility(View.GONE);
		}

		@Override
		protected void onPreExecute() {
			Logger.debug("iQuran", "OnPreExecute Search View: " + context);

			ProgressBar pBar = (ProgressBar) rootView.findViewById(R.id.LoadingBar);
			pBar.setProgress(50);
			pBar.setVisibility(View.VISIBLE);
			if (bookmarkAdapter == null)
				listView.setAdapter(new SearchResultsAdapter());
		}

		@Override
		protected void onPostExecute(Void result) {
			Logger.debug("iQuran", "OnPostExecute Loader");
			// The view may already be gone by the time the load finishes, so the adapter is
			// attached only when the list still exists.
			if (listView != null) {
				listView.setAdapter(bookmarkAdapter);
			}

			ProgressBar pBar = (ProgressBar) rootView.findViewById(R.id.LoadingBar);
			pBar.setProgress(100);
			pBar.setVisibility(View.GONE);

		}

	}

	public void refresh() {
		reloadBookmarks();
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	/**
	 * Used as the SimpleCallback and by long presses. It ends selection mode if one is open, which
	 * reloads the list via onDestroyActionMode.
	 */
	@Override
	public void run() {
		if (actionMode != null) {
			actionMode.finish();
		}
	}

	@Override
	public void onNoteRequested(BookmarkVerseViewHolder holder) {
		Bookmark bkmark = holder.getBookmark();

		// The surah, verse and note sent to the editor come from the store's bookmark for the
		// holder's surah and verse, not from the holder's own object.
		Bookmark bookmark = BookmarkStore.instance.findBookmark(bkmark.getSurah(), bkmark.getVerse(), true);

		Logger.debug("BOOKMARK", "Note requested for: [" + bookmark.getSurah() + ":" + bookmark.getVerse() + "]: " + bookmark.getNote());
		Intent intent = new Intent(getActivity(), NotesEditorActivity.class);
		intent.putExtra("surah", bookmark.getSurah());
		intent.putExtra("verse", bookmark.getVerse());

		try {
			if (bookmark.getNote() != null)
				intent.putExtra("note", bookmark.getNote());
		} catch (Exception e) {

		}
		// FLAG_ACTIVITY_CLEAR_TOP reuses an editor already in the task and clears any activities
		// above it.
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		// Request code 50 must match the check in onActivityResult.
		startActivityForResult(intent, 50);
	}

	@Override
	public void onBookmarkOpened(BookmarkVerseViewHolder holder) {
		Bookmark selectedBookmark = holder.getBookmark();
		openSurah(selectedBookmark.getSurah(), selectedBookmark.getVerse());
	}

	private void openSurah(int surah, int verse) {
		// As a dialog, the verse goes back to the target fragment under its target request code,
		// and the dialog then closes. This needs a target fragment to have been set. When
		// embedded, a tablet layout opens IndexScreen and any other layout opens
		// SurahViewActivity. REORDER_TO_FRONT brings an existing instance forward instead of
		// stacking a new one.
		if (getShowsDialog()) {
			Intent intent = new Intent(getTargetFragment().getActivity(), getTargetFragment().getClass());
			intent.putExtra("surah", surah);
			intent.putExtra("verse", verse);
			intent.putExtra("forcefocus", true);
			getTargetFragment().onActivityResult(getTargetRequestCode(), Activity.RESULT_OK, intent);
			dismiss();
		} else {
			Intent intent = null;
			if (getResources().getBoolean(R.bool.isTabletLayout)) {
				intent = new Intent(getActivity(), IndexScreen.class);
			} else {
				intent = new Intent(getActivity(), SurahViewActivity.class);
			}
			intent.putExtra("surah", surah);
			intent.putExtra("verse", verse);
			intent.putExtra("forcefocus", true);
			intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
			startActivity(intent);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// rootView is kept because onViewCreated and the load task's progress-bar steps look views
		// up through it.
		rootView = inflater.inflate(R.layout.fragment_tags, container, false);

		return rootView;
	}

	@Override
	public void onTagsRequested(BookmarkVerseViewHolder holder) {
		final Bookmark selectedBookmark = holder.getBookmark();

		// On OK, the chosen tags replace all tags on the store's bookmark, which is saved before
		// the list reloads.
		TagsDialog.show(getActivity(), selectedBookmark, new TagsDialog.TagsDialogEventsListener() {

			@Override
			public void onTagsChanged(Bookmark modifiedBookmark, List<Tag> modifiedTags) {
				Logger.debug("BOOKMARK", "tags MODIFIED: " + modifiedTags.toArray().toString());

				Bookmark bookmark = BookmarkStore.instance.findBookmark(selectedBookmark.getSurah(), selectedBookmark.getVerse(), true);
				bookmark.setTags(modifiedTags);
				BookmarkStore.instance.saveBookmark(bookmark);
				reloadBookmarks();
				listener.onTouchEnd();
			}
		});
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// rootView is set in onCreateView(LayoutInflater, ViewGroup, Bundle), which must run before this
		// method.
		listView = (ExpandableListView) rootView.findViewById(R.id.list);

		// A cache colour hint of 0 makes the scrolling cache transparent, and a divider height of
		// 0 removes the separators between rows.
		listView.setCacheColorHint(0);
		listView.setDividerHeight(0);
		listView.setOnChildClickListener(this);
		listView.setOnGroupClickListener(this);
		listView.setOnItemLongClickListener(this);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {

		Logger.debug("iQuran", "onActivityResult: " + requestCode + " result: " + resultCode);
		super.onActivityResult(requestCode, resultCode, data);

		// Only results for request code 50, sent from onNoteRequested, are handled. The editor
		// returns its values under the noteseditor. keys. If the store has no bookmark for that
		// surah and verse, the note is dropped.
		if ((requestCode == 50) && (resultCode == android.app.Activity.RESULT_OK)) {
			Bundle extras = data.getExtras();
			int surah = extras.getInt("noteseditor.surah");
			int currSelectedVerse = extras.getInt("noteseditor.verse");
			String note = extras.getString("noteseditor.note");

			Logger.debug("iQuran Bookmark", " GOT NOTE: " + note + "  (for verse: " + currSelectedVerse + ", currSelectedVerse: " + currSelectedVerse + ")");

			Bookmark bookmark = BookmarkStore.instance.findBookmark(surah, currSelectedVerse, false);
			if (bookmark != null) {
				bookmark.setNote(note);
				BookmarkStore.instance.saveBookmark(bookmark);
				reloadBookmarks();
				listener.onTouchEnd();
			}

		}
	}

	@Override
	public void onBookmarkClicked(BookmarkVerseViewHolder holder) {
		Bookmark b = holder.getBookmark();

		if (actionMode != null) {
			bookmarkAdapter.toggleBookmark(b);
			updateActionModeTitle();
		} else {
			openSurah(b.getSurah(), b.getVerse());
		}
	}

	/**
	 * A long press both starts selection mode and selects the pressed bookmark. If selection mode
	 * is already open, it only toggles that bookmark.
	 */
	@Override
	public void onBookmarkLongPressed(BookmarkVerseViewHolder holder) {
		enterEditMode();
		Bookmark b = holder.getBookmark();
		if (actionMode != null) {
			bookmarkAdapter.toggleBookmark(b);
			updateActionModeTitle();
		}

	}

	/**
	 * Told through onTouchEnd after deletes, tag changes and note saves.
	 */
	private TouchStateListener listener;

	public void setListener(TouchStateListener listener) {
		this.listener = listener;
	}

}
