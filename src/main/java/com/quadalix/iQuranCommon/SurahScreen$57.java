/*
 * Calls SurahScreen.access$1800 and then refreshes with the visible row count through access$7300
 * and adjustVersePadding.
 */
package com.quadalix.iQuranCommon;

class SurahScreen$57 implements Runnable {

   private SurahScreen screen;

   SurahScreen$57(SurahScreen screen) {
      this.screen = screen;
   }

   public void run() {
      try {
         SurahScreen.access$1800(this.screen);
      } catch (Exception e) {
         ;
      }

      // Each step has its own try, so a failure in the first still lets the count-based refresh
      // run.
      try {
         SurahScreen.access$7300(this.screen, this.screen.verseList.getLastVisiblePosition() + 1 - this.screen.verseList.getFirstVisiblePosition());
         this.screen.adjustVersePadding(this.screen.verseList.getLastVisiblePosition() + 1 - this.screen.verseList.getFirstVisiblePosition());
      } catch (Exception e) {
         ;
      }

   }
}
