/*
 * Passes the number of currently visible verse rows to SurahScreen.access$5100; first 3 and last 7
 * gives 5.
 */
package com.quadalix.iQuranCommon;

class SurahScreen$51 implements Runnable {

   private SurahScreen screen;

   SurahScreen$51(SurahScreen screen) {
      this.screen = screen;
   }

   public void run() {
      SurahScreen.access$5100(this.screen, this.screen.verseList.getLastVisiblePosition() + 1 - this.screen.verseList.getFirstVisiblePosition());
   }
}
