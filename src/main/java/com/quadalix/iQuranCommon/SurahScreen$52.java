/*
 * Recomputes verse padding from the visible row count, last visible position plus one minus the
 * first.
 */
package com.quadalix.iQuranCommon;

class SurahScreen$52 implements Runnable {

   private SurahScreen screen;

   SurahScreen$52(SurahScreen screen) {
      this.screen = screen;
   }

   public void run() {
      this.screen.adjustVersePadding(this.screen.verseList.getLastVisiblePosition() + 1 - this.screen.verseList.getFirstVisiblePosition());
   }
}
