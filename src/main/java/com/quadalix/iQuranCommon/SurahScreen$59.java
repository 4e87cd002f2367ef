/*
 * Puts the row at position flush with the top of the given list, asks for a new layout, then calls
 * SurahScreen.access$1800.
 */
package com.quadalix.iQuranCommon;

import android.widget.ListView;

class SurahScreen$59 implements Runnable {

   private SurahScreen screen;
   private final ListView listView;
   private final int position;


   SurahScreen$59(SurahScreen screen, ListView listView, int position) {
      this.screen = screen;
      this.listView = listView;
      this.position = position;
   }

   public void run() {
      this.listView.setSelectionFromTop(this.position, 0);
      this.listView.requestLayout();
      SurahScreen.access$1800(this.screen);
   }
}
