/*
 * Lists every tag in BookmarkStore as a checkbox row, checked when the given bookmark already
 * carries it, for use as the body of an AlertDialog. show() builds the view, attaches the listener
 * and registers the view as the OK button handler, so OK passes the checked tags to the listener.
 * The add button opens a text input that creates or fetches a tag and appends it as a checked row.
 * The button is hidden while that input is open, and the input is refused once the store holds 3
 * tags.
 */
package com.quadalix.iQuran.screens.dialogs;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import app.ui.DialogUtil;
import app.ui.DialogUtil.InputDialogBuilder;
import app.ui.DialogUtil.InputListener;

import com.quadalix.iQuran.R;
import com.quadalix.iQuran.bookmarks.BookmarkStore;
import com.quadalix.iQuran.data.model.Bookmark;
import com.quadalix.iQuran.data.model.Tag;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class TagsDialog extends LinearLayout implements View.OnClickListener, DialogInterface.OnClickListener {

	public static interface TagsDialogEventsListener {
		public void onTagsChanged(Bookmark modifiedBookmark, List<Tag> modifiedTags);
	}

	private TagsDialogEventsListener listener;

	/**
	 * A single row that keeps its Tag in the View tag slot and shows the tag's name on a checkbox.
	 * getTag is overridden to return it already cast.
	 */
	public class TagView extends FrameLayout {

		private CheckBox checkBox;

		public TagView(Context context, Tag tag, boolean checked) {
			super(context);
			initViews();
			setTag(tag, checked);
		}

		private void initViews() {
			final LayoutInflater layoutInflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			layoutInflater.inflate(R.layout.view_tag, this, true);

			checkBox = (CheckBox) findViewById(R.id.tag_name);

		}

		private void bindName() {
			Tag tag = getTag();
			if (tag != null) {
				checkBox.setText(tag.getName());
			}
		}

		public boolean isTagChecked() {
			return checkBox.isChecked();
		}

		/**
		 * Stores the tag before binding, because bindName reads it back through getTag.
		 */
		public void setTag(Tag tag, boolean checked) {
			super.setTag(tag);
			bindName();
			checkBox.setChecked(checked);
		}

		@Override
		public Tag getTag() {
			return (Tag) super.getTag();
		}

		/**
		 * Behaves like the two-argument form but always leaves the box unchecked.
		 */
		public void setTag(Tag tag) {
			super.setTag(tag);
			bindName();
			checkBox.setChecked(false);
		}

	}

	private Bookmark bookmark;
	private View addTagButton;

	private List<Tag> tags = new ArrayList<Tag>();
	private boolean addingTag;
	private LinearLayout tagsContainer;

	private void updateAddButton() {
		addTagButton.setVisibility(addingTag ? View.GONE : View.VISIBLE);
	}

	/**
	 * Walks the rows in display order and returns the checked tags, so the result is the
	 * bookmark's complete new tag set. It is empty when nothing is checked, and every child of the
	 * container is assumed to be a TagView.
	 */
	public List<Tag> getEditedTags() {
		List<Tag> tagList = new ArrayList<Tag>();
		for (int i = 0; i < tagsContainer.getChildCount(); i++) {
			TagView tagView = (TagView) tagsContainer.getChildAt(i);
			if (tagView.isTagChecked())
				tagList.add(tagView.getTag());
		}
		return tagList;
	}

	public TagsDialogEventsListener getTagsDialogEventsListener() {
		return listener;
	}

	@Override
	public void onClick(View v) {
		// The add button stays hidden while the input dialog is open. Only that dialog's onInput
		// and onCancel clear addingTag again.
		addingTag = true;
		showAddTagDialog();
		updateAddButton();
	}

	public void setTagsDialogEventsListener(TagsDialogEventsListener listener) {
		this.listener = listener;
	}

	public TagsDialog(Context context, Bookmark bookmark) {
		super(context);
		this.bookmark = bookmark;
		initViews();
		loadTags();
	}

	private void initViews() {
		final LayoutInflater layoutInflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		layoutInflater.inflate(R.layout.dialog_tags, this, true);

		tagsContainer = (LinearLayout) findViewById(R.id.tags_root);
		addTagButton = findViewById(R.id.btn_add_tag);
		addTagButton.setOnClickListener(this);
		updateAddButton();
	}

	/**
	 * Clears the rows and the tags list together, because the list must mirror the rows for
	 * onInput's duplicate check. A null collection from the store gives an empty dialog.
	 */
	private void loadTags() {
		tagsContainer.removeAllViews();
		tags.clear();
		final Collection<Tag> tagsCollection = BookmarkStore.instance.getAllTags();
		if (tagsCollection != null)
			tags.addAll(tagsCollection);

		for (Tag tag : tags) {
			tagsContainer.addView(new TagView(getContext(), tag, bookmark.isTaggedWith(tag)));
		}
	}

	public static TagsDialog show(Activity activity, Bookmark bookmark, TagsDialogEventsListener tagsDialogEventsListener) {
		TagsDialog tagsDialog = new TagsDialog(activity, bookmark);
		tagsDialog.setTagsDialogEventsListener(tagsDialogEventsListener);
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setTitle(R.string.tags_manager);
		builder.setView(tagsDialog);
		builder.setPositiveButton(R.string.btn_ok, tagsDialog);
		builder.show();
		return tagsDialog;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// Depends on the listener that show() sets before the dialog is built.
		listener.onTagsChanged(bookmark, getEditedTags());
		dialog.dismiss();
	}

	private void showAddTagDialog() {
		// No more than 3 tags may exist in total
		if (BookmarkStore.instance.getTagCount() >= 3) {
			DialogUtil.showAlertWithOk(getContext(), R.drawable.icon, getContext().getString(R.string.maxtags_reached), getContext().getString(R.string.tags_intotal, "3"), null);
			return;
		}
		InputDialogBuilder inputDialog = DialogUtil.newInputDialog(getContext());
		inputDialog.setTitle(R.string.add_tag);
		inputDialog.setMessage(R.string.add_tag_info);
		inputDialog.setDefaultText("");
		inputDialog.setIcon(R.drawable.icon);

		inputDialog.show(new InputListener() {

			@Override
			public void onInput(String text) {
				// getOrCreateTag may return a tag that is already listed. The contains check,
				// based on Tag equality, stops a second row for it, and a genuinely new tag is
				// added as a checked row.
				Tag tag = BookmarkStore.instance.getOrCreateTag(text);
				if (!tags.contains(tag)) {
					tags.add(tag);
					tagsContainer.addView(new TagView(getContext(), tag, true));
				}
				addingTag = false;
				updateAddButton();
			}

			@Override
			public void onCancel() {
				addingTag = false;
				updateAddButton();
			}
		});

	}

}
