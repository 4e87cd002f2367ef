/*
 * Loads a surah off the UI thread and wires it into the owning SurahScreen, whose fields this task
 * reads and writes directly. onPreExecute detaches the list and stops playback. It then promotes
 * the pending surah and verse to current, saves bookmarks and shows the progress bar at 50.
 * doInBackground builds the static surahData, decides whether tajweed is unavailable, picks a
 * layout mode, and loads the translation and bookmarks. onPostExecute installs a fresh list
 * adapter and scrolls to the selected verse. It then starts any pending playback or download and
 * hides the progress bar; onCancelled only clears pending playback and hides the bar.
 */
package com.quadalix.iQuranCommon;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;

import com.quadalix.iQuranCommon.Helpers.AudioHelper;
import com.quadalix.iQuranCommon.Helpers.ChapterHelper;
import com.quadalix.iQuranCommon.Helpers.SurahVerseHelper;
import com.quadalix.iQuranCommon.IO.Surah;

class SurahScreen$SetupSurahAsyncTask extends AsyncTask {
	private SurahScreen screen; 
	/**
	 * Stays null until doInBackground stores the caller's Context, which onPostExecute then uses
	 * to build the adapter.
	 */
	private Context context = null;
	
	SurahScreen$SetupSurahAsyncTask(SurahScreen surahScreen)  {
		this.screen = surahScreen;
	}
	
    @Override
    protected void onCancelled() {
    	Log.d("iQuran", "OnCancelled Surah Loader");

    	// A cancelled load must not leave a play request behind for a later load to act on.
    	screen.pendingPlaying = false;
    	ProgressBar progress = ((ProgressBar)screen.findViewById(R.id.surah_progress));
    	progress.setProgress(100);
    	progress.setVisibility(View.GONE);
	}

    @Override
    protected void onPostExecute(Object result) {
    	Log.d("iQuran", "OnPostExecute Surah Loader");
    	// All later steps share this one try, so an exception ends the method quietly and skips
    	// whatever steps follow it.
    	try {
	    	screen.surahListAdapter = new SurahScreen$SurahListAdapter(context);
			screen.verseList.setAdapter(screen.surahListAdapter);
			
			Log.d("iQuran", "on post, currSelectedVerse: " + screen.selectedVerse);
			try {
				// A selected verse of 1 is passed as 0 instead; any other value is passed
				// unchanged.
				if (screen.selectedVerse != 1)
					screen.scrollToVerse(screen.selectedVerse);
				else
					screen.scrollToVerse(0);
			} catch (Exception ee) {
				ee.printStackTrace();
				Log.e("iQuran", ee.toString());
			}
			
			Button continuousPlayBtn = (Button) screen.findViewById(R.id.continuous_play_button);
			// Only the button background changes here: audio_available if this reciter's audio for
			// the surah exists, otherwise audio_download.
			if (AudioHelper.isSurahAudioAvailable(screen.reciterId, screen.currentSurah))
				continuousPlayBtn.setBackgroundResource(R.drawable.audio_available);
			else
				continuousPlayBtn.setBackgroundResource(R.drawable.audio_download);
			
			screen.updateBubbles();
			
			// A play request made before the load finished is honoured now: it plays if the audio
			// exists, otherwise a download of the current surah starts.
			if (screen.pendingPlaying)
			{
				screen.playingVerse = screen.pendingVerse;
				if (AudioHelper.isSurahAudioAvailable(screen.reciterId, screen.currentSurah)) {
					screen.AudioPlayHelper_start();
				} else {
					screen.startDownload(screen.currentSurah);
				}
			}
			
			// Cleared whether or not playback started, so a request triggers at most once.
			screen.pendingPlaying = false;
			
			// A translation is selected but not present for this surah, so playback stops and a
			// download is started with the translation id.
			if ((screen.translationId != 0) && (!SurahVerseHelper.isTranslationAvailable(screen.translationId, screen.currentSurah))) {
				screen.AudioPlayHelper_stop();
				screen.startDownload(screen.translationId);
			}
	    	
	    	ProgressBar progress = ((ProgressBar)screen.findViewById(R.id.surah_progress));
	    	progress.setProgress(100);
	    	progress.setVisibility(View.GONE);
    	} catch (Exception ee) {}

    }

    @Override
    protected void onPreExecute() {
    	Log.d("iQuran", "OnPreExecute Surah Loader, Surah: " + screen.pendingSurah + "  verse: " + screen.pendingVerse + "  currSelectedVerse: " + screen.selectedVerse);
    	
    	try {
    		// Detached first because the adapter's getCount reads currentSurah, which changes
    		// below; a still-attached adapter would report the new surah's count for the old rows.
    		this.screen.verseList.setAdapter(null);
    	} catch (Exception e) {}
    	
    	try {
    		this.screen.stopPlayback();
    	} catch (Exception e) {}
    	
    	// Pending values become current here, on the UI thread, before the background work reads
    	// pendingSurah.
    	this.screen.currentSurah = this.screen.pendingSurah;
    	this.screen.loadingSurah = this.screen.currentSurah;
    	this.screen.selectedVerse = this.screen.pendingVerse;
    	this.screen.headerMode = 0;
    	
    	try {
    		this.screen.updateHeaderButton();
    	} catch (Exception e) {}
    	
    	// Must run before doInBackground, which replaces screen.bookmarks with the new surah's
    	// bookmarks.
    	this.screen.saveBookmarksIfChanged();
    	
    	ProgressBar progress = ((ProgressBar)screen.findViewById(R.id.surah_progress));
    	try {
	    	progress.setProgress(50);
	    	progress.setVisibility(View.VISIBLE);
    	} catch (Exception e) {}
    }

