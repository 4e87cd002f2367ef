/*
 * Options-dialog listener for the comparison screen, with the same behaviour as
 * CompareTranslationActivity$1. A selection converts the index, stores it on the activity and
 * shows progress.
 */
package com.quadalix.iQuranCommon.Activities;

import com.quadalix.iQuranCommon.Helpers.ChapterHelper;

import eu.branebex.labs.android.robotools.ui.RTDialogs.RTOptionsDialogResultListener;

final class CompareTranslationActivity$2 implements RTOptionsDialogResultListener {

   private CompareTranslationActivity activity;

   CompareTranslationActivity$2(CompareTranslationActivity activity) {
      this.activity = activity;
   }

   @Override
   public void selectionCancelled() {
   }

   @Override
   public void optionSelected(int index) {
      // Stores ChapterHelper.toAudioCode(index), not the list position itself.
      this.activity.translationIndex = ChapterHelper.toAudioCode(index);
      this.activity.showProgress(true);
   }

}
