/*
 * Loads one surah into a SurahViewFragment off the UI thread and then rebuilds its verse list.
 * onPreExecute tears down the previous surah's adapter, audio, bookmark cache and action mode, and
 * commits pendingSurah and pendingVerse as the current position. doInBackground builds the shared
 * Surah data, picks a font size and reads the translation. onPostExecute installs a new adapter,
 * scrolls, refreshes the controls and optionally starts audio. Results travel through fragment
 * fields and the static currentSurahData rather than through the return value, so the three phases
 * must run in that order on the same fragment.
 */
package com.quadalix.iQuranCommon.Activities.Fragments;

import android.os.AsyncTask;
import android.support.v4.util.LruCache;
import android.widget.ProgressBar;

import com.quadalix.iQuranCommon.Helpers.AudioHelper;
import com.quadalix.iQuranCommon.Helpers.ChapterHelper;
import com.quadalix.iQuranCommon.Helpers.SurahVerseHelper;
import com.quadalix.iQuranCommon.IO.Surah;
import com.quadalix.iQuranCommon.QuranContext;
import com.quadalix.iQuranCommon.R;
import com.quadalix.iQuranCommon.data.adapters.SurahViewAdapter;

import eu.branebex.labs.android.robotools.settings.RTPrefs;

class SurahViewFragment$SetupSurahAsyncTask extends AsyncTask<Void, Void, Void> {
    private android.content.Context context;
    /**
     * Fragment whose fields carry both the input and the results between the three phases.
     */
    private SurahViewFragment fragment;

    private SurahViewFragment$SetupSurahAsyncTask(SurahViewFragment fragment)
    {
        super();
        this.fragment = fragment;
    }

    SurahViewFragment$SetupSurahAsyncTask(SurahViewFragment fragment, byte accessMarker)
    {
        this(fragment);
    }


    @Override
    protected void onPreExecute()
    {
        com.quadalix.iQuranCommon.IO.Log.c("iQuran", (new StringBuilder("OnPreExecute Surah Loader, Surah: ")).append(fragment.pendingSurah).append("  verse: ").append(fragment.pendingVerse).append("  currSelectedVerse: ").append(fragment.selectedVerse).toString());
        try
        {
            // Runs on the UI thread before loading. Detaching the adapter keeps the list from
            // showing the previous surah while its data is replaced.
            fragment.verseList.setAdapter(null);
        }
        catch(Exception e) { }
        try
        {
            fragment.stopAudio();
        }
        catch(Exception e) { }
        // Replaces the shared bookmark cache with an empty one holding up to 286 entries, so
        // nothing from the previous surah is reused; doInBackground later calls cacheBookmarks.
        SurahViewFragment.bookmarkCache = new LruCache(286);
        // An open verse action mode belongs to the old surah, so it is closed and the nav buttons
        // are re-enabled.
        if(fragment.actionMode != null)
        {
            fragment.actionMode.finish();
            SurahViewFragment.clearActionMode(fragment);
            fragment.enableNavButtons();
        }
        // currentSurah must be set here because doInBackground checks and loads the translation
        // for currentSurah, while it builds the Surah itself from pendingSurah.
        fragment.previousSurah = fragment.currentSurah = fragment.pendingSurah;
        // Selecting pendingVerse now is what makes onPostExecute scroll to the requested verse.
        fragment.setSelectedVerse(fragment.pendingVerse);
        // Resets the stored scroll offset to the top for the new surah.
        fragment.scrollPosition = 0;
        try
        {
            fragment.updateVerseNumberButton();
        }
        catch(Exception e) { }
        // The progress bar shows half progress while loading; 0 is View.VISIBLE.
        ProgressBar loadingProgress = (ProgressBar)fragment.rootView.findViewById(R.id.bh);
        try
        {
            loadingProgress.setProgress(50);
            loadingProgress.setVisibility(0);
        }
        catch(Exception e) { }
    }

