/*
 * Scrolls to the pending verse, then refreshes with the visible row count via
 * SurahScreen.access$7300 and adjustVersePadding.
 */
package com.quadalix.iQuranCommon;

import android.util.Log;

class SurahScreen$54 implements Runnable {

   private SurahScreen screen;

   SurahScreen$54(SurahScreen screen) {
      this.screen = screen;
   }

   public void run() {
      try {
         Log.d("iQuran", "Reload surah calling scrollListToVerse [1]");
         this.screen.scrollToVerse(this.screen.pendingVerse);
      } catch (Exception e) {
         ;
      }

      // Separate try blocks let the padding refresh run even if the scroll throws, and the count
      // is read after scrolling.
      try {
         SurahScreen.access$7300(this.screen, this.screen.verseList.getLastVisiblePosition() + 1 - this.screen.verseList.getFirstVisiblePosition());
         this.screen.adjustVersePadding(this.screen.verseList.getLastVisiblePosition() + 1 - this.screen.verseList.getFirstVisiblePosition());
      } catch (Exception e) {
         ;
      }

   }
}
