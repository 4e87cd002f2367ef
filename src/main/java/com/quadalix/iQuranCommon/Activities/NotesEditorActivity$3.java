/*
 * Yes/no listener for the clear-note confirmation. Yes empties the note field and hides the clear
 * button's container, while no does nothing.
 */
package com.quadalix.iQuranCommon.Activities;

import android.widget.EditText;
import android.widget.FrameLayout;

import com.quadalix.iQuranCommon.R;

import eu.branebex.labs.android.robotools.ui.RTDialogs.RTYesNoDialogResultListener;

final class NotesEditorActivity$3 implements RTYesNoDialogResultListener
{

   private NotesEditorActivity activity;

   NotesEditorActivity$3(NotesEditorActivity activity)
   {
      this.activity = activity;
   }

   @Override
   public void onNo()
   {
   }

   @Override
   public void onYes()
   {
      // The views are looked up by id on each confirmation rather than kept in fields.
      EditText notes = (EditText)this.activity.findViewById(R.id.note_text);
      notes.setText("");
      FrameLayout ll = (FrameLayout)this.activity.findViewById(R.id.clear_note_container);
      // 4 is View.INVISIBLE, so the container keeps its layout space rather than collapsing as
      // View.GONE would.
      ll.setVisibility(4);
   }

}
