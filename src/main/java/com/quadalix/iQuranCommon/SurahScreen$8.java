/*
 * Moves to the previous surah: picks the target, records it as pending at verse 1 with playback
 * off, cancels any running setup task and starts a new SurahScreen$SetupSurahAsyncTask with the
 * view's context.
 */
package com.quadalix.iQuranCommon;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;
import android.view.View;

class SurahScreen$8 implements View.OnClickListener {

   private SurahScreen screen;

   SurahScreen$8(SurahScreen screen) {
      this.screen = screen;
   }

   public void onClick(View view) {
      int current = this.screen.currentSurah;
      int target = current - 1;
      // From surah 1, 1 - 1 = 0 falls back to the current surah, which the following checks turn
      // into 114; from surah 5 the target is simply 4.
      if(target <= 0) {
         target = current;
      }

      // wrap around to the last surah
      if(target == this.screen.currentSurah) {
         target = 114;
      }

      if(target == this.screen.currentSurah || target <= 0) {
         target = 114;
      }

      if(target != this.screen.currentSurah) {
         this.screen.pendingSurah = target;
         this.screen.pendingVerse = 1;
         this.screen.pendingPlaying = false;

         try {
            if(this.screen.setupTask != null && !this.screen.setupTask.isCancelled() && this.screen.setupTask.getStatus() != AsyncTask.Status.FINISHED) {
               this.screen.setupTask.cancel(true);
            }
         } catch (Exception e) {
            ;
         }

         Log.d("iQuran", "  Loading from right clicked");
         this.screen.setupTask = new SurahScreen$SetupSurahAsyncTask(this.screen);
         this.screen.setupTask.execute(new Context[]{view.getContext()});
      }

   }
}
