/*
 * Handles a pick from a reciter list, either applying the reciter through SurahScreen.access$6700
 * or opening dialog 11.
 */
package com.quadalix.iQuranCommon;

import android.content.DialogInterface;

import com.quadalix.iQuranCommon.Helpers.ChapterHelper;

class SurahScreen$37 implements DialogInterface.OnClickListener {

   private SurahScreen screen;

   SurahScreen$37(SurahScreen screen) {
      this.screen = screen;
   }

   public void onClick(DialogInterface dialog, int which) {
      // With multiple reciters only the index equal to the current reciterId is applied; with a
      // single reciter only index 0 is, and any other pick opens dialog 11.
      if(ChapterHelper.multipleReciters) {
         if(which == this.screen.reciterId) {
            SurahScreen.access$6700(this.screen, this.screen.reciterId);
         } else {
            this.screen.showDialog(11);
         }
      } else if(which == 0) {
         SurahScreen.access$6700(this.screen, 0);
      } else {
         this.screen.showDialog(11);
      }
   }
}
