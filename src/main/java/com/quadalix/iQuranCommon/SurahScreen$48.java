/*
 * Calls SurahScreen.access$1000, retitles the progress dialog with R.string.D, then cancels the
 * screen's download task if it is still running.
 */
package com.quadalix.iQuranCommon;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;

class SurahScreen$48 implements DialogInterface.OnClickListener {

   private SurahScreen screen;

   SurahScreen$48(SurahScreen screen) {
      this.screen = screen;
   }

   public void onClick(DialogInterface dialog, int which) {
      SurahScreen.access$1000(this.screen);
      ((ProgressDialog)dialog).setTitle(this.screen.getResources().getString(R.string.D));

      try {
         // cancel(true) may interrupt the running task; a null, cancelled or finished task is
         // skipped.
         if(this.screen.downloadTask != null && !this.screen.downloadTask.isCancelled() && this.screen.downloadTask.getStatus() != AsyncTask.Status.FINISHED) {
            this.screen.downloadTask.cancel(true);
         }
      } catch (Exception e) {
         ;
      }

   }
}
