/*
 * Scrolls the list to playingVerse, then feeds the visible row count to SurahScreen.access$7300
 * and adjustVersePadding.
 */
package com.quadalix.iQuranCommon;

import android.util.Log;

class SurahScreen$55 implements Runnable {

   private SurahScreen screen;

   SurahScreen$55(SurahScreen screen) {
      this.screen = screen;
   }

   public void run() {
      Log.d("iQuran", "Scroll to verse on resume and playing: " + this.screen.pendingVerse);
      // This scroll is outside the try, so if it throws, run stops before the padding refresh.
      this.screen.scrollToVerse(this.screen.playingVerse);

      try {
         SurahScreen.access$7300(this.screen, this.screen.verseList.getLastVisiblePosition() + 1 - this.screen.verseList.getFirstVisiblePosition());
         this.screen.adjustVersePadding(this.screen.verseList.getLastVisiblePosition() + 1 - this.screen.verseList.getFirstVisiblePosition());
      } catch (Exception e) {
         ;
      }

   }
}
