/*
 * Maps a choice from a 21-item list dialog to a translation id and hands it to
 * SurahScreen.setTranslation. The item index is not passed directly: a fixed table decides which
 * index sends which id, so the dialog's item order and this table must be kept in step.
 */
package com.quadalix.iQuranCommon;

import android.content.DialogInterface;

class SurahScreen$35 implements DialogInterface.OnClickListener {

   private SurahScreen screen;

   SurahScreen$35(SurahScreen screen) {
      this.screen = screen;
   }

   public void onClick(DialogInterface dialog, int which) {
      // Positions 0, 2, 3, 4 and 5 pass 0, 1, 2, 3 and 4, but position 1 passes 1000 and positions
      // 6 and 7 pass 12 and 10 before the sequence resumes at 5; ids 15 and 16 never occur here,
      // and an index outside 0 to 20 calls nothing.
      switch(which) {
      case 0:
         this.screen.setTranslation(0);
         break;
      case 1:
         this.screen.setTranslation(1000);
         break;
      case 2:
         this.screen.setTranslation(1);
         break;
      case 3:
         this.screen.setTranslation(2);
         break;
      case 4:
         this.screen.setTranslation(3);
         break;
      case 5:
         this.screen.setTranslation(4);
         break;
      case 6:
         this.screen.setTranslation(12);
         break;
      case 7:
         this.screen.setTranslation(10);
         break;
      case 8:
         this.screen.setTranslation(5);
         break;
      case 9:
         this.screen.setTranslation(6);
         break;
      case 10:
         this.screen.setTranslation(7);
         break;
      case 11:
         this.screen.setTranslation(8);
         break;
      case 12:
         this.screen.setTranslation(9);
         break;
      case 13:
         this.screen.setTranslation(11);
         break;
      case 14:
         this.screen.setTranslation(13);
         break;
      case 15:
         this.screen.setTranslation(14);
         break;
      case 16:
         this.screen.setTranslation(17);
         break;
      case 17:
         this.screen.setTranslation(18);
         break;
      case 18:
         this.screen.setTranslation(19);
         break;
      case 19:
         this.screen.setTranslation(20);
         break;
      case 20:
         this.screen.setTranslation(21);
      }

   }

}
