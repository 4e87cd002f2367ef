/*
 * Click handler that asks before clearing a note. It shows a yes/no dialog with the app title and
 * the clear_note_confirmation message, and NotesEditorActivity$3 does the clearing if yes is
 * chosen.
 */
package com.quadalix.iQuranCommon.Activities;

import android.view.View;

import com.quadalix.iQuranCommon.Helpers.ChapterHelper;
import com.quadalix.iQuranCommon.R;

import eu.branebex.labs.android.robotools.ui.RTDialogs;

final class NotesEditorActivity$1 implements View.OnClickListener {

   private NotesEditorActivity activity;

   NotesEditorActivity$1(NotesEditorActivity activity) {
      this.activity = activity;
   }

   @Override
   public void onClick(View v) {
      String message = this.activity.getString(R.string.clear_note_confirmation);
      // A new result listener is created on each click, bound to the same activity.
      NotesEditorActivity$3 listener = new NotesEditorActivity$3(this.activity);
      // Nothing is cleared here; the outcome arrives later through the listener's onYes or onNo.
      RTDialogs.showYesNoDialog(this.activity, R.drawable.dialog_icon, ChapterHelper.getAppTitle(this.activity), message, this.activity.getString(R.string.yes), this.activity.getString(R.string.no), listener);
   }

}
