/*
 * Attached to a dialog button on SurahScreen; its click callback is empty and has no side effects.
 */
package com.quadalix.iQuranCommon;

import android.content.DialogInterface;

class SurahScreen$46 implements DialogInterface.OnClickListener {

   private SurahScreen screen;

   SurahScreen$46(SurahScreen screen) {
      this.screen = screen;
   }

   public void onClick(DialogInterface dialog, int which) {}
}
