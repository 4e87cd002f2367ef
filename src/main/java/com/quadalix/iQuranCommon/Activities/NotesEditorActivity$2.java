/*
 * Text watcher for the note editor. Any change shows the clear-note container, and after the edit
 * is applied it asks the activity to update its note result.
 */
package com.quadalix.iQuranCommon.Activities;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.FrameLayout;

final class NotesEditorActivity$2 implements TextWatcher {

   private NotesEditorActivity activity;
   private FrameLayout ll;

   NotesEditorActivity$2(NotesEditorActivity activity, FrameLayout ll) {
      this.activity = activity;
      this.ll = ll;
   }

   @Override
   public void onTextChanged(CharSequence s, int start, int before, int count) {
      // 0 is View.VISIBLE, and it is set even when the change leaves the text empty.
      this.ll.setVisibility(0);
   }

   @Override
   public void beforeTextChanged(CharSequence s, int start, int count, int after) {
   }

   @Override
   public void afterTextChanged(Editable s) {
      // Runs after every edit, so the result follows each keystroke.
      this.activity.setNoteResult();
   }

}
