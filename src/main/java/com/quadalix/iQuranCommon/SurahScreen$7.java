/*
 * Click handler that forwards every click to SurahScreen.access$3000, always passing false as the
 * second argument.
 */
package com.quadalix.iQuranCommon;

import android.view.View;

class SurahScreen$7 implements View.OnClickListener {

   private SurahScreen screen;

   SurahScreen$7(SurahScreen screen) {
      this.screen = screen;
   }

   public void onClick(View view) {
      SurahScreen.access$3000(this.screen, false);
   }
}