    @Override
    protected Object doInBackground(Object... parameters) {
    	// The caller must pass an array whose runtime type is Context[], or this cast throws; only
    	// element 0 is used.
    	Context[] contexts = (Context[])parameters;
    	
        SharedPreferences settings = screen.getSharedPreferences(ChapterHelper.getPreferencesName(), 0);
        this.context = contexts[0];

    	// surahData is static and shared: every row canvas the adapter inflates is bound to it.
    	SurahScreen.surahData = new Surah(context, screen.pendingSurah, screen.translationId, screen.pendingPlaying);
    	SurahScreen.surahData.load();
    	
	    Log.d("iQuran", "Surah View Loaded, Screen Details: " + ChapterHelper.isLargeScreen + "  " + ChapterHelper.isWideScreen + "  " + ChapterHelper.isLandscape);
	    
	    // Reset before each load. With neither tajweed flag set, surahs 2 to 77 are marked
	    // unavailable; with partial tajweed, surahs 6 to 77 are. For example, surah 3 stays
	    // available with partial tajweed, but surah 10 does not. Full tajweed alone never marks a
	    // surah unavailable.
	    screen.tajweedUnavailable = false;
	    
	    if (((!ChapterHelper.hasFullTajweed) && (!ChapterHelper.hasPartialTajweed)) && ((screen.pendingSurah > 1) && (screen.pendingSurah < 78)))
	    	screen.tajweedUnavailable = true;
	    else if (ChapterHelper.hasPartialTajweed && (screen.pendingSurah > 5) && (screen.pendingSurah < 78))
	    	screen.tajweedUnavailable = true;

	    // Layout mode is 0 for a wide screen in landscape. Otherwise it is 2 or 3 when zoomed in
	    // on a large screen, 3 or 4 on an extra-large one, and 1 or 2 on any other. isLargeScreen
	    // is tested before isXLargeScreen. The tajweed flag is the stored preference (default
	    // true) unless the surah was marked unavailable.
	    if (ChapterHelper.isWideScreen && ChapterHelper.isLandscape)
	    {
	    	SurahScreen.surahData.setLayoutMode(0,  ((settings.getBoolean("tajweed", true)) && !screen.tajweedUnavailable));
	    }
	    else 
	    {
	    	if (ChapterHelper.isLargeScreen)
	    		if (settings.getBoolean("zoomedin", false))
	    			SurahScreen.surahData.setLayoutMode(3,  ((settings.getBoolean("tajweed", true)) && !screen.tajweedUnavailable));
	    		else
	    			SurahScreen.surahData.setLayoutMode(2,  ((settings.getBoolean("tajweed", true)) && !screen.tajweedUnavailable));
	    	else  if (ChapterHelper.isXLargeScreen)
	    		if (settings.getBoolean("zoomedin", false))
	    			SurahScreen.surahData.setLayoutMode(4,  ((settings.getBoolean("tajweed", true)) && !screen.tajweedUnavailable));
	    		else
	    			SurahScreen.surahData.setLayoutMode(3,  ((settings.getBoolean("tajweed", true)) && !screen.tajweedUnavailable));
	    	else 
				if (settings.getBoolean("zoomedin", false))
	    			SurahScreen.surahData.setLayoutMode(2,  ((settings.getBoolean("tajweed", true)) && !screen.tajweedUnavailable));
	    		else
	    			SurahScreen.surahData.setLayoutMode(1,  ((settings.getBoolean("tajweed", true)) && !screen.tajweedUnavailable));
	    }

		// When no translation is loaded, screen.verseTranslations is not assigned here and keeps
		// whatever it held.
		if ((screen.translationId != 0) && (SurahVerseHelper.isTranslationAvailable(screen.translationId, screen.currentSurah))) {
	    	Log.d("iQuran", "Will load translation.... currSelectedVerse: " + screen.selectedVerse);
			screen.verseTranslations = SurahVerseHelper.loadTranslation(screen.currentSurah, screen.translationId, context);
		}

	    Log.d("iQuran", "Did load translation? " + ((screen.verseTranslations != null) ? "YES: " + (screen.verseTranslations.length) : "NO"));
	    
		Log.d("iQuran Bookmark", "Loading bookmarks, in background");
    	// Loaded here so that the adapter created in onPostExecute sees this surah's bookmarks
    	// through isBookmarked.
    	screen.bookmarks = SurahVerseHelper.loadBookmarks(screen.currentSurah, false, true);

        // onPostExecute ignores the result; all output goes into screen fields.
        return null;
    }
}
