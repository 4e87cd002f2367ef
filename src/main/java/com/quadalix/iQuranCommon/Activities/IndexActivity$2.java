/*
 * Runnable that builds a RateMeMaybe prompt for IndexActivity with a fixed title, message and
 * positive-button text, then runs it.
 */
package com.quadalix.iQuranCommon.Activities;

final class IndexActivity$2 implements Runnable {

   private IndexActivity activity;

   IndexActivity$2(IndexActivity activity) {
      this.activity = activity;
   }

   @Override
   public void run() {
      // Every step sits inside the try, so a failure at any point skips the remaining steps and
      // never reaches whoever runs this Runnable.
      try {
         RateMeMaybe rmm = new RateMeMaybe(this.activity);
         rmm.prepare();
         rmm.setDialogMessage("We\'re constantly trying to improve iQuran in different ways. A moment of your time to rate this app would give us more reasons to not stop, inshAllah.");
         rmm.setDialogTitle("Enjoying the update?");
         rmm.setPositiveButtonText("Rate it");
         rmm.run();
      } catch (Exception e) {
         // the rating prompt is optional
      }

   }

}
