/*
 * Dims or restores the R.id.bd label as focus moves, giving visual feedback only while no surah is
 * playing.
 */
package com.quadalix.iQuranCommon;

import android.graphics.Color;
import android.view.View;
import android.widget.TextView;

class SurahScreen$4 implements View.OnFocusChangeListener {

   private SurahScreen screen;

   SurahScreen$4(SurahScreen screen) {
      this.screen = screen;
   }

   public void onFocusChange(View view, boolean hasFocus) {
      if(!this.screen.surahPlaying) {
         TextView label = (TextView)this.screen.findViewById(R.id.bd);
         if(hasFocus) {
            // Half-transparent white while focused; losing focus sets -1, which is opaque white as
            // an ARGB int.
            label.setTextColor(Color.argb(128, 255, 255, 255));
            return;
         }

         label.setTextColor(-1);
      }

   }
}