    @Override
    protected Void doInBackground(Void params[])
    {
        // Runs on a worker thread. Mode 0 opens the private preferences file that holds the
        // zoomedin flag read below.
        android.content.SharedPreferences mPrefs = QuranContext.getApplication().getSharedPreferences(ChapterHelper.getPrefsName(), 0);
        // The new Surah goes into the static currentSurahData, replacing the previous one before
        // any font is loaded for it.
        SurahViewFragment.currentSurahData = new Surah(QuranContext.getApplication(), fragment.pendingSurah, fragment.translation);
        SurahViewFragment.currentSurahData.startLoading();
        com.quadalix.iQuranCommon.IO.Log.c("iQuran", (new StringBuilder("Surah View Loaded, Screen Details: ")).append(ChapterHelper.isHdpi).append("  ").append(ChapterHelper.isMdpiDensity).append("  ").append(ChapterHelper.isSmallScreen).toString());
        fragment.showBismillah = false;
        // The bismillah is shown only outside the pro version and only for surahs 2 to 77: surah 2
        // gives true, while surahs 1 and 78 give false.
        if(!ChapterHelper.isProVersion && fragment.pendingSurah > 1 && fragment.pendingSurah < 78)
            fragment.showBismillah = true;
        // Justification defaults to on, but the second loadFont argument is false whenever the
        // bismillah is shown, whatever the setting says.
        boolean isJustificationEnabled = RTPrefs.getBoolean(QuranContext.getContext(), R.string.dB, true);
        // The first matching screen flag wins, so a small mdpi screen always gets font 0 and
        // ignores zoom. Otherwise hdpi gives 2, xhdpi 3, xxhdpi 4 and anything else 1, each raised
        // by one when zoomedin is set; for example, a zoomed xhdpi screen gives 4.
        if(ChapterHelper.isMdpiDensity && ChapterHelper.isSmallScreen)
            SurahViewFragment.currentSurahData.loadFont(0, isJustificationEnabled && !fragment.showBismillah);
        else
        if(ChapterHelper.isHdpi)
        {
            if(mPrefs != null && mPrefs.getBoolean("zoomedin", false))
                SurahViewFragment.currentSurahData.loadFont(3, isJustificationEnabled && !fragment.showBismillah);
            else
                SurahViewFragment.currentSurahData.loadFont(2, isJustificationEnabled && !fragment.showBismillah);
        } else
        if(ChapterHelper.isXhdpi)
        {
            if(mPrefs != null && mPrefs.getBoolean("zoomedin", false))
                SurahViewFragment.currentSurahData.loadFont(4, isJustificationEnabled && !fragment.showBismillah);
            else
                SurahViewFragment.currentSurahData.loadFont(3, isJustificationEnabled && !fragment.showBismillah);
        } else
        if(ChapterHelper.isXxhdpi)
        {
            if(mPrefs != null && mPrefs.getBoolean("zoomedin", false))
                SurahViewFragment.currentSurahData.loadFont(5, isJustificationEnabled && !fragment.showBismillah);
            else
                SurahViewFragment.currentSurahData.loadFont(4, isJustificationEnabled && !fragment.showBismillah);
        } else
        if(mPrefs != null && mPrefs.getBoolean("zoomedin", false))
            SurahViewFragment.currentSurahData.loadFont(2, isJustificationEnabled && !fragment.showBismillah);
        else
            SurahViewFragment.currentSurahData.loadFont(1, isJustificationEnabled && !fragment.showBismillah);
        // Translation 0 skips loading, and so does a translation not installed for this surah;
        // either way the previous surah's lines are dropped.
        fragment.translations = null;
        if(fragment.translation != 0 && SurahVerseHelper.isTranslationInstalled(fragment.translation, fragment.currentSurah, QuranContext.getApplication()))
        {
            com.quadalix.iQuranCommon.IO.Log.c("iQuran", (new StringBuilder("Will load translation.... currSelectedVerse: ")).append(fragment.selectedVerse).toString());
            fragment.translations = SurahVerseHelper.getTranslationChapter(fragment.currentSurah, fragment.translation, QuranContext.getApplication());
        }
        com.quadalix.iQuranCommon.IO.Log.c("iQuran", (new StringBuilder("Did load translation? ")).append(fragment.translations != null ? (new StringBuilder("YES: ")).append(fragment.translations.length).toString() : "NO").toString());
        // Runs after the Surah and translation are in place. The null return carries nothing; the
        // results sit in fragment fields.
        fragment.cacheBookmarks();
        return null;
    }



