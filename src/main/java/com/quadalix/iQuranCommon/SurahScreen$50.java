/*
 * Posted work that scrolls the screen to a list position fixed when the runnable is built.
 */
package com.quadalix.iQuranCommon;

class SurahScreen$50 implements Runnable {

   private SurahScreen screen;
   private final int position;


   SurahScreen$50(SurahScreen screen, int position) {
      this.screen = screen;
      this.position = position;
   }

   public void run() {
      this.screen.scrollToPosition(this.position);
   }
}
