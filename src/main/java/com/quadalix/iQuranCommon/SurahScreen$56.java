/*
 * Scrolls to pendingVerse and then refreshes the layout from the visible row count, using the same
 * two calls as the other scroll runnables.
 */
package com.quadalix.iQuranCommon;

class SurahScreen$56 implements Runnable {

   private SurahScreen screen;


   SurahScreen$56(SurahScreen screen) {
      this.screen = screen;
   }

   public void run() {
      // Unguarded: an exception here skips both refresh calls.
      this.screen.scrollToVerse(this.screen.pendingVerse);

      try {
         SurahScreen.access$7300(this.screen, this.screen.verseList.getLastVisiblePosition() + 1 - this.screen.verseList.getFirstVisiblePosition());
         this.screen.adjustVersePadding(this.screen.verseList.getLastVisiblePosition() + 1 - this.screen.verseList.getFirstVisiblePosition());
      } catch (Exception e) {
         ;
      }

   }
}