    @Override
    protected void onPostExecute(Void v)
    {
        com.quadalix.iQuranCommon.IO.Log.c("iQuran", "OnPostExecute Surah Loader");
        try
        {
            // Runs on the UI thread after doInBackground. The adapter is created only now, once
            // the surah, font and translations it reads are loaded.
            fragment.verseAdapter = new SurahViewAdapter(fragment);
            fragment.verseList.setAdapter(fragment.verseAdapter);
            com.quadalix.iQuranCommon.IO.Log.c("iQuran", (new StringBuilder("on post, currSelectedVerse: ")).append(fragment.selectedVerse).append("  needToRestoreInSurahState: ").append(fragment.needsRestore).append("  restoredPositionTop: ").append(fragment.restoredPositionTop).toString());
            try
            {
                // Verse 1 counts as no specific target: the list goes to the top and a saved
                // scroll position is restored. Any other verse, such as 5, is scrolled to directly
                // with no restore.
                if(fragment.selectedVerse != 1)
                    SurahViewFragment.scrollToVerse(fragment, fragment.selectedVerse);
                else
                {
                    SurahViewFragment.scrollToVerse(fragment, 0);
                    SurahViewFragment.restoreScrollPosition(fragment);
                }
            }
            catch(Exception ex)
            {
                // A scroll failure is logged, and the refreshes, audio start and progress bar
                // steps below still run.
                ex.printStackTrace();
                com.quadalix.iQuranCommon.IO.Log.b("iQuran", ex.toString());
            }
            fragment.updateFloatingBar();
            fragment.updateAudioButton();
            fragment.updateAudioBubbles();
            SurahViewFragment.finishLoading();
            // When a load was asked to play, playback starts at pendingVerse. The local audio for
            // this reciter and surah is resumed if present; otherwise the surah is downloaded.
            if(fragment.playOnLoad)
            {
                fragment.playingVerse = fragment.pendingVerse;
                if(AudioHelper.isAudioAvailable(fragment.reciter, fragment.currentSurah, QuranContext.getApplication()))
                    SurahViewFragment.resumeAudio(fragment);
                else
                    fragment.downloadAudio(fragment.currentSurah);
            }
            // Cleared whether or not playback started, so the request applies only to this load.
            fragment.playOnLoad = false;
            // Progress goes to full and the bar is hidden; 8 is View.GONE.
            ProgressBar loadingProgress = (ProgressBar)fragment.rootView.findViewById(R.id.bh);
            loadingProgress.setProgress(100);
            loadingProgress.setVisibility(8);
            return;
        }
        catch(Exception e) { }
    }

    private Void loadInBackground()
    {
        android.content.SharedPreferences mPrefs = QuranContext.getApplication().getSharedPreferences(ChapterHelper.getPrefsName(), 0);
        SurahViewFragment.currentSurahData = new Surah(QuranContext.getApplication(), fragment.pendingSurah, fragment.translation);
        SurahViewFragment.currentSurahData.startLoading();
        com.quadalix.iQuranCommon.IO.Log.c("iQuran", (new StringBuilder("Surah View Loaded, Screen Details: ")).append(ChapterHelper.isHdpi).append("  ").append(ChapterHelper.isMdpiDensity).append("  ").append(ChapterHelper.isSmallScreen).toString());
        fragment.showBismillah = false;
        if(!ChapterHelper.isProVersion && fragment.pendingSurah > 1 && fragment.pendingSurah < 78)
            fragment.showBismillah = true;
        boolean isJustificationEnabled = RTPrefs.getBoolean(QuranContext.getContext(), R.string.dB, true);
        if(ChapterHelper.isMdpiDensity && ChapterHelper.isSmallScreen)
            SurahViewFragment.currentSurahData.loadFont(0, isJustificationEnabled && !fragment.showBismillah);
        else
        if(ChapterHelper.isHdpi)
        {
            if(mPrefs != null && mPrefs.getBoolean("zoomedin", false))
                SurahViewFragment.currentSurahData.loadFont(3, isJustificationEnabled && !fragment.showBismillah);
            else
                SurahViewFragment.currentSurahData.loadFont(2, isJustificationEnabled && !fragment.showBismillah);
        } else
        if(ChapterHelper.isXhdpi)
        {
            if(mPrefs != null && mPrefs.getBoolean("zoomedin", false))
                SurahViewFragment.currentSurahData.loadFont(4, isJustificationEnabled && !fragment.showBismillah);
            else
                SurahViewFragment.currentSurahData.loadFont(3, isJustificationEnabled && !fragment.showBismillah);
        } else
        if(ChapterHelper.isXxhdpi)
        {
            if(mPrefs != null && mPrefs.getBoolean("zoomedin", false))
                SurahViewFragment.currentSurahData.loadFont(5, isJustificationEnabled && !fragment.showBismillah);
            else
                SurahViewFragment.currentSurahData.loadFont(4, isJustificationEnabled && !fragment.showBismillah);
        } else
        if(mPrefs != null && mPrefs.getBoolean("zoomedin", false))
            SurahViewFragment.currentSurahData.loadFont(2, isJustificationEnabled && !fragment.showBismillah);
        else
            SurahViewFragment.currentSurahData.loadFont(1, isJustificationEnabled && !fragment.showBismillah);
        fragment.translations = null;
        if(fragment.translation != 0 && SurahVerseHelper.isTranslationInstalled(fragment.translation, fragment.currentSurah, QuranContext.getApplication()))
        {
            com.quadalix.iQuranCommon.IO.Log.c("iQuran", (new StringBuilder("Will load translation.... currSelectedVerse: ")).append(fragment.selectedVerse).toString());
            fragment.translations = SurahVerseHelper.getTranslationChapter(fragment.currentSurah, fragment.translation, QuranContext.getApplication());
        }
        com.quadalix.iQuranCommon.IO.Log.c("iQuran", (new StringBuilder("Did load translation? ")).append(fragment.translations != null ? (new StringBuilder("YES: ")).append(fragment.translations.length).toString() : "NO").toString());
        fragment.cacheBookmarks();
        return null;
    }

