/*
 * Same press feedback as the R.id.bg handler, applied to the R.id.bd label while no surah is
 * playing.
 */
package com.quadalix.iQuranCommon;

import android.graphics.Color;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

class SurahScreen$6 implements View.OnTouchListener {

   private SurahScreen screen;

   SurahScreen$6(SurahScreen screen) {
      this.screen = screen;
   }

   public boolean onTouch(View view, MotionEvent event) {
      if(!this.screen.surahPlaying) {
         TextView label = (TextView)this.screen.findViewById(R.id.bd);
         // ACTION_DOWN (0) dims the label; ACTION_UP (1) or ACTION_CANCEL (3) resets it to opaque
         // white.
         if(event.getAction() == 0) {
            label.setTextColor(Color.argb(128, 255, 255, 255));
         } else if(event.getAction() == 1 || event.getAction() == 3) {
            label.setTextColor(-1);
         }
      }

      return false;
   }
}
