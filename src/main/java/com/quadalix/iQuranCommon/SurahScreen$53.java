/*
 * Supplies ChapterHelper with a bookmark reorder job: title and message strings from resources,
 * the work itself, error logging and a completion hook.
 */
package com.quadalix.iQuranCommon;

import android.util.Log;

import com.quadalix.iQuranCommon.Helpers.ChapterHelper$BackgroundUIOPeration;
import com.quadalix.iQuranCommon.Helpers.SurahVerseHelper;

class SurahScreen$53 implements ChapterHelper$BackgroundUIOPeration {

   private SurahScreen screen;

   SurahScreen$53(SurahScreen screen) {
      this.screen = screen;
   }

   public final String getTitle() {
      return this.screen.getString(R.string.a);
   }

   public final void logError(Throwable error) {
      Log.e("ERROR", "Reorder Operation Failed: " + error.toString());
   }

   public final String getMessage() {
      return this.screen.getString(R.string.de);
   }

   public final Object runInBackground() {
      // Reorders the screen's bookmarks for bookmarkSurah and returns true unconditionally, so a
      // failure shows up as a thrown error rather than a false result.
      SurahVerseHelper.reorderBookmarks(this.screen.bookmarkSurah, this.screen.bookmarks);
      return Boolean.valueOf(true);
   }

   public final void onFinished() {
      SurahScreen.access$2200(this.screen);
   }
}
