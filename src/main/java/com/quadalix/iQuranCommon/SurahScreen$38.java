/*
 * Passes the chosen list position to SurahScreen.access$6700 for an eight-item dialog.
 */
package com.quadalix.iQuranCommon;

import android.content.DialogInterface;

class SurahScreen$38 implements DialogInterface.OnClickListener {

   private SurahScreen screen;

   SurahScreen$38(SurahScreen screen) {
      this.screen = screen;
   }

   public void onClick(DialogInterface dialog, int which) {
      // Positions 0 to 6 pass the same number, but position 7 passes 8, so the value 7 is never
      // sent from here; an index outside 0 to 7 makes no call.
      switch(which) {
      case 0:
         SurahScreen.access$6700(this.screen, 0);
         break;
      case 1:
         SurahScreen.access$6700(this.screen, 1);
         break;
      case 2:
         SurahScreen.access$6700(this.screen, 2);
         break;
      case 3:
         SurahScreen.access$6700(this.screen, 3);
         break;
      case 4:
         SurahScreen.access$6700(this.screen, 4);
         break;
      case 5:
         SurahScreen.access$6700(this.screen, 5);
         break;
      case 6:
         SurahScreen.access$6700(this.screen, 6);
         break;
      case 7:
         SurahScreen.access$6700(this.screen, 8);
      }

   }

}
