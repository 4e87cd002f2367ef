/*
 * Callback that receives the bookmark and the tags left checked when the tags dialog's OK button
 * is pressed.
 */
package com.quadalix.iQuranCommon.dialogs.bookmark;

import com.quadalix.iQuranCommon.data.model.Bookmark;

import java.util.List;

public interface TagsDialog$TagsDialogEventsListener {
	public void onTagsEdited(Bookmark bookmark, List editedTags);
}