    private void applyLoadedSurah()
    {
        com.quadalix.iQuranCommon.IO.Log.c("iQuran", "OnPostExecute Surah Loader");
        try
        {
            fragment.verseAdapter = new SurahViewAdapter(fragment);
            fragment.verseList.setAdapter(fragment.verseAdapter);
            com.quadalix.iQuranCommon.IO.Log.c("iQuran", (new StringBuilder("on post, currSelectedVerse: ")).append(fragment.selectedVerse).append("  needToRestoreInSurahState: ").append(fragment.needsRestore).append("  restoredPositionTop: ").append(fragment.restoredPositionTop).toString());
            try
            {
                if(fragment.selectedVerse != 1)
                    SurahViewFragment.scrollToVerse(fragment, fragment.selectedVerse);
                else
                {
                    SurahViewFragment.scrollToVerse(fragment, 0);
                    SurahViewFragment.restoreScrollPosition(fragment);
                }
            }
            catch(Exception ex)
            {
                ex.printStackTrace();
                com.quadalix.iQuranCommon.IO.Log.b("iQuran", ex.toString());
            }
            fragment.updateFloatingBar();
            fragment.updateAudioButton();
            fragment.updateAudioBubbles();
            SurahViewFragment.finishLoading();
            if(fragment.playOnLoad)
            {
                fragment.playingVerse = fragment.pendingVerse;
                if(AudioHelper.isAudioAvailable(fragment.reciter, fragment.currentSurah, QuranContext.getApplication()))
                    SurahViewFragment.resumeAudio(fragment);
                else
                    fragment.downloadAudio(fragment.currentSurah);
            }
            fragment.playOnLoad = false;
            ProgressBar loadingProgress = (ProgressBar)fragment.rootView.findViewById(R.id.bh);
            loadingProgress.setProgress(100);
            loadingProgress.setVisibility(8);
            return;
        }
        catch(Exception e) { }
    }

    @Override
    protected void onCancelled()
    {
        com.quadalix.iQuranCommon.IO.Log.c("iQuran", "OnCancelled Surah Loader");
        // Called on the UI thread instead of onPostExecute when the task is cancelled. playOnLoad
        // is cleared so a later load does not inherit the play request, and the progress bar is
        // hidden just as after a finished load.
        fragment.playOnLoad = false;
        ProgressBar loadingProgress = (ProgressBar)fragment.rootView.findViewById(R.id.bh);
        loadingProgress.setProgress(100);
        loadingProgress.setVisibility(8);
    }

}
