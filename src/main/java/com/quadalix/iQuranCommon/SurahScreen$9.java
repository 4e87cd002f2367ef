/*
 * Keeps verse padding in step with scrolling, both during scroll callbacks and once the list comes
 * to rest.
 */
package com.quadalix.iQuranCommon;

import android.widget.AbsListView;

class SurahScreen$9 implements AbsListView.OnScrollListener {

   private SurahScreen screen;

   SurahScreen$9(SurahScreen screen) {
      this.screen = screen;
   }

   public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
      boolean scrolling = SurahScreen.singleTapScrolling;

      try {
         // Runs only when singleTapScrolling is false and scrollTargetVerse is -1 or already
         // reached by the first visible item; with target 10, first item 8 skips and 10 adjusts.
         if(!scrolling && (SurahScreen.scrollTargetVerse == -1 || firstVisibleItem >= SurahScreen.scrollTargetVerse)) {
            this.screen.adjustVersePadding(visibleItemCount);
         }
      } catch (Exception e) {
         ;
      }

   }

   public void onScrollStateChanged(AbsListView view, int scrollState) {
      // 0 is SCROLL_STATE_IDLE, so padding is recomputed once scrolling stops.
      if(scrollState == 0) {
         try {
            this.screen.adjustVersePadding(this.screen.verseList.getLastVisiblePosition() + 1 - this.screen.verseList.getFirstVisiblePosition());
         } catch (Exception e) {
            ;
         }
      }

   }
}
