/*
 * Builds the content of a tag-picking AlertDialog for one bookmark: one row per known tag, checked
 * where the bookmark already carries it, plus a button that opens an input dialog to add a tag.
 * The dialog never changes the bookmark itself; when OK is pressed it hands the bookmark and the
 * checked tags to the events listener. The tags list and the children of tagsRoot are kept in the
 * same order, and addingTag hides the add button while an input dialog is open.
 */
package com.quadalix.iQuranCommon.dialogs.bookmark;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.quadalix.iQuranCommon.Helpers.ChapterHelper;
import com.quadalix.iQuranCommon.R$drawable;
import com.quadalix.iQuranCommon.R$id;
import com.quadalix.iQuranCommon.R$layout;
import com.quadalix.iQuranCommon.R$string;
import com.quadalix.iQuranCommon.data.QuranController;
import com.quadalix.iQuranCommon.data.model.Bookmark;
import com.quadalix.iQuranCommon.data.model.Tag;

import eu.branebex.labs.android.robotools.ui.RTDialogs;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class TagsDialog extends LinearLayout implements DialogInterface.OnClickListener, android.view.View.OnClickListener {

	private View addTagButton;

	LinearLayout tagsRoot;

	/**
	 * Holds every tag the dialog shows. loadTags fills it and TagsDialog$1 appends new ones, so
	 * its contains check stops a tag from getting a second row.
	 */
	List tags = new ArrayList();
	boolean addingTag;

	private TagsDialog$TagsDialogEventsListener eventsListener;

	private Bookmark bookmark;

	public TagsDialog(Context context, Bookmark bookmark) {
		super(context);

		this.bookmark = bookmark;
		// setupViews must run first, because it inflates the layout and assigns tagsRoot and
		// addTagButton, which loadTags and updateAddButton use.
		setupViews();
		loadTags();
	}

	public static TagsDialog show(Activity activity, Bookmark bookmark, TagsDialog$TagsDialogEventsListener listener) {
		TagsDialog dlg = new TagsDialog(activity, bookmark);
		dlg.setTagsDialogEventsListener(listener);

		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setTitle(R$string.tags_manager);
		builder.setView(dlg);
		// The dialog view itself is the OK listener, so pressing OK reaches
		// onClick(DialogInterface, int).
		builder.setPositiveButton(R$string.btn_ok, dlg);

		builder.show();

		return dlg;
	}

	public List getEditedTags() {
		List tgs = new ArrayList();

		// Every child of tagsRoot is expected to be a TagView, and the result keeps the row order.
		for (int childIndex = 0; childIndex < tagsRoot.getChildCount(); childIndex++) {
			TagView v = (TagView) tagsRoot.getChildAt(childIndex);

			if (v.isChecked()) {
				tgs.add(v.getTag());
			}
		}

		return tgs;
	}

	public TagsDialog$TagsDialogEventsListener getTagsDialogEventsListener() {
		return eventsListener;
	}

	public void setTagsDialogEventsListener(
			TagsDialog$TagsDialogEventsListener eventsListener) {
		this.eventsListener = eventsListener;
	}

	private void loadTags() {
		// Clearing first lets a repeat call rebuild the rows without duplicates; a null result
		// from getAllTags leaves the dialog empty.
		tagsRoot.removeAllViews();
		tags.clear();

		Collection ts = QuranController.getInstance(getContext()).getAllTags();
		if (ts != null) {
			tags.addAll(ts);
		}

		for (Tag tag : (List<Tag>)tags) {
			tagsRoot.addView(new TagView(getContext(), tag, bookmark.isTaggedWith(tag)));
		}
	}

	private void setupViews() {
		final LayoutInflater li = (LayoutInflater) getContext()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		li.inflate(R$layout.dialog_tags, this, true);
		tagsRoot = (LinearLayout) findViewById(R$id.tags_root);

		addTagButton = findViewById(R$id.btn_add_tag);
		addTagButton.setOnClickListener(this);

		updateAddButton();
	}

	final void updateAddButton() {
		addTagButton.setVisibility(addingTag ? GONE : VISIBLE);
	}

	@Override
	public void onClick(View v) {
		addingTag = true;
		showAddTagDialog();
		updateAddButton();
	}

	private void showAddTagDialog() {

		// Without the full version at most three tags can be created
		if (!ChapterHelper.isFullVersion && QuranController.getInstance(getContext()).getTagCount() >= 3) {
			RTDialogs.showMessageBox(
					getContext(),
					R$drawable.icon,
					getContext().getString(R$string.maxtags_reached),
					getContext().getString(R$string.tags_intotal, 3), null);
			return;
		}

		RTDialogs.buildInputDialog(getContext()).title(R$string.add_tag).message(R$string.add_tag_info).value("")
				.icon(R$drawable.icon).build(new TagsDialog$1(this));
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// The listener must be set before OK is pressed; show sets it right after construction.
		eventsListener.onTagsEdited(bookmark, getEditedTags());
		dialog.dismiss();
	}

}
