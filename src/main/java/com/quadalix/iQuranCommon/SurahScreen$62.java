/*
 * Posted padding refresh: counts visible verse rows, for example positions 4 to 9 give 6, and
 * passes that count on.
 */
package com.quadalix.iQuranCommon;

class SurahScreen$62 implements Runnable {

   private SurahScreen screen;

   SurahScreen$62(SurahScreen screen) {
      this.screen = screen;
   }

   public void run() {
      try {
         this.screen.adjustVersePadding(this.screen.verseList.getLastVisiblePosition() + 1 - this.screen.verseList.getFirstVisiblePosition());
      } catch (Exception e) {
         ;
      }

   }
}
