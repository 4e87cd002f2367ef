/*
 * Listener for an options dialog on the comparison screen. Choosing an entry updates the
 * activity's stored code and starts its progress display, while cancelling changes nothing.
 */
package com.quadalix.iQuranCommon.Activities;

import com.quadalix.iQuranCommon.Helpers.ChapterHelper;

import eu.branebex.labs.android.robotools.ui.RTDialogs.RTOptionsDialogResultListener;

final class CompareTranslationActivity$1 implements RTOptionsDialogResultListener {

   private CompareTranslationActivity activity;

   CompareTranslationActivity$1(CompareTranslationActivity activity) {
      this.activity = activity;
   }

   @Override
   public void selectionCancelled() {
   }

   @Override
   public void optionSelected(int index) {
      // The dialog's raw index is passed through ChapterHelper.toAudioCode first, so
      // translationIndex holds the converted value.
      this.activity.translationIndex = ChapterHelper.toAudioCode(index);
      this.activity.showProgress(true);
   }

}
