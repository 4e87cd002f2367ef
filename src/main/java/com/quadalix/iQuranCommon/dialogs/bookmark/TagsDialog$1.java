/*
 * Handles the result of the add-tag input dialog by writing straight into TagsDialog's
 * package-private tags, tagsRoot and addingTag. Either outcome clears addingTag and calls
 * updateAddButton, so the add button shows again.
 */
package com.quadalix.iQuranCommon.dialogs.bookmark;

import com.quadalix.iQuranCommon.data.QuranController;
import com.quadalix.iQuranCommon.data.model.Tag;

import eu.branebex.labs.android.robotools.ui.RTDialogs$RTInputDialogResultListener;

class TagsDialog$1 implements RTDialogs$RTInputDialogResultListener
{
    final TagsDialog dialog;

    TagsDialog$1(final TagsDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onInputConfirmed(final String tagName) {
        // A confirmed name yields an existing or a new tag, which gets a pre-checked row only if
        // the list does not already contain it.
        final Tag tag = QuranController.getInstance(this.dialog.getContext()).getOrCreateTag(tagName);
        if (!this.dialog.tags.contains(tag)) {
            this.dialog.tags.add(tag);
            this.dialog.tagsRoot.addView(new TagView(this.dialog.getContext(), tag, true));
        }
        this.dialog.addingTag = false;
        this.dialog.updateAddButton();
    }

    @Override
    public void onInputCancelled() {
        this.dialog.addingTag = false;
        this.dialog.updateAddButton();
    }
}
