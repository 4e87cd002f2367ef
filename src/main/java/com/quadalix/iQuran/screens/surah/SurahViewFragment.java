/*
 * Shows one surah as a scrolling verse list and runs everything around it: loading, bookmarks with
 * notes and tags, translation and reciter choice, playback through AudioService and downloads
 * through SurahDownloadService. A SurahLoadTask builds the shared static Surah, the translation
 * lines and the bookmark cache off the UI thread, then installs a VerseAdapter. handleIntent and
 * loadSurah pick the surah and verse from the launching intent or from saved preferences. Audio
 * state arrives as local broadcasts in audioReceiver and download state as global broadcasts in
 * DownloadEventsReceiver; their handlers switch the play icon, repeat bubbles, row highlights and
 * progress row. Scrolling feeds updateScrollOffset, which slides the navigation bar away, and
 * updateVerseMarkers, which keeps each verse marker near the visible top of its row.
 */
package com.quadalix.iQuran.screens.surah;

import android.support.v4.util.LruCache;
import android.support.v7.view.ActionMode;

import android.app.Activity;
import android.app.SearchManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.quadalix.iQuran.R;
import com.quadalix.iQuran.bookmarks.BookmarkStore;
import com.quadalix.iQuran.data.model.Bookmark;
import com.quadalix.iQuran.data.model.Surah;
import com.quadalix.iQuran.iQuran;
import com.quadalix.iQuran.logging.Logger;
import com.quadalix.iQuran.screens.bookmarks.BookmarksActivity;
import com.quadalix.iQuran.screens.dialogs.TagsDialog;
import com.quadalix.iQuran.screens.index.IndexFragment;
import com.quadalix.iQuran.screens.index.IndexScreen;
import com.quadalix.iQuran.screens.search.SearchActivity;
import com.quadalix.iQuran.screens.settings.AudioManagerActivity;
import com.quadalix.iQuran.screens.settings.SettingsActivity;
import com.quadalix.iQuran.screens.stopsigns.StopSignsActivity;
import com.quadalix.iQuran.screens.supplications.DuasListActivity;
import com.quadalix.iQuran.screens.surah.s.VerseAdapter;
import com.quadalix.iQuran.screens.tajweed.TajweedActivity;
import com.quadalix.iQuran.services.SurahDownloadService;
import com.quadalix.iQuran.services.SurahDownloadTask;
import com.quadalix.iQuran.services.audio.AudioRequest;
import com.quadalix.iQuran.services.audio.AudioService;
import com.quadalix.iQuran.services.audio.GroupEndBehavior;
import com.quadalix.iQuran.util.AudioFiles;
import com.quadalix.iQuran.util.QuranUtils;
import com.quadalix.iQuran.util.VerseHelper;
import com.quadalix.iQuran.widgets.FrameTouchListener;
import com.quadalix.iQuran.widgets.ObservableScrollView;
import com.quadalix.iQuran.widgets.TouchableFrameLayout;

import app.prefs.PrefsUtil;
import app.ui.DialogUtil;

import io.reactivex.Completable;
import io.reactivex.disposables.CompositeDisposable;

import java.util.Collection;
import java.util.concurrent.TimeUnit;

public class SurahViewFragment
    extends Fragment
    implements FrameTouchListener, AdapterView.OnItemLongClickListener, View.OnClickListener, AbsListView.OnScrollListener, View.OnTouchListener
{
  /**
   * Shared across instances: maps "surah:verse" keys to either that verse's Bookmark or a plain
   * Object meaning the store was checked and holds none. SurahLoadTask replaces it with an empty
   * cache before each load, and loadBookmarkCache then fills one entry per verse of the current
   * surah.
   */
  private static LruCache<String, Object> bookmarkCache = new LruCache<String, Object>(286);
  /**
   * Static flag that makes onScroll return early; handleFastScrollTouch sets it around its tap
   * scroll.
   */
  private static boolean scrollSuppressed;
  /**
   * Translation shown under each verse. handleIntent reloads it from preferences and keeps only 0,
   * 3 or 1000 there, while changeTranslation can store other ids. 0 means no translation; with
   * 1000, onActivityResult writes edited notes straight into the translation lines.
   */
  public int translatorId = 3;
  // Used to keep trakc of currently loaded surah
  private static Surah currentSurah;
  /**
   * Set when a fast-scroll drag leaves the left strip, so the lift that follows does not jump to
   * the last computed verse.
   */
  private boolean fastScrollReleased = false;
  private Handler handler = new Handler();
  /**
   * Pixel height of navButtonsLayout, refreshed by the global layout listener in setupSurahView;
   * it is the distance the bar can slide up.
   */
  private int navButtonsHeight;
  private FrameLayout navButtonsLayout;
  /**
   * Surah and verse the next SurahLoadTask opens; onPreExecute copies targetSurah into surahNumber
   * and selects targetVerse.
   */
  int targetSurah = 1;
  int targetVerse = 1;
  /**
   * Set for surahs 2 to 77 by handleIntent and the loaders; the tajweed legend bar then stays
   * hidden and initFont gets false for its tajweed argument.
   */
  boolean tajweedVisible;
  private View actionBarView;
  /**
   * Index chosen in the ayah-repeat dialog and stored as currAyahBubble; 8 is shown as a fixed
   * symbol, any other value n as the number n + 1.
   */
  private int ayahRepeatMode;
  /**
   * Which title form updateTitleBar shows; cycled 0 to 3 by taps on the title overlay and reset to
   * 0 on each load.
   */
  int titleStyle;
  private View surahView;
  /**
   * When true, handleIntent ignores both the intent extras and the saved position, and loadSurah
   * skips its scrolls. Set before leaving for editors, share or compare screens and cleared at the
   * end of loadSurah and handleIntent.
   */
  private boolean ignoreRestore;
  /**
   * Set from the saved inSurahView flag; the next delayed step of scrollListToVerse then places
   * the verse at restoredTop instead of the top edge and clears this flag.
   */
  private boolean needToRestoreState;
  private ActionMode actionMode;
  /**
   * Gates whether onPause stores the in-surah flag and row offset; onResume sets it, while leaving
   * for other screens, back and home clear it.
   */
  private boolean canSaveState;
  /**
   * Translation text per verse at index verse - 1, or null when none is loaded; filled by
   * SurahLoadTask or changeTranslation.
   */
  private String[] translationLines;
  /**
   * True from showAudioBubbles until onPlaybackStopped; selects the playing layout, blocks the
   * reciter and translator dialogs and lets the repeat bubbles act.
   */
  private boolean playing;
  private TouchableFrameLayout surahListLayout;
  private ObservableScrollView verseList;
  /**
   * Current loader; every new load cancels it first while it is still running, and a cancelled
   * AsyncTask runs onCancelled instead of onPostExecute.
   */
  private SurahLoadTask loaderTask;
  /**
   * Surah whose verses fill the list; set in SurahLoadTask.onPreExecute, and by audio broadcasts
   * when playback moves to another surah.
   */
  private int surahNumber;
  private boolean showSurahMenu;
  /**
   * Group-size index from preferences (currVerseRange): 1 to 3 mean that count, 4 to 7 mean 5, 10,
   * 15 and 20, 8 means 30 and 9 means 50, as getVerseRangeCount computes.
   */
  private int verseRange;
  /**
   * Surah end behaviour from currSurahBubble: 0 stop, 1 play the next surah, 2 repeat the surah,
   * as mapped by getRepeatMode.
   */
  private int surahRepeatMode;
  /**
   * Counter taken from the versesPlayed extra of AyahChanged broadcasts; updateRepeatBubbles
   * subtracts it from the group size to show what is left.
   */
  private int timesAyahPlayed;
  /**
   * Surah passed to the last download request; SurahLoadTask also resets it to the surah being
   * loaded.
   */
  private int downloadingSurah = 0;
  private SurahDownloadService downloadService;
  private boolean serviceBound = false;
  /**
   * Baseline offset for updateScrollOffset's state machine: where the list stood when the bar was
   * last fully hidden, or fully shown again while revealing.
   */
  private int lastScrollTop = 0;
  // 0 - unknown   1 going up  2 going down
  private int scrollState = 0;
  /**
   * Cached estimate of the pixels scrolled above the first visible row, recomputed in
   * getScrollOffset only when the first visible position changes.
   */
  private int scrollOffset = 0;
  private int lastFirstPosition = 0;
  /**
   * First visible position at the end of the previous updateScrollOffset call; a change means
   * getScrollOffset's estimate jumped, so state 2 resets its shift.
   */
  private int lastFirstVisible = 0;
  /**
   * Verse the user is on. 0 is the Bismillah row in surahs other than 1 and 9; list position p is
   * verse p there and verse p + 1 in surahs 1 and 9. Drives highlighting, the verse menu and where
   * playback starts.
   */
  private int selectedVerse;
  private int reciterId = 0;
  /**
   * Verse the audio service reports as playing; rows with this verse get the playing colour while
   * playing is true.
   */
  private int playingVerse;
  /**
   * Verse picked by the current fast-scroll drag, kept between 1 and the surah's verse count.
   */
  private int fastScrollVerse;
  private boolean fastScrollActive = false;
  /**
   * Start audio once the next SurahLoadTask finishes; cleared at the end of onPostExecute and in
   * onCancelled.
   */
  boolean playAfterLoad = false;
  /**
   * Top offset in pixels of the first row saved by onPause; applied once by scrollListToVerse when
   * needToRestoreState is set, then reset to 0.
   */
  private int restoredTop = 0;
  /**
   * Verse a finished fast-scroll is heading to. While set, onScroll skips rows above it and
   * updateVerseMarkers leaves that row alone; the first other row it meets resets the padding and
   * sets this to -1.
   */
  private static int pendingScrollPosition;
  /**
   * Last orientation handled by updateOrientation; it starts at 0,
   * Configuration.ORIENTATION_UNDEFINED, so the first call always applies a layout.
   */
  private int orientation = 0;
  /**
   * Holds the delayed CONNECT request from onResume; onPause clears it, so pausing within 250 ms
   * drops the request.
   */
  private CompositeDisposable subscriptions = new CompositeDisposable();
  /**
   * Binding to SurahDownloadService made in onResume and released in onStop.
   */
  private ServiceConnection serviceConnection = new ServiceConnection()
  {
    @Override
    public void onServiceConnected(ComponentName name, IBinder service)
    {
      // We've bound to LocalService, cast the IBinder and get LocalService instance
      SurahDownloadService.LocalBinder binder = (SurahDownloadService.LocalBinder) service;
      downloadService = binder.getService();

      onServiceBound();
    }

    @Override
    public void onServiceDisconnected(ComponentName name)
    {
    }
  };
  /**
   * Registered on the activity in onCreateView and unregistered in onDestroy, so download events
   * still arrive while the fragment is paused or stopped.
   */
  private DownloadEventsReceiver downloadReceiver = new DownloadEventsReceiver();
  /**
   * Maps a tajweed legend button id to section 0 to 4 of TajweedActivity; an id not listed opens
   * section 0.
   */
  private void openTajweedSection(int tajweedId)
  {
    int section = 0;

    if (tajweedId == R.id.TajweedGhunna)
      section = 0;
    else if (tajweedId == R.id.TajweedIkhfa)
      section = 1;
    else if (tajweedId == R.id.TajweedIdgham)
      section = 2;
    else if (tajweedId == R.id.TajweedIqlab)
      section = 3;
    else if (tajweedId == R.id.TajweedQalqala)
      section = 4;

    Intent intent = new Intent(getActivity(), TajweedActivity.class);
    intent.putExtra("section", section);
    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
    startActivity(intent);
  }

  /**
   * Contextual menu shown after a long press on a verse. Bookmark, tag and compare act at once in
   * onActionItemClicked; note and share are only recorded there and run in onDestroyActionMode
   * after the mode closes.
   */
  private class BookmarkMenuCallback
    implements ActionMode.Callback
  {
    /**
     * Record whether an item was picked and which one, for onDestroyActionMode; -1 means none.
     */
    private boolean menuItemPicked = false;
    private int selectedItemId = -1;

    @Override
    public boolean onCreateActionMode(ActionMode mode, Menu menu)
    {
      // Reset so a mode closed without a pick does nothing in onDestroyActionMode.
      menuItemPicked = false;
      getActivity().getMenuInflater().inflate(R.menu.surahview_context_menu, menu);
      return true;
    }

    @Override
    public boolean onPrepareActionMode(ActionMode mode, Menu menu)
    {
      // Items are addressed by positions 2, 3 and 4 of surahview_context_menu, so reordering that
      // menu changes which items these lines relabel.
      if (isBookmarked(selectedVerse))
      {
        menu.getItem(4).setTitle(getString(R.string.list_menu_unbookmark));
        menu.getItem(4).setIcon(R.drawable.remove_bookmark_icon);
      }
      else
      {
        menu.getItem(4).setTitle(getString(R.string.list_menu_bookmark));
        menu.getItem(4).setIcon(R.drawable.add_bookmark_icon);
      }

      if (hasTags(selectedVerse))
      {
        menu.getItem(3).setTitle(getString(R.string.list_menu_edit_tags));
        menu.getItem(3).setIcon(R.drawable.tag_icon_tagged);
      }
      else
      {
        menu.getItem(3).setTitle(getString(R.string.list_menu_tags));
        menu.getItem(3).setIcon(R.drawable.tag_icon);
      }

      if (hasNote(selectedVerse))
      {
        menu.getItem(2).setTitle(getString(R.string.list_menu_editnote));
        menu.getItem(2).setIcon(R.drawable.edit_note_icon);
      }
      else
      {
        menu.getItem(2).setTitle(getString(R.string.list_menu_addnote));
        menu.getItem(2).setIcon(R.drawable.add_note_icon);
      }


      return false;
    }

    @Override
    public boolean onActionItemClicked(ActionMode mode, MenuItem item)
    {
      menuItemPicked = true;
      selectedItemId = item.getItemId();

      // Toggle and close the mode here; the nav buttons are re-enabled right away as well as in
      // onDestroyActionMode.
      if (selectedItemId == R.id.verse_menu_bookmark)
      {
        toggleBookmark(selectedVerse);
        if (actionMode != null)
        {
          actionMode.finish();
          enableNavButtons();
        }
      }
      else if (selectedItemId == R.id.verse_menu_tag)
      {
        // Tags live on a bookmark, so one is created first; a null result (limit reached or store
        // error) skips the dialog.
        final Bookmark bk = addBookmark(selectedVerse);
        if (bk != null && !BookmarkStore.instance.hasError())
        {
          // After the dialog the bookmark is fetched again from the store, given the new tags and
          // saved, and the cache entry is replaced by the saved copy so the row icons match.
          TagsDialog.show(getActivity(), bk, (taggedBookmark, tags) ->
          {
            if (tags != null)
              if (tags.toArray() != null)
                Logger.debug("BOOKMARK", "tags MODIFIED: " + tags.toArray().toString());

            Bookmark bookmark = BookmarkStore.instance.findBookmark(bk.getSurah(), bk.getVerse(), true);
            Bookmark changedBookmark = null;
            if (bookmark != null)
            {
              bookmark.setTags(tags);
              changedBookmark = BookmarkStore.instance.saveBookmark(bookmark);
            }

            if (changedBookmark != null)
              updateCachedBookmark(selectedVerse, changedBookmark);


            if (actionMode != null)
              actionMode.finish();

            // Recolour the visible rows and move the markers, since the tag icon of this verse may
            // have changed.
            refreshVisibleRows(verseList.getLastVisiblePosition() + 1 - verseList.getFirstVisiblePosition(), true);
          });
        }
        else
        {
          // Only a store error gets an alert here; a null bookmark from the limit check has
          // already shown its own.
          if (BookmarkStore.instance.hasError())
            DialogUtil.showAlertRes(getActivity(), R.drawable.icon, R.string.no_sd_card_title, R.string.no_sd_card_bookmark_notice);
        }
      }
      else if (selectedItemId == R.id.verse_menu_translation)
      {
        openTranslationCompare(selectedVerse);
      }
      else
      {
        // Note, share and any other item just close the mode; onDestroyActionMode runs next and
        // does the work for note and share.
        mode.finish();
        actionMode = null;
      }

      return true;
    }

    @Override
    public void onDestroyActionMode(ActionMode mode)
    {
      // Runs however the mode ends, including finish() calls elsewhere, so the navigation buttons
      // come back in every case.
      enableNavButtons();
      actionMode = null;

      if (menuItemPicked)
      {
        // Bookmark was fully handled in onActionItemClicked, so only note and share remain.
        if (selectedItemId != -1 && selectedItemId != R.id.verse_menu_bookmark)
        {
          if (selectedItemId == R.id.verse_menu_note)
            openNoteEditor(selectedVerse);
          else if (selectedItemId == R.id.verse_menu_share)
          {
            // Keeps the return from the chooser from reapplying the intent or the saved position.
            ignoreRestore = true;
            final Intent shareIntent = new Intent(Intent.ACTION_SEND);
            // Translator 10 sends HTML, with <br> line breaks and the text passed through
            // Html.fromHtml; every other translator sends plain text with newlines.
            boolean sendHTML = translatorId == 10;
            if (sendHTML)
              shareIntent.setType("text/html");
            else
              shareIntent.setType("text/plain");

            shareIntent.putExtra(Intent.EXTRA_TEXT, sendHTML ? Html.fromHtml(buildShareText(selectedVerse, sendHTML)) : buildShareText(selectedVerse, sendHTML));

            startActivity(Intent.createChooser(shareIntent, getResources().getString(R.string.list_menu_share_verse)));
          }
        }
      }
    }
  }

  /**
   * Receives AudioStatusUpdate, AyahChanged and SuraChanged broadcasts registered in onResume.
   * SuraChanged is checked first and reloads the list at the reported ayah; otherwise the status
   * extra selects 1 for a playing update, 2 for the paused icon and 0 for stopped, and any other
   * value is ignored.
   */
  final BroadcastReceiver audioReceiver = new BroadcastReceiver()
  {
    @Override
    public void onReceive(Context context, Intent intent)
    {
      if (intent == null)
        return;

      // Broadcasts can arrive after the fragment is detached, when its views and resources are no
      // longer usable.
      if (!isAdded())
        return;

      int status = intent.getIntExtra("status", -1);
      int sura = intent.getIntExtra("sura", -1);
      int ayah = intent.getIntExtra("ayah", -1);
      int timesAyahPlayed = intent.getIntExtra("timesAyahPlayed", -1);
      int versesPlayed = intent.getIntExtra("versesPlayed", -1);
      boolean ayahChanged = "com.quadalix.iQuran.audio.AyahChanged".equals(intent.getAction());
      boolean suraChanged = !ayahChanged && "com.quadalix.iQuran.audio.SuraChanged".equals(intent.getAction());
      AudioRequest req = (AudioRequest) intent.getSerializableExtra("request");

      if (suraChanged)
      {
        // The new surah loads at the reported ayah; playing is cleared so togglePlayback starts
        // playback again, or requests a download when that surah's audio is missing.
        surahNumber = sura;
        playingVerse = ayah;
        SurahViewFragment.this.timesAyahPlayed = 0;
        startLoading(surahNumber, ayah);
        playing = false;
        togglePlayback();
      }
      else
      if (status == 1)
      {
        onAudioStatus(sura, ayah, timesAyahPlayed, versesPlayed, ayahChanged);
      }
      else
      if (status == 2)
      {
        setPauseIcon();
      }
      else
      if (status == 0)
        onAudioStopped();
    }
  };

  /**
   * Each audio control sends an action intent to AudioService and returns quietly when the
   * fragment has no context.
   */
  private void fastForwardAudio()
  {
    Logger.debug("iQuran Audio", "Audio FF Clicked  currPlayingVerse: " + playingVerse);

    Context ctx = getContext();
    if (ctx == null)
      return;

    final Intent intent = new Intent(ctx, AudioService.class);
    intent.setAction("com.quadalix.iQuran.action.SKIP");
    ctx.startService(intent);
  }

  private void pauseAudio()
  {
    Logger.debug("iQuran Audio", "Audio Pause Clicked  currPlayingVerse: " + playingVerse);

    Context ctx = getContext();

    if (ctx == null)
      return;

    final Intent intent = new Intent(ctx, AudioService.class);
    // Same action startPlayback uses, but with no PLAY_INFO request attached.
    intent.setAction("com.quadalix.iQuran.action.PLAYBACK");
    ctx.startService(intent);
  }

  private void rewindAudio()
  {
    Logger.debug("iQuran Audio", "Audio RR Clicked");

    Context ctx = getContext();

    if (ctx == null)
      return;

    final Intent intent = new Intent(ctx, AudioService.class);
    intent.setAction("com.quadalix.iQuran.action.REWIND");
    ctx.startService(intent);
  }

  /**
   * Fills the shared cache with one entry per verse of surahNumber: the verse's Bookmark or a
   * plain Object as a known-absent marker, so later lookups skip the store. For a 7-verse surah n
   * with a bookmark on verse 3, key "n:3" gets that bookmark and the other six keys get markers.
   * Nothing is cached when the store returns null.
   */
  private void loadBookmarkCache()
  {
    Collection<Bookmark> bookmarks = BookmarkStore.instance.getSurahBookmarks(surahNumber, 0, true);
    if (bookmarks != null)
    {
      for (int i = 1; i <= QuranUtils.getVersesInSurah(surahNumber); i++)
      {
        String key = surahNumber + ":" + i;
        boolean foundEntry = false;
        // Linear scan of the surah's bookmarks for each verse; the first match wins.
        for (Bookmark bk : bookmarks)
          if (bk.getVerse() == i)
          {
            foundEntry = true;
            bookmarkCache.put(key, bk);
            break;
          }
        if (!foundEntry)
          bookmarkCache.put(key, new Object());
      }
    }
  }

  /**
   * Disables the previous/next surah controls of both the portrait bar and the landscape action
   * bar, while the verse menu is open or playback runs.
   */
  private void disableNavButtons()
  {
    ImageView navRight = (ImageView) surahView.findViewById(R.id.SurahTopRightButton);
    ImageView navRightLS = (ImageView) actionBarView.findViewById(R.id.LSRightOrn);
    ImageView navLeft = (ImageView) surahView.findViewById(R.id.SurahTopLeftButton);
    ImageView navLeftLS = (ImageView) actionBarView.findViewById(R.id.LSLeftOrn);

    navLeft.setEnabled(false);
    navRight.setEnabled(false);
    navLeftLS.setEnabled(false);
    navRightLS.setEnabled(false);
  }

  private void enableNavButtons()
  {
    ImageView navRight = (ImageView) surahView.findViewById(R.id.SurahTopRightButton);
    ImageView navRightLS = (ImageView) actionBarView.findViewById(R.id.LSRightOrn);
    ImageView navLeft = (ImageView) surahView.findViewById(R.id.SurahTopLeftButton);
    ImageView navLeftLS = (ImageView) actionBarView.findViewById(R.id.LSLeftOrn);

    navLeft.setEnabled(true);
    navRight.setEnabled(true);
    navLeftLS.setEnabled(true);
    navRightLS.setEnabled(true);
  }

  /**
   * Static accessor for the Surah built by the last SurahLoadTask; null until a load has run its
   * background step.
   */
  public static Surah getCurrentSurah()
  {
    return currentSurah;
  }

  /**
   * Hiding the bar changes the list height, so markers are recomputed after 50 ms once layout has
   * run.
   */
  private void hideBottomAudioButtons()
  {
    LinearLayout bottomLayout = (LinearLayout) surahView.findViewById(R.id.SurahBottomAudioButtons);
    bottomLayout.setVisibility(View.GONE);

    handler.postDelayed(() ->
    {
      updateVerseMarkers(verseList.getLastVisiblePosition() + 1 - verseList.getFirstVisiblePosition());
    }, 50);
  }

  /**
   * Swaps the download progress row back for the reciter label and the play button.
   */
  private void hideDownloadProgress()
  {
    LinearLayout downloadProgress = (LinearLayout)actionBarView.findViewById(R.id.SurahActionBarDownloadProgressContainer);
    downloadProgress.setVisibility(View.GONE);
    LinearLayout reciterContainer = (LinearLayout)actionBarView.findViewById(R.id.ReciterContainer);
    reciterContainer.setVisibility(View.VISIBLE);
    ImageView playBtn = (ImageView) actionBarView.findViewById(R.id.SurahActionBarSurahPlayButton);
    playBtn.setVisibility(View.VISIBLE);
  }

  /**
   * Fades the fast-scroll overlay out over 200 ms; fillAfter keeps it transparent without changing
   * its visibility. After 50 ms the selection is taken from the new first visible row and the
   * markers are reset and recomputed.
   */
  private void hideFastScroll()
  {
    Logger.debug("iQuran FastScroll", "[FAST SCROLL] HIDE");

    AlphaAnimation anim = new AlphaAnimation(1.0f, 0.0f);
    anim.setStartOffset(0);
    anim.setDuration(200);
    anim.setFillAfter(true);

    FrameLayout fastScrollLayout = (FrameLayout) getActivity().findViewById(R.id.FastScrollLayout);
    fastScrollLayout.startAnimation(anim);

    ImageView fastScrollArrows = (ImageView) getActivity().findViewById(R.id.FastScrollArrows);
    fastScrollArrows.clearAnimation();

    verseList.requestLayout();

    handler.postDelayed(() ->
    {
      refreshSelectedVerse();
      refreshVerseMarkers(verseList.getLastVisiblePosition() + 1 - verseList.getFirstVisiblePosition());
      updateVerseMarkers(verseList.getLastVisiblePosition() + 1 - verseList.getFirstVisiblePosition());
    }, 50);
  }

  /**
   * Lookups are null-checked because this runs in either orientation.
   */
  private void hideLandscapeAudio()
  {
    LinearLayout landscapeLayout = (LinearLayout) actionBarView.findViewById(R.id.LandscapeAudioLayout);
    if (landscapeLayout != null)
      landscapeLayout.setVisibility(View.GONE);

    TextView paddingText = (TextView) actionBarView.findViewById(R.id.TxtLSAudioPadding);
    if (paddingText != null)
      paddingText.setVisibility(View.GONE);
  }

  /**
   * Removes the legend bar and the 30 dp bottom padding that showTajweedBar adds.
   */
  private void hideTajweedBar()
  {
    FrameLayout tajweedBar = (FrameLayout) getActivity().findViewById(R.id.TajweedBar);
    tajweedBar.setVisibility(View.GONE);

    verseList.setClipToPadding(false);
    verseList.setPadding(0, 0, 0, 0);

    handler.postDelayed(() ->
    {
      updateVerseMarkers(verseList.getLastVisiblePosition() + 1 - verseList.getFirstVisiblePosition());
    }, 50);
  }

  /**
   * Binds views once after inflation: labels, list listeners and click listeners. The global
   * layout listener runs after every layout pass, which is where navButtonsLayout's real height
   * first becomes known.
   */
  private void setupSurahView()
  {
    Logger.debug("iQuran", "Setting up surah view");

    TextView transText = (TextView) actionBarView.findViewById(R.id.SurahTopTranslator);
    transText.setTextColor(Color.WHITE);
    transText.setText(getResources().getString(QuranUtils.getTranslatorNameRes(translatorId)));
    TextView reciterText = (TextView) actionBarView.findViewById(R.id.SurahTopReciter);
    reciterText.setTextColor(Color.WHITE);
    reciterText.setText(getResources().getString(QuranUtils.getReciterNameRes(reciterId)));

    LinearLayout surahAudioLayout = (LinearLayout) surahView.findViewById(R.id.SurahBottomAudioButtons);
    surahAudioLayout.setVisibility(View.GONE);

    surahListLayout = (TouchableFrameLayout)surahView.findViewById(R.id.SurahListLayout);
    surahListLayout.setOnFrameLayoutTouchListener(this);

    navButtonsLayout = (FrameLayout) surahView.findViewById(R.id.SurahNavButtonsLayout);

    hideDownloadProgress();

    verseList = (ObservableScrollView) surahView.findViewById(R.id.SurahList);
    verseList.setDividerHeight(0);
    verseList.setItemsCanFocus(true);
    verseList.setOnScrollListener(this);
    verseList.setOnTouchListener(this);
    verseList.setOnItemLongClickListener(this);
    verseList.getViewTreeObserver().addOnGlobalLayoutListener(
      () ->
      {
        updateScrollOffset();
        navButtonsHeight = navButtonsLayout.getHeight();
      }
    );

    // Views inside the fragment layout; setClickListeners skips ids the current layout lacks.
    int[] idsToSetClick = {R.id.SurahTopRightButton, R.id.SurahTopLeftButton, R.id.SurahUnderlayOverlay, R.id.BottomAudioRR, R.id.BottomAudioFF,
                           R.id.BottomAudioPause, R.id.TajweedQalqala, R.id.TajweedIqlab, R.id.TajweedIdgham, R.id.TajweedIkhfa, R.id.TajweedGhunna};

    setClickListeners(SurahViewFragment.this, surahView, idsToSetClick);


    // Views inside the action bar, including landscape-only controls.
    idsToSetClick = new int[] {R.id.TransContainer, R.id.ReciterContainer, R.id.LSRightOrn, R.id.LSLeftOrn, R.id.SurahActionBarSurahPlayButton,
                               R.id.SurahRepeatBubble, R.id.AyahRepeatBubble, R.id.LSAudioRR, R.id.LSAudioFF, R.id.LSAudioPause,
                               R.id.DownloadAudioCancel};

    setClickListeners(this, actionBarView, idsToSetClick);
  }

  /**
   * Pushes only the ayah repeat index to AudioService; group settings go separately through
   * sendGroupSettings.
   */
  private void sendRepeatSettings()
  {
    Context ctx = getContext();
    if (ctx == null)
      return;

    Intent intent = new Intent(ctx, AudioService.class);
    intent.setAction("com.quadalix.iQuran.action.UPDATE_PLAY_PARAMS");

    intent.putExtra("com.quadalix.iQuran.extra.AYAH_REPEAT", ayahRepeatMode);

    ctx.startService(intent);
  }

  /**
   * Reciter and translator cannot change while audio plays.
   */
  private void onReciterClick()
  {
    if (!playing)
      showReciterDialog();
  }

  /**
   * Sends group size and end behaviour derived from the repeat settings; verse range 5 with surah
   * mode 2 gives size 10 and REPEAT.
   */
  private void sendGroupSettings()
  {
    Context ctx = getContext();
    if (ctx == null)
      return;

    Intent intent = new Intent(ctx, AudioService.class);
    intent.setAction("com.quadalix.iQuran.action.UPDATE_PLAY_PARAMS");

    intent.putExtra("com.quadalix.iQuran.extra.GROUP_SIZE", getVerseRangeCount(surahRepeatMode, verseRange));
    intent.putExtra("com.quadalix.iQuran.extra.GROUP_END_BEHAVIOR", getRepeatMode(surahRepeatMode));

    ctx.startService(intent);
  }

  private void onTranslatorClick()
  {
    if (!playing)
      showTranslatorDialog();
  }

  /**
   * Slides navButtonsLayout up as the list scrolls away from its start and back as it returns,
   * using scrollState: 0 follows the list top until the bar is fully out, 1 keeps it hidden while
   * tracking the offset, 2 reveals it by the distance scrolled back. The translation is clamped to
   * -navButtonsHeight, and the fast-scroll layout's top padding follows the bar's visible part.
   */
  private void updateScrollOffset()
  {
    if (navButtonsLayout == null || verseList == null)
      return;

    // Offset is zero or negative: the first row's top plus an estimate of -50 dp per row above it.
    int offset = getScrollOffset(true);
    switch (scrollState)
    {
      case 1:
      {
        // Offset rising at the same first row means the list is moving back toward its start;
        // switch to revealing.
        if (offset > lastScrollTop && lastFirstVisible == verseList.getFirstVisiblePosition())
        {
          scrollState = 2;
        }
        else
          lastScrollTop = offset;

        break;
      }
      case 2:
      {
        // Example with navButtonsHeight 100 and lastScrollTop -1000: offset -980 gives shift -80,
        // so 20 px of the bar show; offset -880 gives shift 20, so the bar shows fully and the
        // baseline moves to -980.
        int shift;
        // A new first row makes the estimate jump, so the shift starts at 0: the bar shows fully
        // and the baseline is reset below.
        if (lastFirstVisible != verseList.getFirstVisiblePosition())
          shift = 0;
        else
          shift = offset - lastScrollTop - navButtonsHeight;

        if (shift >= 0)
        {
          lastScrollTop = offset - navButtonsHeight;
          shift = 0;
        }


        // Back at the very start of the list; return to state 0 and follow the list top.
        if (offset > 0)
        {
          scrollState = 0;
          shift = offset;
        }

        // Scrolled away again by more than the bar height; hide it and restart tracking from here.
        if (shift < -navButtonsHeight)
        {
          scrollState = 1;
          lastScrollTop = offset;
        }

        offset = shift;
        break;
      }
      case 0:
      {
        // we know nothing
        if (offset < -navButtonsHeight)
        {
          // The list top has moved past the bar's height, so the bar is fully out and tracking
          // starts.
          scrollState = 1;
          lastScrollTop = getScrollOffset(false);
        }
        break;
      }
      default:
        offset = 0;
    }


    // E.g. offset -250 with a 100 px bar becomes -100.
    if (-offset > navButtonsHeight)
      offset = -navButtonsHeight;

    lastFirstVisible = verseList.getFirstVisiblePosition();
    navButtonsLayout.setTranslationY(offset);

    FrameLayout fastScrollLayout = (FrameLayout) surahView.findViewById(R.id.FastScrollLayout);
    // Fast-scroll content starts below the visible part of the bar: offset -30 with a 100 px bar
    // gives 70 px of padding.
    fastScrollLayout.setPadding(0, navButtonsLayout.getVisibility() == View.VISIBLE ? offset + navButtonsHeight : 0, 0, 0);
  }

  /**
   * Makes the verse at the top of the list the selected one, e.g. first visible position 10
   * selects verse 10, or 11 in surahs 1 and 9, then recolours the rows.
   */
  private void refreshSelectedVerse()
  {
    int refreshVisibleRowNow = verseList.getFirstVisiblePosition();
    Logger.debug("iQuran", "Setting currSelectedVerse refreshVisibleRowNow: " + refreshVisibleRowNow);

    selectedVerse = surahNumber == 1 || surahNumber == 9 ? refreshVisibleRowNow + 1 : refreshVisibleRowNow;

    refreshRows(verseList.getLastVisiblePosition() + 1 - verseList.getFirstVisiblePosition());
  }

  /**
   * Clearing inSurahView and listItemTop means the next entry does not restore the old in-surah
   * scroll offset.
   */
  private void clearSurahState()
  {
    Logger.debug("iQuran", "Removing in surah state, needToRestoreInSurahState: " + needToRestoreState);
    SharedPreferences prefs = iQuran.getInstance().getSharedPreferences(QuranUtils.getSurahPrefsName(), 0);
    SharedPreferences.Editor ed = prefs.edit();
    ed.putInt("inSurahView", 0);
    ed.putInt("listItemTop", 0);
    ed.apply();
  }

  /**
   * Shows the paused variant of both pause buttons after a status 2 broadcast.
   */
  private void setPauseIcon()
  {
    ImageView bottomBarPause = (ImageView) surahView.findViewById(R.id.BottomAudioPause);
    ImageView actionBarPause = (ImageView) actionBarView.findViewById(R.id.LSAudioPause);
    bottomBarPause.setBackgroundResource(R.drawable.sura_play_pause_t);
    actionBarPause.setBackgroundResource(R.drawable.sura_play_pause_ls_t);
  }

  private void onAudioStopped()
  {
    onPlaybackStopped();
  }

  /**
   * Hides the translator and reciter labels when their fade-out ends, so they stay hidden after
   * the animation's effect is gone.
   */
  Animation.AnimationListener hideTransListener = new Animation.AnimationListener()
  {
    @Override
    public void onAnimationEnd(Animation animation)
    {
      LinearLayout transLayout = (LinearLayout) actionBarView.findViewById(R.id.TransAndRecitContainer);
      transLayout.setVisibility(View.INVISIBLE);
    }

    /**
     * Called when an animation we are watching repeats.
     */
    @Override
    public void onAnimationRepeat(Animation animation)
    {

    }

    /**
     * Called when an animation we are watching starts.
     */
    @Override
    public void onAnimationStart(Animation animation)
    {

    }
  };

  /**
   * Hides the repeat bubbles when their fade-out after playback ends.
   */
  Animation.AnimationListener hideBubbleListener = new Animation.AnimationListener()
  {
    @Override
    public void onAnimationEnd(Animation animation)
    {
      LinearLayout repeatLayout = (LinearLayout) actionBarView.findViewById(R.id.RepeatBubbleLayout);
      repeatLayout.setVisibility(View.INVISIBLE);
    }

    /**
     * Called when an animation we are watching repeats.
     */
    @Override
    public void onAnimationRepeat(Animation animation)
    {
    }

    /**
     * Called when an animation we are watching starts.
     */
    @Override
    public void onAnimationStart(Animation animation)
    {

    }
  };

  /**
   * On the first call of a playing run the translator and reciter labels fade out, the repeat
   * bubbles fade in, nav is disabled and the audio controls for the orientation appear; later
   * calls only refresh the bubbles and play icon. playing is set here, not in startPlayback.
   */
  private void showAudioBubbles()
  {
    if (!playing)
    {
      LinearLayout transLayout = (LinearLayout) actionBarView.findViewById(R.id.TransAndRecitContainer);

      AnimationSet set = new AnimationSet(true);
      set.setInterpolator(new AccelerateInterpolator());
      AlphaAnimation alpha = new AlphaAnimation(1.0f, 0.0f);
      alpha.setStartOffset(0);
      alpha.setDuration(300);
      set.addAnimation(alpha);

      set.setAnimationListener(hideTransListener);

      transLayout.startAnimation(set);

      LinearLayout repeatLayout = (LinearLayout) actionBarView.findViewById(R.id.RepeatBubbleLayout);
      if (orientation == Configuration.ORIENTATION_LANDSCAPE)
      {
        showLandscapeAudio();
      }
      else
        hideLandscapeAudio();


      set = new AnimationSet(true);
      set.setInterpolator(new AccelerateInterpolator());
      alpha = new AlphaAnimation(0.0f, 1.0f);
      alpha.setStartOffset(0);
      alpha.setDuration(250);
      set.addAnimation(alpha);

      repeatLayout.setVisibility(View.VISIBLE);
      repeatLayout.startAnimation(set);

      disableNavButtons();
      if (orientation != Configuration.ORIENTATION_LANDSCAPE)
        showBottomAudioButtons();
    }

    playing = true;
    updateRepeatBubbles();
    updatePlayIcon();
  }

  /**
   * Reads the repeat settings fresh from preferences and fills both bubbles. The group size is
   * expanded from verseRange as in getVerseRangeCount, except that unknown values give 0. While
   * playing, the surah bubble shows what remains: range 5 means 10, and with timesAyahPlayed 7 the
   * text says the next 3.
   */
  private void updateRepeatBubbles()
  {
    // Reached from configuration changes and audio events, possibly before the view exists.
    if (actionBarView == null)
      return;

    SharedPreferences prefs = iQuran.getInstance().getSharedPreferences(QuranUtils.getSurahPrefsName(), 0);
    if (prefs != null)
    {
      surahRepeatMode = prefs.getInt("currSurahBubble", 0);
      verseRange = prefs.getInt("currVerseRange", 0);
    }

    int verseRangeCount = verseRange;

    switch (verseRangeCount)
    {
      case 1:
      case 2:
      case 3:
        break;

      case 4:
      case 5:
      case 6:
      case 7:
        verseRangeCount -= 3;
        verseRangeCount *= 5;
        break;
      case 8:
        verseRangeCount = 30;
        break;
      case 9:
        verseRangeCount = 50;
        break;
      default:
        verseRangeCount = 0;
    }

    TextView repeatText = (TextView) actionBarView.findViewById(R.id.TxtSurahRepeatBubble);
    TextView ayahRepeatText = (TextView) actionBarView.findViewById(R.id.AyahRepeatBubbleCounter);

    Logger.debug("iQuran Audio", "Setup Bubbles, playingSurah: " + playing + "  nextPlay: " + (verseRangeCount - timesAyahPlayed) + "  currVerseRange: " + verseRange);

    Resources r = getResources();
    // A negative remainder, a zero range or no playback falls back to the end-of-surah text for
    // surahRepeatMode.
    if (playing && verseRangeCount - timesAyahPlayed >= 0 && verseRange != 0)
    {
      if (verseRangeCount - timesAyahPlayed > 2)
        repeatText.setText(r.getString(R.string.play_the_next, verseRangeCount - timesAyahPlayed));
      else if (verseRangeCount - timesAyahPlayed == 2)
        repeatText.setText(r.getString(R.string.play_next_2_verse));
      else if (verseRangeCount - timesAyahPlayed == 1)
        repeatText.setText(r.getString(R.string.play_next_1_verse));
      else if (verseRangeCount - timesAyahPlayed == 0)
        repeatText.setText(r.getString(R.string.playing_last_aya));

    }
    else
    {
      if (surahRepeatMode == 0)
        repeatText.setText(r.getString(R.string.stop_at_surah_end));
      else if (surahRepeatMode == 1)
        repeatText.setText(r.getString(R.string.play_surah_by_surah));
      else if (surahRepeatMode == 2)
        repeatText.setText(r.getString(R.string.repeat_current_surah));
    }

    if (ayahRepeatMode == 8)
      ayahRepeatText.setText("\u221e");
    else
      ayahRepeatText.setText(String.valueOf(ayahRepeatMode + 1));
  }

  /**
   * Re-reads localized labels after a configuration change.
   */
  private void refreshLocalization()
  {
    Logger.debug("iQuran", "Setting up localization...");

    TextView tranText = (TextView) getActivity().findViewById(R.id.SurahTopTranslator);
    tranText.setText(getResources().getString(QuranUtils.getTranslatorNameRes(translatorId)));
    TextView reciterText = (TextView) getActivity().findViewById(R.id.SurahTopReciter);
    reciterText.setText(getResources().getString(QuranUtils.getReciterNameRes(reciterId)));

    updateTitleBar();
    updateRepeatBubbles();
  }

  /**
   * Title button forms: 0 surah icon image, 1 transliteration, 2 English name, 3 localized name.
   * The surah number, verse count and landscape title background are set in every case.
   */
  private void updateTitleBar()
  {
    if (titleStyle > 3)
      titleStyle = 0;

    Activity cont = getActivity();

    TextView sNum = (TextView) cont.findViewById(R.id.SurahTopSurahNumber);
    TextView vNum = (TextView) cont.findViewById(R.id.SurahTopSurahVerses);
    Button sBtn = (Button) cont.findViewById(R.id.SurahTopTitleImg);
    Button surahTitleButtonLS = (Button) cont.findViewById(R.id.LSSurahName);

    sNum.setText(String.valueOf(surahNumber));
    vNum.setText(String.valueOf(QuranUtils.getVersesInSurah(surahNumber)));
    if (surahTitleButtonLS != null)
      surahTitleButtonLS.setBackgroundResource(QuranUtils.getSurahBackgroundRes(surahNumber));

    sBtn.setTextColor(Color.BLACK);

    if (titleStyle == 0)
    {
      sBtn.setBackgroundResource(QuranUtils.getSurahIconRes(surahNumber));
      sBtn.setText("");
    }
    else if (titleStyle == 1)
    {
      sBtn.setBackgroundResource(R.drawable.transparent_background);
      sBtn.setText(QuranUtils.getSurahTransliteration(surahNumber));
    }
    else if (titleStyle == 2)
    {
      sBtn.setBackgroundResource(R.drawable.transparent_background);
      sBtn.setText(QuranUtils.getSurahEnglishName(surahNumber));
    }
    else if (titleStyle == 3)
    {
      sBtn.setBackgroundResource(R.drawable.transparent_background);
      sBtn.setText(getResources().getString(QuranUtils.getSurahDisplayRes(surahNumber)));
    }
  }

  /**
   * Showing the bar shrinks the list, so the parent is re-laid out and markers recomputed on the
   * next message-loop pass.
   */
  private void showBottomAudioButtons()
  {
    LinearLayout bottomLayout = (LinearLayout) surahView.findViewById(R.id.SurahBottomAudioButtons);
    bottomLayout.setVisibility(View.VISIBLE);
    verseList.getParent().requestLayout();

    handler.post(() ->
    {
      updateVerseMarkers(verseList.getLastVisiblePosition() + 1 - verseList.getFirstVisiblePosition());
    });
  }

  /**
   * Shows the fast-scroll overlay with a 200 ms fade that stays applied, and makes the arrows
   * blink by reversing a 500 ms fade forever, until hideFastScroll clears it.
   */
  private void showFastScrollHint()
  {
    Logger.debug("iQuran FastScroll", "[FAST SCROLL] SHOW");

    AlphaAnimation showAnim = new AlphaAnimation(0.0f, 1.0f);
    showAnim.setStartOffset(0);
    showAnim.setDuration(200);
    showAnim.setFillAfter(true);

    AlphaAnimation blinkAnim = new AlphaAnimation(0.0f, 1.0f);
    blinkAnim.setStartOffset(0);
    blinkAnim.setDuration(500);
    blinkAnim.setFillAfter(false);
    blinkAnim.setRepeatCount(Animation.INFINITE);
    blinkAnim.setRepeatMode(Animation.REVERSE);

    FrameLayout fastScrollLayout = (FrameLayout) getActivity().findViewById(R.id.FastScrollLayout);
    fastScrollLayout.setVisibility(View.VISIBLE);
    fastScrollLayout.startAnimation(showAnim);

    ImageView fastScrollArrows = (ImageView) getActivity().findViewById(R.id.FastScrollArrows);
    fastScrollArrows.startAnimation(blinkAnim);
  }

  /**
   * Unlike hideLandscapeAudio, both views are used without null checks.
   */
  private void showLandscapeAudio()
  {
    LinearLayout landscapeLayout = (LinearLayout) actionBarView.findViewById(R.id.LandscapeAudioLayout);
    landscapeLayout.setVisibility(View.VISIBLE);

    TextView textPadding = (TextView) actionBarView.findViewById(R.id.TxtLSAudioPadding);
    textPadding.setVisibility(View.VISIBLE);
  }

  /**
   * Offers the basic reciter list only. A pick calls changeReciter only when its index equals the
   * current reciter id; any other pick shows the more_reciters message.
   */
  private void showReciterDialog()
  {
    DialogUtil.showSingleChoice(getActivity(), getResources().getString(R.string.select_reciter), getResources().getStringArray(R.array.reciters_list_basic), QuranUtils.getReciterChoiceIndex(reciterId), new DialogUtil.ChoiceListener()
    {
      @Override
      public void onSelect(int index)
      {
        // We only show basic selection... no more reciters
        if (index == reciterId)
          changeReciter(reciterId);
        else
        {
          String title = getResources().getString(R.string.more_reciters);
          showDialog(title, null);
        }

      }

      @Override
      public void onCancel()
      {

      }
    });
  }

  /**
   * Shows the tajweed legend bar and pads the list bottom by 30 dp so the last verse can scroll
   * clear of it.
   */
  private void showTajweedBar()
  {
    FrameLayout tajweedBar = (FrameLayout) getActivity().findViewById(R.id.TajweedBar);
    tajweedBar.setVisibility(View.VISIBLE);

    verseList.setClipToPadding(false);
    verseList.setPadding(0, 0, 0, QuranUtils.dpToPx(getContext(), 30.0f));

    handler.postDelayed(() ->
    {
      updateVerseMarkers(verseList.getLastVisiblePosition() + 1 - verseList.getFirstVisiblePosition());
    }, 50);
  }

  /**
   * Dialog positions map to translator ids through QuranUtils; changeTranslation treats -1 and 0
   * specially.
   */
  private void showTranslatorDialog()
  {
    Activity context = getActivity();
    Resources r = context.getResources();

    DialogUtil.showSingleChoice(context, r.getString(R.string.select_trans),
      r.getStringArray(R.array.translators_list_basic_honey), QuranUtils.getTranslatorIndex(translatorId), new DialogUtil.ChoiceListener()
      {
        @Override
        public void onSelect(int index)
        {
          changeTranslation(QuranUtils.getTranslatorIdAtIndex(index));
        }

        @Override
        public void onCancel()
        {

        }
      });
  }

  private void showMoreTranslators()
  {
    DialogUtil.showAlertWithOk(getActivity(), R.drawable.icon, getResources().getString(R.string.more_iquranpro), getResources().getString(R.string.more_trans), null);
  }

  /**
   * Leaves fullscreen on tablet layouts: when the fullscreen preference is on and the index
   * fragment is present, the preference is cleared, the index refreshed and true returned. If any
   * condition fails it returns false with nothing changed.
   */
  private boolean handleFullscreen()
  {
    boolean landscape = getResources().getBoolean(R.bool.isTabletLayout);
    if (!landscape)
      return false;

    boolean isFullscreen = PrefsUtil.getBoolean(iQuran.getInstance(), R.string.prefs_fullscreen, false);
    if (!isFullscreen)
      return false;


    IndexFragment indexF = (IndexFragment) getFragmentManager().findFragmentById(R.id.indexFragment);
    if (indexF == null)
      return false;

    PrefsUtil.saveBoolean(iQuran.getInstance(), R.string.prefs_fullscreen, false);
    indexF.onSurahListRefreshed();
    return true;
  }

  /**
   * Three icons: audio missing, audio present and idle, audio present and playing.
   */
  private void updatePlayIcon()
  {
    boolean downloaded = AudioFiles.isVerseDownloaded(reciterId, surahNumber, iQuran.getInstance());
    ImageView image = (ImageView) actionBarView.findViewById(R.id.SurahActionBarSurahPlayButton);
    if (downloaded)
    {
      if (playing)
        image.setBackgroundResource(R.drawable.surahsoundhasiconplaying);
      else
        image.setBackgroundResource(R.drawable.surahsoundhasicon);
    }
    else
      image.setBackgroundResource(R.drawable.surahsoundicon);
  }

  private void scrollToVerse(int verseNum)
  {
    scrollListToVerse(verseNum, false);
  }

  /**
   * Verses below 1, including the Bismillah row, cannot be bookmarked.
   */
  private void toggleBookmark(int selectedVerse)
  {
    if (selectedVerse < 1)
      return;

    Logger.debug("BOOKMARK", "set OR unset bookmark: " + selectedVerse);
    boolean doesBookmarkExist = isBookmarked(selectedVerse);
    if (doesBookmarkExist)
    {
      deleteBookmark(getBookmark(selectedVerse));
    }
    else
      addBookmark(selectedVerse);
  }

  /**
   * Opens CompareTranslationActivity for the verse. ignoreRestore makes the next onResume skip
   * intent and saved position and reuse the loaded surah without scrolling; clearing canSaveState
   * keeps onPause from storing the in-surah flag. A bookmark store error shows an alert instead.
   */
  private void openTranslationCompare(int selectedVerse)
  {
    if (selectedVerse >= 1 && !BookmarkStore.instance.hasError())
    {
      canSaveState = false;
      ignoreRestore = true;
      targetVerse = this.selectedVerse;

      Intent intent = new Intent(getActivity(), CompareTranslationActivity.class);
      intent.putExtra("surah", surahNumber);
      intent.putExtra("verse", selectedVerse);
      intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
      startActivity(intent);
    }
    else
    {
      if (BookmarkStore.instance.hasError())
        DialogUtil.showAlertRes(getActivity(), R.drawable.icon, R.string.no_sd_card_title, R.string.no_sd_card_notice);
    }
  }

  /**
   * Notes are stored on bookmarks, so a bookmark is created first. The existing note, if any, is
   * passed to the editor, which answers through onActivityResult with request code 50.
   */
  private void openNoteEditor(int selected)
  {
    if (selected >= 1 && !BookmarkStore.instance.hasError())
    {
      Bookmark bk = addBookmark(selected);
      if (bk != null)
      {
        canSaveState = false;
        ignoreRestore = true;
        targetVerse = selectedVerse;
        bk = BookmarkStore.instance.findBookmark(surahNumber, selected, true);

        Intent intent = new Intent(getActivity(), NotesEditorActivity.class);
        intent.putExtra("surah", surahNumber);
        intent.putExtra("verse", selected);
        if (bk.getNote() != null)
          intent.putExtra("note", bk.getNote());
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivityForResult(intent, 50);
      }
    }
    else
    {
      if (BookmarkStore.instance.hasError())
        DialogUtil.showAlertRes(getActivity(), R.drawable.icon, R.string.no_sd_card_title, R.string.no_sd_card_bookmark_notice);
    }
  }

  /**
   * Back handling in order: leave fullscreen, else stop playing audio, else forget the in-surah
   * state. Returns true only in the last case.
   */
  public boolean handleBackPress()
  {
    Logger.debug("iQuran", "BACK PRESSED");

    if (handleFullscreen())
      return false;

    if (isPlayingSurah())
    {
      stopAudioService();
      return false;
    }
    else
    {
      canSaveState = false;
      clearSurahState();
      return true;
    }
  }

  /**
   * Stops audio, forgets the in-surah state and leaves: phone layouts go to IndexScreen, clearing
   * the stack above it, tablet layouts finish the activity.
   */
  public boolean goHome()
  {
    if (isPlayingSurah())
      stopAudioService();

    canSaveState = false;
    clearSurahState();

    if (getResources().getBoolean(R.bool.isNotTabletLayout))
    {
      Logger.debug("iQuran", "HOME CLEAR INDEX");
      Intent intent = new Intent(getActivity(), IndexScreen.class);
      intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
      startActivity(intent);
    }
    else
    {
      Logger.debug("iQuran", "ACTIVITY FINISH");
      getActivity().finish();
    }

    return true;
  }

  /**
   * Restores the idle look after a stop broadcast. The fade animations, nav enabling and
   * bottom-bar hiding run only when a playing run was active; the counter, flag and play icon are
   * reset every time.
   */
  public void onPlaybackStopped()
  {
    if (getActivity() == null)
      return;

    ImageView bottomBarPause = (ImageView) surahView.findViewById(R.id.BottomAudioPause);
    ImageView actionBarPause = (ImageView) actionBarView.findViewById(R.id.LSAudioPause);
    bottomBarPause.setBackgroundResource(R.drawable.bottomaudiopause);
    actionBarPause.setBackgroundResource(R.drawable.lsaudiopause);
    refreshVisibleRows(verseList.getLastVisiblePosition() + 1 - verseList.getFirstVisiblePosition(), true);

    if (playing)
    {
      AnimationSet set = new AnimationSet(true);
      set.setInterpolator(new AccelerateInterpolator());
      AlphaAnimation alpha = new AlphaAnimation(1.0f, 0.0f);
      alpha.setStartOffset(0);
      alpha.setDuration(300);
      set.addAnimation(alpha);

      set.setAnimationListener(hideBubbleListener);

      LinearLayout repeatLayout = (LinearLayout) actionBarView.findViewById(R.id.RepeatBubbleLayout);
      repeatLayout.setFocusable(false);
      repeatLayout.startAnimation(set);


      LinearLayout transLayout = (LinearLayout) actionBarView.findViewById(R.id.TransAndRecitContainer);

      set = new AnimationSet(true);
      set.setInterpolator(new AccelerateInterpolator());
      alpha = new AlphaAnimation(0.0f, 1.0f);
      alpha.setStartOffset(0);
      alpha.setDuration(300);
      set.addAnimation(alpha);

      transLayout.setVisibility(View.VISIBLE);
      transLayout.startAnimation(set);

      enableNavButtons();

      hideBottomAudioButtons();
    }

    timesAyahPlayed = 0;
    playing = false;

    updatePlayIcon();
  }

  /**
   * Returns false with a toast when the verse database failed to load; otherwise stops audio and
   * starts the activity's search with the current surah in the app data bundle.
   */
  public boolean openSearch()
  {
    if (VerseHelper.dbLoadFailed)
    {
      String tmpStr = getResources().getString(R.string.databasenotfound);
      Toast noDBToast = Toast.makeText(iQuran.getInstance(), tmpStr, Toast.LENGTH_SHORT);
      noDBToast.show();
      return false;
    }

    stopAudioService();
    Bundle args = new Bundle();
    args.putInt("surah", surahNumber);
    getActivity().startSearch(null, false, args, false);

    return true;
  }

  /**
   * Play button action: missing audio starts a download, otherwise playback toggles. Starting sets
   * playing through showAudioBubbles at once; stopping leaves playing to the stop broadcast.
   */
  public void togglePlayback()
  {
    if (!AudioFiles.isVerseDownloaded(reciterId, surahNumber, iQuran.getInstance()))
      startDownload(surahNumber);
    else
    {
      if (playing)
        stopAudioService();
      else
        startPlayback(false);
    }

    updatePlayIcon();
  }

  /**
   * playing is not cleared here; onPlaybackStopped does that when a status 0 broadcast arrives.
   */
  public void stopAudioService()
  {
    Context ctx = getContext();
    if (ctx == null)
      return;

    Intent intent = new Intent(ctx, AudioService.class);
    intent.setAction("com.quadalix.iQuran.action.STOP");
    ctx.startService(intent);
  }

  @Override
  public void onDestroy()
  {
    // Dropping posted callbacks keeps delayed scroll and marker updates from touching views after
    // destruction.
    handler.removeCallbacksAndMessages(null);

    // Cancel a load still in flight so onPostExecute never runs for it.
    if (loaderTask != null && (!loaderTask.isCancelled() && loaderTask.getStatus() != AsyncTask.Status.FINISHED))
      loaderTask.cancel(true);

    super.onDestroy();

    if (actionMode != null)
    {
      actionMode.finish();
      actionMode = null;

      enableNavButtons();
    }

    // Pairs with the registerReceiver call in onCreateView.
    getActivity().unregisterReceiver(downloadReceiver);
    Logger.debug("iQuran", "Surah View Destroyed");
    // Releases the translation text; a new instance loads it again in SurahLoadTask.
    translationLines = null;
  }

  /**
   * Undoes the status subscription and audio receiver set up in onResume, then saves the current surah
   * and first visible verse. The in-surah flag and the first row's top offset are saved only while
   * canSaveState is true; it is cleared before leaving for other screens, on back and on home. The
   * verse database is closed last.
   */
  @Override
  public void onPause()
  {
    subscriptions.clear();

    LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(audioReceiver);

    super.onPause();

    Logger.debug("iQuran", "Surah View Paused");
    int firstVisiblePosition = verseList.getFirstVisiblePosition();
    // Row 10 at the top means verse 10, or verse 11 in surahs 1 and 9, the same mapping
    // scrollListToVerse uses.
    selectedVerse = surahNumber == 1 || surahNumber == 9 ? firstVisiblePosition + 1 : firstVisiblePosition;
    SharedPreferences prefs = iQuran.getInstance().getSharedPreferences(QuranUtils.getSurahPrefsName(), 0);
    SharedPreferences.Editor ed = prefs.edit();
    ed.putInt("currSurah", surahNumber);
    ed.putInt("currSelectedVerse", selectedVerse);

    if (canSaveState)
    {
      ed.putInt("inSurahView", 1);
      ed.putInt("listItemTop", 0);

      if (verseList != null)
      {
        // The first row's top, usually zero or negative, lets the next resume restore the exact
        // partial scroll.
        View v = verseList.getChildAt(0);
        if (v != null)
          ed.putInt("listItemTop", v.getTop());
      }
      Logger.debug("iQuran", "canSaveInSurahState YES");
    }
    else
      Logger.debug("iQuran", "canSaveInSurahState NO");

    ed.apply();
    if (canSaveState)
      refreshVerseMarkers(verseList.getLastVisiblePosition() + 1 - verseList.getFirstVisiblePosition());

    Logger.info("iQuran", "Surah View Stopped: " + surahNumber + ":" + selectedVerse);

    VerseHelper.closeDatabase();
  }

  /**
   * Registers the audio receiver, requests the service status, applies the intent or saved
   * position and binds the download service. onPause() and onStop() undo these steps.
   */
  @Override
  public void onResume()
  {
    super.onResume();
    Context ctx = getContext();
    if (ctx != null)
    {
      IntentFilter filter = new IntentFilter("com.quadalix.iQuran.audio.AudioStatusUpdate");
      filter.addAction("com.quadalix.iQuran.audio.AyahChanged");
      filter.addAction("com.quadalix.iQuran.audio.SuraChanged");

      LocalBroadcastManager.getInstance(ctx).registerReceiver(audioReceiver, filter);

      // Ask the audio service for its current status after a short delay
      subscriptions.add(
        Completable.timer(250L, TimeUnit.MILLISECONDS).andThen(Completable.fromAction(() ->
        {
          final Intent intent = new Intent(ctx, AudioService.class);
          intent.setAction("com.quadalix.iQuran.action.CONNECT");
          ctx.startService(intent);
        })).subscribe(() ->
        {
        }, throwable ->
        {
        }));

    }

    Logger.debug("iQuran", "Surah View Resumed");

    // Reset on each resume; handleIntent sets it again for surahs 2 to 77.
    tajweedVisible = false;
    // Re-armed on every resume because leaving for other screens clears it.
    canSaveState = true;
    updateOrientation(getResources().getConfiguration().orientation, false);

    surahListLayout = (TouchableFrameLayout) getActivity().findViewById(R.id.SurahListLayout);
    if (surahListLayout != null)
      surahListLayout.requestFocus();

    Intent intent = getActivity().getIntent();
    // Decides target surah and verse, reloads settings from preferences and starts or reuses the
    // load.
    handleIntent(intent);

    Intent downloadIntent = new Intent(getActivity(), SurahDownloadService.class);
    getActivity().bindService(downloadIntent, serviceConnection, Context.BIND_AUTO_CREATE);
    // Lets onStop() unbind only once.
    serviceBound = true;
  }

  @Override
  public void onStop()
  {
    // Delayed scroll and marker updates are dropped once the fragment stops.
    handler.removeCallbacksAndMessages(null);

    super.onStop();
    Logger.debug("iQuran", "Surah View Stopped");

    if (serviceConnection != null)
      if (serviceBound)
      {
        getActivity().unbindService(serviceConnection);
        serviceBound = false;
      }
  }

  /**
   * Null when no translation is loaded; index is verse - 1.
   */
  public String[] getTranslationLines()
  {
    return translationLines;
  }

  /**
   * Returns the playing verse, not the selected one.
   */
  public int getCurrentVerse()
  {
    return playingVerse;
  }

  public int getSelectedVerse()
  {
    return selectedVerse;
  }

  public int getSurahNumber()
  {
    return surahNumber;
  }

  public ListView getVerseList()
  {
    return verseList;
  }

  /**
   * One handler for both groups of ids bound in setupSurahView: the first chain covers the
   * fragment layout, the second the action bar, and no id appears in both. SurahTopRightButton and
   * LSRightOrn go to the previous surah, SurahTopLeftButton and LSLeftOrn to the next.
   */
  @Override
  public void onClick(View v)
  {
    int i = v.getId();
    if (i == R.id.SurahTopRightButton)
      onPreviousSurahClick(v);
    else if (i == R.id.SurahTopLeftButton)
      onNextSurahClick(v);
    else if (i == R.id.SurahUnderlayOverlay)
    {
      // Tapping the title cycles the style 0, 1, 2, 3, 0.
      titleStyle++;
      if (titleStyle > 3)
        titleStyle = 0;

      updateTitleBar();
    }
    else if (i == R.id.BottomAudioRR)
      rewindAudio();
    else if (i == R.id.BottomAudioFF)
      fastForwardAudio();
    else if (i == R.id.BottomAudioPause)
      pauseAudio();
    else if (i == R.id.TajweedQalqala)
      openTajweedSection(R.id.TajweedQalqala);
    else if (i == R.id.TajweedIqlab)
      openTajweedSection(R.id.TajweedIqlab);
    else if (i == R.id.TajweedIdgham)
      openTajweedSection(R.id.TajweedIdgham);
    else if (i == R.id.TajweedIkhfa)
      openTajweedSection(R.id.TajweedIkhfa);
    else if (i == R.id.TajweedGhunna)
      openTajweedSection(R.id.TajweedGhunna);

    if (i == R.id.TransContainer)
      onTranslatorClick();
    else if (i == R.id.ReciterContainer)
      onReciterClick();
    else if (i == R.id.LSRightOrn)
      onPreviousSurahClick(v);
    else if (i == R.id.LSLeftOrn)
      onNextSurahClick(v);
    else if (i == R.id.SurahActionBarSurahPlayButton)
    {
      // Ignored while download progress is showing.
      LinearLayout downloadProgress = (LinearLayout) actionBarView.findViewById(R.id.SurahActionBarDownloadProgressContainer);
      if (downloadProgress.getVisibility() == View.VISIBLE)
        return;

      // Playback and downloads need external storage; removed, badly removed, unmountable or
      // unmounted media gets a dialog instead.
      String state = Environment.getExternalStorageState();
      if (Environment.MEDIA_REMOVED.equals(state) || Environment.MEDIA_BAD_REMOVAL.equals(state) || Environment.MEDIA_UNMOUNTABLE.equals(state) ||
          Environment.MEDIA_UNMOUNTED.equals(state))
      {
        playing = false;
        String message = getResources().getString(R.string.audioloadfail_nosd);
        showDialog(message, null);
      }
      else
        togglePlayback();
    }
    else if (i == R.id.SurahRepeatBubble)
    {
      // The repeat bubbles act only during playback.
      if (!playing)
        return;

      // Returning from the editor (request 51) keeps the current position; onActivityResult then
      // pushes the new group settings.
      canSaveState = false;
      ignoreRestore = true;

      Intent intent = new Intent(v.getContext(), SurahRepeatBubbleScreen.class);
      intent.putExtra("surahbubble.currsurahrepeat", surahRepeatMode);
      intent.putExtra("surahbubble.currverserange", verseRange);
      intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
      startActivityForResult(intent, 51);
    }
    else if (i == R.id.AyahRepeatBubble)
    {
      if (!playing)
        return;

      canSaveState = false;
      ignoreRestore = true;

      DialogUtil.showSingleChoice(getActivity(), getResources().getString(R.string.ayah_repeat), getResources().getStringArray(R.array.ayah_repeat_list), ayahRepeatMode, new DialogUtil.ChoiceListener()
      {
        @Override
        public void onSelect(int index)
        {
          // The choice is stored, sent to AudioService and shown at once.
          ayahRepeatMode = index;
          SharedPreferences prefs = iQuran.getInstance().getSharedPreferences(QuranUtils.getSurahPrefsName(), 0);

          SharedPreferences.Editor ed = prefs.edit();
          ed.putInt("currAyahBubble", ayahRepeatMode);
          ed.apply();

          sendRepeatSettings();
          updateRepeatBubbles();
        }

        @Override
        public void onCancel()
        {

        }
      });
    }
    else if (i == R.id.LSAudioRR)
      rewindAudio();
    else if (i == R.id.LSAudioFF)
      fastForwardAudio();
    else if (i == R.id.LSAudioPause)
      pauseAudio();
    else if (i == R.id.DownloadAudioCancel)
    {
      // Cancels every download in the service; the progress row is hidden without waiting for the
      // cancel broadcast.
      Context iquranInstance = iQuran.getInstance();
      Intent intent = new Intent(getActivity(), SurahDownloadService.class).setAction("cancelAll");
      iquranInstance.startService(intent);
      hideDownloadProgress();
    }
  }

  /**
   * Runs in place of recreation when the activity handles configuration changes itself: relabels,
   * switches the orientation layout and recomputes the bar offset.
   */
  @Override
  public void onConfigurationChanged(Configuration newConfig)
  {
    refreshLocalization();
    updateOrientation(newConfig.orientation, false);

    updateScrollOffset();

    super.onConfigurationChanged(newConfig);
  }

  /**
   * A long press selects the row's verse, read from the row tag. With no verse menu open a new one
   * starts, titled with the verse number between two fixed characters, and nav is disabled; with
   * one open it is closed instead. Verse 0 opens no menu.
   */
  @Override
  public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id)
  {
    Logger.debug("iQuran", "LONG CLICKED: " + view.getTag() + "  i: " + position + "  l: " + id);

    setSelectedVerse((Integer) (view.getTag()));
    refreshRows(getVerseList().getLastVisiblePosition() + 1 - getVerseList().getFirstVisiblePosition());

    FragmentActivity activity = getActivity();
    if (activity instanceof AppCompatActivity && selectedVerse != 0)
    {
      if (actionMode == null)
      {
        actionMode = ((AppCompatActivity) activity).startSupportActionMode(new BookmarkMenuCallback());
        actionMode.setTitle("\ufd3e" + selectedVerse + "\ufd3f");
        disableNavButtons();
      }
      else
      {
        actionMode.finish();
        actionMode = null;
      }
    }
    return true;
  }

  /**
   * While a fast-scroll jump is still above its target, the bar and markers are not moved by the
   * rows passing by.
   */
  @Override
  public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount)
  {
    if (scrollSuppressed)
      return;

    if (pendingScrollPosition != -1 && firstVisibleItem < pendingScrollPosition)
      return;

    updateScrollOffset();
    updateVerseMarkers(visibleItemCount);
  }

  @Override
  public void onScrollStateChanged(AbsListView view, int scrollState)
  {
    // When scrolling stops, the bar and markers are recomputed for the final position.
    if (scrollState == SCROLL_STATE_IDLE)
    {
      updateScrollOffset();
      updateVerseMarkers(verseList.getLastVisiblePosition() + 1 - verseList.getFirstVisiblePosition());
    }
  }

  /**
   * Returns false for the verse list so it still scrolls; any other view passed here has its
   * touches consumed.
   */
  @Override
  public boolean onTouch(View v, MotionEvent event)
  {
    return v != verseList;
  }

  public boolean isPlayingSurah()
  {
    return playing;
  }

  /**
   * Starts AudioService in the foreground from the selected verse with the current repeat settings
   * and switches the UI to playing; does nothing when the surah's audio is missing.
   */
  private void startPlayback(boolean loadedFromNextSurah)
  {
    if (!AudioFiles.isVerseDownloaded(reciterId, surahNumber, iQuran.getInstance()))
      return;

    playingVerse = selectedVerse;
    int playing = playingVerse;

    Context ctx = getContext();
    if (ctx != null)
    {

      int groupSize = getVerseRangeCount(surahRepeatMode, verseRange);
      GroupEndBehavior repeatMode = getRepeatMode(surahRepeatMode);

      AudioRequest nextReq = new AudioRequest(surahNumber, playing, reciterId, ayahRepeatMode, groupSize, repeatMode);
      Intent intent = new Intent(ctx, AudioService.class);
      intent.setAction("com.quadalix.iQuran.action.PLAYBACK");
      intent.putExtra("com.quadalix.iQuran.extra.PLAY_INFO", nextReq);
      // ContextCompat.startForegroundService uses the foreground start on API 26 and later and a
      // plain start before.
      ContextCompat.startForegroundService(ctx, intent);
    }

    showAudioBubbles();
  }

  /**
   * Persists a new reciter as currReciter after stopping any playback, then relabels and refreshes
   * the play icon for that reciter's download state.
   */
  private void changeReciter(int reciter)
  {
    // No changes
    if (reciter == reciterId)
      return;

    stopAudioService();

    reciterId = reciter;
    Context ctx = iQuran.getInstance();

    SharedPreferences prefs = ctx.getSharedPreferences(QuranUtils.getSurahPrefsName(), 0);

    SharedPreferences.Editor ed = prefs.edit();
    ed.putInt("currReciter", reciterId);
    ed.apply();

    TextView transText = (TextView) getActivity().findViewById(R.id.SurahTopReciter);
    if (transText != null)
      transText.setText(getResources().getString(QuranUtils.getReciterNameRes(reciterId)));
    updatePlayIcon();

    getResources().getBoolean(R.bool.isTabletLayout);
  }

  /**
   * Applies a translator id from the dialog. -1 opens the more-translators notice and changes
   * nothing; any other new id is stored as currTranslation. A nonzero id loads its lines at once
   * on the UI thread; 0 leaves translationLines as it is and only relabels and redraws.
   */
  private void changeTranslation(int translator)
  {
    Logger.debug("iQuran", "Trying to change translation to: " + translator);

    // No changes
    if (translator == translatorId)
      return;

    if (translator == -1)
    {
      showMoreTranslators();
      return;
    }
    else if (translator != 0)
    {
      translatorId = translator;
      Context ctx = iQuran.getInstance();

      SharedPreferences prefs = ctx.getSharedPreferences(QuranUtils.getSurahPrefsName(), 0);

      SharedPreferences.Editor ed = prefs.edit();
      ed.putInt("currTranslation", translatorId);
      ed.apply();

      translationLines = VerseHelper.loadTranslation(surahNumber, translator, ctx);

      TextView transText = (TextView) getActivity().findViewById(R.id.SurahTopTranslator);
      if (transText != null)
      {
        transText.setText(getResources().getString(QuranUtils.getTranslatorNameRes(translator)));
        transText.invalidate();
        transText.requestLayout();
      }

      if (verseList != null)
      {
        verseList.invalidateViews();
        updateVerseMarkers(verseList.getLastVisiblePosition() + 1 - verseList.getFirstVisiblePosition());
      }
    }
    else
    {
      translatorId = translator;

      Context ctx = iQuran.getInstance();

      SharedPreferences prefs = ctx.getSharedPreferences(QuranUtils.getSurahPrefsName(), 0);

      SharedPreferences.Editor ed = prefs.edit();
      ed.putInt("currTranslation", translator);
      ed.apply();
      TextView transText = (TextView) getActivity().findViewById(R.id.SurahTopTranslator);
      if (transText != null)
      {
        transText.setText(getResources().getString(QuranUtils.getTranslatorNameRes(translator)));
        transText.invalidate();
        transText.requestLayout();
      }

      if (verseList != null)
      {
        verseList.invalidateViews();
        updateVerseMarkers(verseList.getLastVisiblePosition() + 1 - verseList.getFirstVisiblePosition());
      }
    }
  }

  /**
   * Cached Bookmark for a verse of the current surah, or null for verses below 1 and for the
   * known-absent marker.
   */
  private Bookmark getBookmark(int selectedVerse)
  {
    if (selectedVerse <= 0)
      return null;

    Object cachedObj = getCachedBookmark(selectedVerse);

    if (cachedObj != null && cachedObj instanceof Bookmark)
    {
      return (Bookmark) cachedObj;
    }

    return null;
  }

  /**
   * Read-through cache: a miss asks the store once and stores the bookmark or a plain Object, so
   * repeated lookups of an unbookmarked verse stay off the store until the cache is replaced or
   * the key evicted.
   */
  private Object getCachedBookmark(int selectedVerse)
  {
    String key = surahNumber + ":" + selectedVerse;
    Object cachedObj = bookmarkCache.get(key);
    if (cachedObj == null)
    {
      Bookmark bookmark = BookmarkStore.instance.findBookmark(surahNumber, selectedVerse, false);
      // Tell the cache that this is a confirmed entry.. we do not have this verse as a bookmark
      if (bookmark == null)
        cachedObj = new Object();
      else
        cachedObj = bookmark;
      bookmarkCache.put(key, cachedObj);
    }
    return cachedObj;
  }

  /**
   * Maps surahRepeatMode: 2 repeats, 1 moves on to the next surah, any other value stops.
   */
  private GroupEndBehavior getRepeatMode(int surahMode)
  {
    GroupEndBehavior endBehaviour;
    endBehaviour = GroupEndBehavior.STOP;
    if (surahMode == 2)
      endBehaviour = GroupEndBehavior.REPEAT;
    else if (surahMode == 1)
      endBehaviour = GroupEndBehavior.PLAY_NEXT_SURA;

    return endBehaviour;
  }

  /**
   * Note text for sharing: when the cached bookmark reports a note, the bookmark is fetched again
   * from the store, passing true, and that copy's note is returned; otherwise null.
   */
  private String getVerseNote(int selectedVerse)
  {
    if (selectedVerse <= 0)
      return null;

    Object objCache = getCachedBookmark(selectedVerse);
    if (objCache != null && objCache instanceof Bookmark)
    {
      Bookmark bk = (Bookmark) objCache;
      if (bk.doesHaveNote())
      {
        bk = BookmarkStore.instance.findBookmark(surahNumber, selectedVerse, true);
        if (bk != null)
          return bk.getNote();
      }
    }

    return null;
  }

  private void showZoomNotice(int size)
  {
    showDialog(getResources().getString(R.string.more_zoom), null);
  }

  /**
   * Resets every visible marker to the 2 dp default padding, undoing the offsets set by
   * updateVerseMarkers.
   */
  private void refreshVerseMarkers(int count)
  {
    for (int i = 0; i < count; i++)
    {
      View v = verseList.getChildAt(i);
      if (v == null)
        continue;
      LinearLayout verseLayout = (LinearLayout) v.findViewById(R.id.VerseLayout);
      LinearLayout markerLayout = (LinearLayout) v.findViewById(R.id.MarkerLayout);
      if (verseLayout != null && markerLayout != null)
      {
        markerLayout.setPadding(0, QuranUtils.dpToPx(getContext(), 2.0f), 0, 0);
        markerLayout.getParent().requestLayout();
      }
    }
  }

  /**
   * Records the target and restarts the loader, cancelling one still running.
   */
  private void startLoading(int surahNumber, int targetVerse)
  {
    targetSurah = surahNumber;
    this.targetVerse = targetVerse;

    if (loaderTask != null && (!loaderTask.isCancelled() && loaderTask.getStatus() != AsyncTask.Status.FINISHED))
      loaderTask.cancel(true);

    loaderTask = new SurahLoadTask();
    loaderTask.execute(iQuran.getInstance());
  }

  /**
   * Loads the next surah at verse 1, wrapping 114 to 1; playAfterLoad makes the loader start audio
   * when it finishes.
   */
  private void goToNextSurah(boolean pressedNext)
  {
    Logger.debug("iQuran", "  Loading from goto next");
    playAfterLoad = pressedNext;
    int nextSurah = surahNumber == 114 ? 1 : surahNumber + 1;
    startLoading(nextSurah, 1);
  }

  /**
   * Follows the playing verse: resets both pause buttons, selects playingVerse and smooth-scrolls
   * to it. In surahs other than 1 and 9, a forced play at verse 1 moves the selection to row 0 and
   * jumps to the list top. The repeat bubbles are refreshed last.
   */
  private void moveToAndPlaySelectedVerse(boolean loadedFromNextSurah)
  {
    Logger.debug("iQuran Audio", "[moveToAndPlaySelectedVerse]: " + playingVerse + "  Selected: " + selectedVerse);

    boolean forcePlay = loadedFromNextSurah;
    ImageView bottomPause = (ImageView) surahView.findViewById(R.id.BottomAudioPause);
    ImageView landscapePause = (ImageView) actionBarView.findViewById(R.id.LSAudioPause);
    bottomPause.setBackgroundResource(R.drawable.bottomaudiopause);
    landscapePause.setBackgroundResource(R.drawable.lsaudiopause);

    // Playback is forced when called for a surah just loaded, or when neither verse has been set
    // yet.
    if (!loadedFromNextSurah && (playingVerse == 0 && selectedVerse == 0))
      forcePlay = true;

    int sn = surahNumber;
    Logger.debug("iQuran Audio", "  move to and play, currSelectedVerse setting to: " + playingVerse);

    selectedVerse = playingVerse;
    scrollListToVerse(selectedVerse, true);

    if (surahNumber != 1 && surahNumber != 9)
    {
      // For Fatiha and At-tawbah, selectedVerse is left as is
      if (forcePlay && playingVerse == 1)
      {
        Logger.debug("iQuran", "resetting playing currSelectedVerse");
        playingVerse = 0;
        selectedVerse = 0;
        if (verseList != null)
        {
          verseList.setSelection(0);
          verseList.invalidateViews();
        }
      }
    }

    updateRepeatBubbles();
  }

  private void onSurahReady()
  {

  }

  /**
   * Same cache lookup as isBookmarked, checking for tags.
   */
  public boolean hasTags(int selectedVerse)
  {
    if (selectedVerse <= 0)
      return false;

    Object cachedObj = getCachedBookmark(selectedVerse);

    return cachedObj != null && cachedObj instanceof Bookmark && ((Bookmark) cachedObj).doesHaveTags();
  }

  public void onServiceBound()
  {
  }

  /**
   * Requests a download of the surah for the current reciter. External storage must be present and
   * AudioFiles must allow another download today; otherwise a dialog explains and nothing is sent.
   * Progress comes back through DownloadEventsReceiver.
   */
  void startDownload(int surah)
  {
    String state = Environment.getExternalStorageState();
    if (Environment.MEDIA_REMOVED.equals(state) || Environment.MEDIA_BAD_REMOVAL.equals(state) ||
        Environment.MEDIA_UNMOUNTABLE.equals(state) || Environment.MEDIA_UNMOUNTED.equals(state))
    {
      String message = getResources().getString(R.string.audioloadfail_nosd);
      showDialog(message, null);

      return;
    }

    if (!AudioFiles.canDownloadToday(iQuran.getInstance()))
    {
      String message = getResources().getString(R.string.dailylimit);
      showDialog(message, null);
      return;
    }

    downloadingSurah = surah;
    Context iquranInstance = iQuran.getInstance();
    // The service identifies the job by a key built from surah and reciter.
    Intent intent = new Intent(iquranInstance, SurahDownloadService.class).setAction("download")
                                                                          .putExtra("downloadId",
                                                                                    SurahDownloadTask.buildKey(downloadingSurah, reciterId));
    iquranInstance.startService(intent);
  }

  public void onIdleTick(final long lastActionTick)
  {
  }

  /**
   * A cached Bookmark with verse 1 or above counts; the absent marker and verses below 1 do not.
   */
  public boolean isBookmarked(int selectedVerse)
  {
    if (selectedVerse <= 0)
      return false;

    Object cachedObj = getCachedBookmark(selectedVerse);

    return cachedObj != null && cachedObj instanceof Bookmark && ((Bookmark) cachedObj).getVerse() >= 1;
  }

  /**
   * Shows targetSurah. If it is already loaded and this is not a resume, the loaded data is
   * reused: the bookmark cache and font are refreshed and the rest runs as a resume. Otherwise a
   * new SurahLoadTask starts and ignoreRestore is set, so none of the scrolls below run. Then
   * labels refresh and, unless restoring is suppressed, the list scrolls after 50 ms to the
   * playing verse while audio plays, or to targetVerse.
   */
  public void loadSurah(boolean isResuming)
  {
    if (surahNumber == targetSurah && !isResuming)
    {
      loadBookmarkCache();

      tajweedVisible = false;
      // Surahs 2 to 77 turn the tajweed flag on, so initFont gets false for tajweed.
      if (targetSurah > 1 && targetSurah < 78)
        tajweedVisible = true;

      boolean showTajweed = PrefsUtil.getBoolean(iQuran.getInstance(), R.string.prefs_show_tajweed, true);
      int fontSize = PrefsUtil.getInt(iQuran.getInstance(), R.string.prefs_arabictextsize, 1);
      currentSurah.initFont(fontSize, showTajweed && !tajweedVisible);

      isResuming = true;
    }
    else
    {
      if (loaderTask != null && (!loaderTask.isCancelled() && loaderTask.getStatus() != AsyncTask.Status.FINISHED))
        loaderTask.cancel(true);

      Logger.debug("iQuran", "  Loading from resumed: " + isResuming);

      ignoreRestore = true;
      loaderTask = new SurahLoadTask();
      loaderTask.execute(iQuran.getInstance());
    }

    if (isResuming)
    {
      if (!ignoreRestore)
        handler.postDelayed(() ->
        {
          Logger.debug("iQuran", "Reload surah calling scrollListToVerse [1]");
          scrollListToVerse(targetVerse, false);
        }, 0);
    }

    TextView transText = (TextView) getActivity().findViewById(R.id.SurahTopTranslator);
    if (transText != null)
    {
      transText.setText(getResources().getString(QuranUtils.getTranslatorNameRes(translatorId)));
      transText.invalidate();
      transText.requestLayout();
    }

    TextView reciterText = (TextView) getActivity().findViewById(R.id.SurahTopReciter);
    if (reciterText != null)
      reciterText.setText(getResources().getString(QuranUtils.getReciterNameRes(reciterId)));

    if (isResuming && playing && !ignoreRestore)
    {
      Logger.debug("iQuran", "Setting currSelectedVerse during reloading of surah: " + playingVerse);
      setSelectedVerse(playingVerse);
      Logger.debug("iQuran", "PLAYING SURAH :" + playingVerse);

      handler.postDelayed(() ->
      {
        Logger.debug("iQuran", "Scroll to verse on resume and playing: " + targetVerse);
        scrollListToVerse(playingVerse, false);
        refreshVerseMarkers(verseList.getLastVisiblePosition() + 1 - verseList.getFirstVisiblePosition());
        updateVerseMarkers(verseList.getLastVisiblePosition() + 1 - verseList.getFirstVisiblePosition());
      }, 50);
    }
    else if (!ignoreRestore)
    {
      handler.postDelayed(() ->
                          {
                            Logger.debug("iQuran", "Scroll to current verse, ignoreRestoringState: " + targetVerse);
                            scrollListToVerse(targetVerse, false);
                            refreshVerseMarkers(verseList.getLastVisiblePosition() + 1 - verseList.getFirstVisiblePosition());
                            updateVerseMarkers(verseList.getLastVisiblePosition() + 1 - verseList.getFirstVisiblePosition());
                          }, 50);
    }
    // The flag set above only keeps this load from scrolling; it must not make the next resume
    // skip its intent.
    ignoreRestore = false;
  }

  /**
   * Keeps each verse's marker in view while its row is partly covered: the marker's top padding
   * grows by the part of the row hidden above the list top and under the nav bar, limited so the
   * marker stays inside the row. count is how many visible rows to visit from child 0. Rows whose
   * verse area is not more than 15 dp taller than the marker get the plain 2 dp padding.
   */
  public void updateVerseMarkers(int count)
  {
    boolean forceRelayout = false;

    // Visible height of the nav bar over the list: a 100 px bar translated by -30 gives 70; 0 when
    // the bar is gone.
    int navTranslation = (int) (navButtonsLayout.getVisibility() == View.VISIBLE ? navButtonsLayout.getTranslationY() + navButtonsHeight : 0.0f);
    iQuran app = iQuran.getInstance();
    for (int i = 0; i < count; i++)
    {
      View v = verseList == null ? null : verseList.getChildAt(i);
      if (v == null)
        continue;
      LinearLayout verseLayout = (LinearLayout) v.findViewById(R.id.VerseLayout);
      LinearLayout markerLayout = (LinearLayout) v.findViewById(R.id.MarkerLayout);
      if (verseLayout != null && markerLayout != null)
      {
        // We deviate from marker position due to pending scroll, reset it to normal
        if (!forceRelayout && (pendingScrollPosition == -1 || Integer.parseInt(markerLayout.getTag().toString()) == pendingScrollPosition))
        {
          // Rows not yet measured are measured at their width with free height, so the size checks
          // below have values.
          if (markerLayout.getMeasuredHeight() <= 0)
          {
            View parentV = (View) verseLayout.getParent();
            parentV.measure(View.MeasureSpec.makeMeasureSpec(parentV.getWidth(), View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
            int h = markerLayout.getMeasuredHeight();
          }
        }
        else
        {
          // Reached at the first row that is not the pending fast-scroll target: that row and
          // every later one get the default padding, and the pending target is cleared.
          markerLayout.setPadding(0, QuranUtils.dpToPx(app, 2.0f), 0, 0);
          markerLayout.getParent().requestLayout();
          forceRelayout = true;
          pendingScrollPosition = -1;
          continue;
        }
      }

      if (verseLayout != null && markerLayout != null &&
          verseLayout.getMeasuredHeight() - verseLayout.getPaddingTop() > markerLayout.getMeasuredHeight() - markerLayout.getPaddingTop() + QuranUtils
            .dpToPx(app, 15.0f))
      {
        int newPadding = 0;
        int markerPadding = markerLayout.getPaddingTop();
        int top = v.getTop();

        // Starting padding: negative becomes 0; a row below the list top with the bar hidden and
        // padding above 2 dp returns to 2 dp; otherwise the current padding stays.
        if (markerPadding < 0)
          newPadding = 0;
        else if (top > 0 && markerPadding > QuranUtils.dpToPx(app, 2.0f) && navTranslation == 0)
        {
          newPadding = QuranUtils.dpToPx(app, 2.0f);
        }
        else
          newPadding = markerPadding;

        // Marker height without its padding, forced to 44 dp when it is at most 44 dp or at least
        // 132 dp.
        int markerHeight = markerLayout.getMeasuredHeight() - newPadding;
        if (markerHeight <= QuranUtils.dpToPx(app, 44.0f))
          markerHeight = QuranUtils.dpToPx(app, 44.0f);
        else if (markerHeight >= QuranUtils.dpToPx(app, 132.0f))
          markerHeight = QuranUtils.dpToPx(app, 44.0f);

        int verseLayoutHeight = verseLayout.getMeasuredHeight();

        // Row top at or below the list top: the marker sits 2 dp down plus any part of the row
        // under the nav bar. At density 2, top 30 and navTranslation 70 give 4 + 40 = 44 px; if
        // that plus the marker height reaches the verse height, the marker is pinned to the bottom
        // instead.
        if (top >= 0)
        {
          newPadding = QuranUtils.dpToPx(app, 2.0f) + ((navTranslation > top && top != 0) ? navTranslation - top : 0);

          boolean bigMarker = false;
          if (newPadding + markerHeight >= verseLayoutHeight)
          {
            newPadding = verseLayoutHeight - markerHeight;
            bigMarker = true;
          }

          if (markerPadding != newPadding)
          {
            markerLayout.setPadding(0, newPadding, 0, 0);
            if (bigMarker)
            {
              markerLayout.getParent().requestLayout();
            }
          }
        }
        else
        {
          // Row partly above the list top: the marker moves down by the hidden part. At density 2,
          // top -150 and nav 70 give 150 + 4 + 70 = 224 px; with a 300 px verse and an 88 px
          // marker, 224 + 88 >= 300, so it becomes 212.
          newPadding = (top * -1) + QuranUtils.dpToPx(app, 2.0f) + navTranslation;

          if (newPadding + markerHeight >= verseLayoutHeight)
            newPadding = verseLayoutHeight - markerHeight;
          else if (newPadding < QuranUtils.dpToPx(app, 2.0f))
            newPadding = QuranUtils.dpToPx(app, 2.0f);

          // The row at list position 0 is never shifted this way.
          if (markerPadding != newPadding && newPadding >= top && newPadding >= 0 && verseList.getPositionForView(v) != 0)
          {
            markerLayout.setPadding(0, newPadding, 0, 0);
          }
        }
      }
      else if (verseLayout != null && markerLayout != null)
      {
        // Make sure we have uniform padding.. use as is!
        markerLayout.setPadding(0, QuranUtils.dpToPx(app, 2.0f), 0, 0);
      }
    }
  }

  private void onNextSurahClick(View v)
  {
    goToNextSurah(false);
  }

  /**
   * Selects verse v and jumps to its row: position v, or v - 1 in surahs 1 and 9, so surah 2 verse
   * 5 is position 5 and surah 9 verse 5 is position 4. With animation the list smooth-scrolls and
   * rows refresh after 150 ms; without, rows are invalidated and the jump happens after 350 ms.
   * Either delayed step applies a pending restoredTop once and resets scrollState so the bar logic
   * starts over.
   */
  private void scrollListToVerse(int v, boolean withAnimationLow)
  {
    final int verseToScrollTo = surahNumber == 1 || surahNumber == 9 ? v - 1 : v;
    Logger.debug("iQuran", "  SCROLLING TO VERSE: " + v + "  withAnim: " + withAnimationLow);

    setSelectedVerse(v);

    if (!withAnimationLow)
      verseList.invalidateViews();
    else
      refreshRows(verseList.getLastVisiblePosition() + 1 - verseList.getFirstVisiblePosition());

    if (withAnimationLow)
    {
      verseList.smoothScrollToPositionFromTop(verseToScrollTo, 0);

      handler.postDelayed(() ->
                          {
                            if (needToRestoreState)
                            {
                              needToRestoreState = false;
                              verseList.setSelectionFromTop(verseToScrollTo, restoredTop);
                              restoredTop = 0;
                            }

                            refreshRows(verseList.getLastVisiblePosition() + 1 - verseList.getFirstVisiblePosition());
                            scrollState = 0;
                            updateScrollOffset();
                          }, 150);

      verseList.requestLayout();
    }
    else if (withAnimationLow)
    {
      verseList.smoothScrollToPosition(verseToScrollTo);
      handler.postDelayed(() ->
                          {
                            if (needToRestoreState)
                            {
                              needToRestoreState = false;
                              verseList.setSelectionFromTop(verseToScrollTo, restoredTop);
                              restoredTop = 0;
                            }
                            else
                              verseList.setSelectionFromTop(verseToScrollTo, 0);

                            verseList.requestLayout();

                            refreshRows(verseList.getLastVisiblePosition() + 1 - verseList.getFirstVisiblePosition());
                            scrollState = 0;
                            updateScrollOffset();
                          }, 350);

      verseList.requestLayout();
    }
    else if (!withAnimationLow)
    {
      handler.postDelayed(() ->
      {
        if (needToRestoreState)
        {
          needToRestoreState = false;
          verseList.setSelectionFromTop(verseToScrollTo, restoredTop);
          restoredTop = 0;
        }
        else
          verseList.setSelectionFromTop(verseToScrollTo, 0);

        verseList.requestLayout();

        refreshRows(verseList.getLastVisiblePosition() + 1 - verseList.getFirstVisiblePosition());
        scrollState = 0;
        updateScrollOffset();
      }, 350);
    }
  }

  /**
   * Shows progress in place of the reciter label and play button unless audio is playing, in which
   * case the row is hidden. i is a percentage, or kilobytes when isIndeterminate; 0 shows an
   * indeterminate bar with a generic label. E.g. (40, false) shows 40% and (300, true) shows 300KB
   * with an indeterminate bar.
   */
  private void showDownloadProgress(int i, boolean isIndeterminate)
  {
    if (!isPlayingSurah())
    {
      LinearLayout downloadProgress = (LinearLayout)actionBarView.findViewById(R.id.SurahActionBarDownloadProgressContainer);
      downloadProgress.setVisibility(View.VISIBLE);
      TextView downloadLabel = (TextView)actionBarView.findViewById(R.id.DownloadProgressLabel);
      ProgressBar progressBar = (ProgressBar)actionBarView.findViewById(R.id.DownloadProgressbar);
      Logger.debug("iQuranAudio", "showDownloadProgress: " + i);
      if (i == 0 || isIndeterminate)
      {
        if (i != 0)
          downloadLabel.setText(i + "KB");
        else
          downloadLabel.setText("Downloading...");
        progressBar.setIndeterminate(true);
      }
      else
      {
        downloadLabel.setText(i + "%");
        progressBar.setIndeterminate(false);
        progressBar.setMax(100);
        progressBar.setProgress(i);
      }

      LinearLayout reciterContainer = (LinearLayout)actionBarView.findViewById(R.id.ReciterContainer);
      reciterContainer.setVisibility(View.GONE);
      ImageView playBtn = (ImageView) actionBarView.findViewById(R.id.SurahActionBarSurahPlayButton);
      playBtn.setVisibility(View.GONE);
    }
    else
      hideDownloadProgress();
  }

  @Override
  public void onActivityCreated(Bundle savedInstanceState)
  {
    Logger.debug("METHOD", "onActivityCreated");
    super.onActivityCreated(savedInstanceState);
    setHasOptionsMenu(true);
  }

  /**
   * Recolours visible rows without touching markers.
   */
  public void refreshRows(int count)
  {
    refreshVisibleRows(count, false);
  }

  public boolean hasNote(int selectedVerse)
  {
    if (selectedVerse <= 0)
      return false;

    Object cachedObj = getCachedBookmark(selectedVerse);

    return cachedObj != null && cachedObj instanceof Bookmark && ((Bookmark) cachedObj).doesHaveNote();
  }

  /**
   * Sets container as click listener on each id present in view; ids missing from the current
   * layout are skipped.
   */
  protected void setClickListeners(View.OnClickListener container, View view, int ... id)
  {
    for (int postion : id)
    {
      View btn = view.findViewById(postion);
      if (btn == null)
        continue;
      btn.setOnClickListener(container);
    }
  }

  /**
   * Goes to the previous surah at verse 1, wrapping 1 to 114: from surah 1 the value 0 becomes 1,
   * equal to the current surah, and so 114. Unlike goToNextSurah, playAfterLoad is cleared.
   */
  private void onPreviousSurahClick(View v)
  {
    int nextSurah = surahNumber - 1;
    if (nextSurah < 1)
      nextSurah = surahNumber;

    if (nextSurah == surahNumber)
      nextSurah = 114;

    if (nextSurah == surahNumber || nextSurah <= 0)
      nextSurah = 114;

    if (nextSurah != surahNumber)
    {
      targetSurah = nextSurah;
      targetVerse = 1;
      playAfterLoad = false;

      if (loaderTask != null && (!loaderTask.isCancelled() && loaderTask.getStatus() != AsyncTask.Status.FINISHED))
        loaderTask.cancel(true);

      Logger.debug("iQuran", "  Loading from right clicked");
      loaderTask = new SurahLoadTask();
      loaderTask.execute(v.getContext());
    }
  }

  /**
   * Switches between the landscape layout (landscape nav and audio in the action bar, top nav
   * buttons gone) and the portrait one. Layout work runs only when the orientation differs from
   * the last handled one; the scroll offset and markers are recomputed on every call.
   */
  private void updateOrientation(int orientation, boolean forceReorient)
  {
    LinearLayout landscapeNav = (LinearLayout) getActivity().findViewById(R.id.LSNavControlsLayout);
    if (orientation == Configuration.ORIENTATION_LANDSCAPE && orientation != this.orientation)
    {
      this.orientation = orientation;

      if (isBottomBarEnabled())
      {
        if (landscapeNav != null)
          landscapeNav.setVisibility(View.VISIBLE);

        if (playing)
        {
          showLandscapeAudio();
          hideBottomAudioButtons();
        }
        else
          hideLandscapeAudio();

        if (navButtonsLayout != null && navButtonsLayout.getVisibility() != View.GONE)
        {
          // Move down by translating right away
          Animation translate = new TranslateAnimation(0, 0, 0, 0);
          translate.setFillAfter(false);
          translate.setDuration(0);
          navButtonsLayout.startAnimation(translate);
          navButtonsLayout.setVisibility(View.GONE);
        }
      }
      else if (landscapeNav != null)
        landscapeNav.setVisibility(View.GONE);

    }
    else if (this.orientation != orientation)
    {
      this.orientation = orientation;

      if (landscapeNav != null)
        landscapeNav.setVisibility(View.GONE);

      hideLandscapeAudio();
      if (playing)
        showBottomAudioButtons();

      if (isBottomBarEnabled())
      {
        if (navButtonsLayout != null)
        {
          navButtonsLayout.setVisibility(View.VISIBLE);
        }
      }
    }

    // Switch orientation will cause the scrolloffset to be a little off... force update it..
    updateScrollOffset();
    updateVerseMarkers(verseList.getLastVisiblePosition() + 1 - verseList.getFirstVisiblePosition());
  }

  /**
   * Always true, so the bottom-bar branches of updateOrientation always run.
   */
  private boolean isBottomBarEnabled()
  {
    return true;
  }

  /**
   * Inflates the layout, installs its toolbar as the support action bar and starts listening for
   * download broadcasts until onDestroy.
   */
  @Override
  public View onCreateView(LayoutInflater li, ViewGroup container, Bundle savedInstanceState)
  {
    Logger.debug("iQuran", "onCreateView");

    surahView = li.inflate(R.layout.fragment_surah, container, false);
    actionBarView = surahView.findViewById(R.id.SurahActionbar);

    FragmentActivity activity = getActivity();

    if (activity instanceof AppCompatActivity)
    {
      Toolbar toolbar = (Toolbar) surahView.findViewById(R.id.toolbar);
      ((AppCompatActivity) activity).setSupportActionBar(toolbar);
    }

    IntentFilter filter = new IntentFilter(SurahDownloadService.DownloadActions.ACTION_STARTED);
    filter.addAction(SurahDownloadService.DownloadActions.ACTION_PROGRESS_UPDATE);
    filter.addAction(SurahDownloadService.DownloadActions.ACTION_PROGRESS_UPDATE);
    filter.addAction(SurahDownloadService.DownloadActions.ACTION_COMPLETED);
    filter.addAction(SurahDownloadService.DownloadActions.ACTION_CANCELLED);
    filter.addAction(SurahDownloadService.DownloadActions.ACTION_ERROR);

    // A global broadcast registration on the activity, unlike the local audio receiver set up in
    // onResume.
    activity.registerReceiver(downloadReceiver, filter);

    return surahView;
  }

  /**
   * Returns the verse's bookmark, creating it when absent, then caches it and redraws. When the
   * store already holds more than 5 bookmarks, an alert is shown and null returned before any
   * lookup. A store error after creating shows the storage alert; a null result leaves the cache
   * unchanged.
   */
  private Bookmark addBookmark(int selectedVerse)
  {
    if (BookmarkStore.instance.getBookmarkCount() > 5)
    {
      DialogUtil.showAlertWithOk(getActivity(), R.drawable.icon, getString(R.string.maxbookmark_reached), getString(R.string.bookmarks_intotal, "5"), null);
      return null;
    }

    Bookmark bk = BookmarkStore.instance.findBookmark(surahNumber, selectedVerse, false);
    if (bk == null)
    {
      bk = BookmarkStore.instance.addBookmark(surahNumber, selectedVerse);
      if (bk != null)
        Logger.debug("BOOKMARK", "Adding NEW Bookmark for " + selectedVerse + ", has tag? " + bk.doesHaveTags());
      if (BookmarkStore.instance.hasError())
        DialogUtil.showAlertRes(getActivity(), R.drawable.icon, R.string.no_sd_card_title, R.string.no_sd_card_bookmark_notice);
    }
    else if (bk != null)
      Logger.debug("BOOKMARK", "Found old bookmark, updating cache, has tag? " + bk.doesHaveTags());

    updateCachedBookmark(selectedVerse, bk);
    refreshVisibleRows(verseList.getLastVisiblePosition() + 1 - verseList.getFirstVisiblePosition(), true);
    return bk;
  }

  /**
   * Updates the selection and keeps an open verse menu in step: verse 0 closes it and re-enables
   * nav, any other verse re-runs onPrepareActionMode and retitles it. Row colours are not
   * refreshed here.
   */
  public void setSelectedVerse(int verse)
  {
    Logger.debug("iQuran", "Sett currSelectedVerse Verse: " + verse);

    selectedVerse = verse;
    if (actionMode != null)
    {
      if (selectedVerse == 0)
      {
        actionMode.finish();
        actionMode = null;
        enableNavButtons();
      }
      else
      {
        actionMode.invalidate();
        actionMode.setTitle("\ufd3e" + verse + "\ufd3f");
      }
    }
  }

  /**
   * Ticks the zoom item for the stored text size 0 to 4; on tablet layout also sets the fullscreen
   * item's icon and title from the preference and shows five surah items per showSurahMenu.
   */
  @Override
  public void onPrepareOptionsMenu(Menu menu)
  {
    Logger.debug("iQuran", "onPrepareOptionsMenu: " + showSurahMenu);

    int val = PrefsUtil.getInt(iQuran.getInstance(), R.string.prefs_arabictextsize, 1);
    menu.findItem(R.id.iq_mnu_zoom_small).setChecked(false);
    menu.findItem(R.id.iq_mnu_zoom_normal).setChecked(false);
    menu.findItem(R.id.iq_mnu_zoom_large).setChecked(false);
    menu.findItem(R.id.iq_mnu_zoom_larger).setChecked(false);
    menu.findItem(R.id.iq_mnu_zoom_huge).setChecked(false);

    if (val == 0)
      menu.findItem(R.id.iq_mnu_zoom_small).setChecked(true);
    else if (val == 1)
      menu.findItem(R.id.iq_mnu_zoom_normal).setChecked(true);
    else if (val == 2)
      menu.findItem(R.id.iq_mnu_zoom_large).setChecked(true);
    else if (val == 3)
      menu.findItem(R.id.iq_mnu_zoom_larger).setChecked(true);
    else if (val == 4)
      menu.findItem(R.id.iq_mnu_zoom_huge).setChecked(true);


    boolean not_tablet = getResources().getBoolean(R.bool.isTabletLayout);
    if (not_tablet)
    {
      boolean isFullscreen = PrefsUtil.getBoolean(iQuran.getInstance(), R.string.prefs_fullscreen, false);
      if (isFullscreen)
      {
        menu.findItem(R.id.iq_mnu_fullscreen_surah).setIcon(R.drawable.shrink_icon);
        menu.findItem(R.id.iq_mnu_fullscreen_surah).setTitle(getResources().getString(R.string.menu_minimize));
      }
      else
      {
        menu.findItem(R.id.iq_mnu_fullscreen_surah).setIcon(R.drawable.fullscreen_icon);
        menu.findItem(R.id.iq_mnu_fullscreen_surah).setTitle(getResources().getString(R.string.menu_fullscreen));
      }

      menu.findItem(R.id.iq_mnu_fullscreen_surah).setVisible(showSurahMenu);
      menu.findItem(R.id.iq_mnu_zoom_surah).setVisible(showSurahMenu);
      menu.findItem(R.id.iq_mnu_search_surah).setVisible(showSurahMenu);
      menu.findItem(R.id.iq_mnu_bookmarks_surah).setVisible(showSurahMenu);
      menu.findItem(R.id.iq_mnu_settings_surah).setVisible(showSurahMenu);
    }
  }

  @Override
  public void onViewCreated(View v, Bundle savedInstanceState)
  {
    super.onViewCreated(v, savedInstanceState);

    Logger.debug("iQuran", "onViewCreated");
    // Runs here because surahView and actionBarView both exist once onCreateView has returned.
    setupSurahView();
  }


  /**
   * Recolours each visible row from its verse number, read from the marker tag. From low to high
   * priority: base colour, alternate for even verses, selected, bookmarked or bookmarked-selected,
   * then playing. The Bismillah row keeps the base colour only, and note and tag icons show only
   * on bookmarked verses. In surah 2, a bookmarked, selected verse 4 that is not playing ends
   * bookmarked_selected.
   */
  public void refreshVisibleRows(int count, boolean updateMarkers)
  {
    for (int i = 0; i < count; i++)
    {
      View row = verseList == null ? null : verseList.getChildAt(i);
      if (row == null)
        continue;
      LinearLayout verseLayout = (LinearLayout) row.findViewById(R.id.VerseLayout);
      LinearLayout markerLayout = (LinearLayout) row.findViewById(R.id.MarkerLayout);
      Button verseButton = (Button) row.findViewById(R.id.SurahVerseAyah);
      ImageView verseNoteIcon = (ImageView) row.findViewById(R.id.SurahVerseNoteIcon);
      ImageView verseTagIcon = (ImageView) row.findViewById(R.id.SurahVerseTagIcon);

      if (verseLayout != null && markerLayout != null)
      {
        int verse = Integer.parseInt(markerLayout.getTag().toString());
        boolean isBismillah = verse == 0 && !(surahNumber == 1 || surahNumber == 9);

        verseLayout.setBackgroundColor(getResources().getColor(R.color.surah_verse_color));

        if (!isBismillah)
        {
          if (surahNumber == 1 || surahNumber == 9)
          {
            // In surahs 1 and 9 no row counts as the Bismillah row, so every even verse
            // alternates.
            if (((verse % 2) == 0))
              verseLayout.setBackgroundColor(getResources().getColor(R.color.surah_verse_color_alt));
          }
          else
          {
            if (((verse > 0) && ((verse % 2) == 0)))
              verseLayout.setBackgroundColor(getResources().getColor(R.color.surah_verse_color_alt));
          }

          if (verse == selectedVerse)
            verseLayout.setBackgroundColor(getResources().getColor(R.color.surah_verse_color_selected));

          if (isBookmarked(verse))
          {
            if (verseNoteIcon != null)
            {
              if (hasNote(verse))
                verseNoteIcon.setVisibility(View.VISIBLE);
              else
                verseNoteIcon.setVisibility(View.GONE);
            }

            if (verseTagIcon != null)
            {
              if (hasTags(verse))
                verseTagIcon.setVisibility(View.VISIBLE);
              else
                verseTagIcon.setVisibility(View.GONE);
            }

            if (!(playing && verse == playingVerse))
            {
              if (verse != selectedVerse)
                verseLayout.setBackgroundColor(getResources().getColor(R.color.surah_verse_color_bookmarked));
              else
                verseLayout.setBackgroundColor(getResources().getColor(R.color.surah_verse_color_bookmarked_selected));
            }
            verseButton.setBackgroundResource(R.drawable.sura_aya_bookmark);

            if (playing && verse == playingVerse)
              verseLayout.setBackgroundColor(getResources().getColor(R.color.surah_verse_color_playing));
          }

          else
          {
            if (verseNoteIcon != null)
              verseNoteIcon.setVisibility(View.GONE);

            if (verseTagIcon != null)
              verseTagIcon.setVisibility(View.GONE);

            if (verseButton != null)
              verseButton.setBackgroundResource(R.drawable.ayah);

            if (playing && verse == playingVerse)
              verseLayout.setBackgroundColor(getResources().getColor(R.color.surah_verse_color_playing));
          }
        }
      }
    }

    if (updateMarkers)
      updateVerseMarkers(count);
  }

  /**
   * Approximate scroll distance: the first row's top plus -50 dp per row above it. At density 2,
   * first position 3 with top -20 gives -300 - 20 = -320. The per-row term is cached until the
   * first position changes; an empty list gives 0.
   */
  private int getScrollOffset(boolean refresh)
  {
    if (verseList == null || verseList.getChildAt(0) == null)
      return 0;

    int firstPos = verseList.getFirstVisiblePosition();

    int top = verseList.getChildAt(0) != null ? verseList.getChildAt(0).getTop() : 0;

    if (firstPos != lastFirstPosition)
    {
      lastFirstPosition = firstPos;
      scrollOffset = -(verseList.getFirstVisiblePosition() * QuranUtils.dpToPx(getContext(), 50.0f));
    }

    top += scrollOffset;

    return top;
  }

  /**
   * Home and menu actions; most actions that leave this screen stop audio first.
   */
  @Override
  public boolean onOptionsItemSelected(MenuItem item)
  {
    // Same as goHome, except audio is stopped whether or not it is playing.
    if (item.getItemId() == android.R.id.home)
    {
      stopAudioService();
      canSaveState = false;
      clearSurahState();

      if (getResources().getBoolean(R.bool.isNotTabletLayout))
      {
        Logger.debug("iQuran", "HOME CLEAR INDEX");
        Intent intent = new Intent(getActivity(), IndexScreen.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
      }
      else
      {
        Logger.debug("iQuran", "ACTIVITY FINISH");
        getActivity().finish();
      }
      return true;
    }

    if (item.getItemId() == R.id.iq_mnu_audiomanager_surah)
    {
      startActivity(new Intent(getActivity(), AudioManagerActivity.class));
      return true;
    }
    else if (item.getItemId() == R.id.iq_mnu_bookmarks_surah)
    {
      stopAudioService();

      Intent intent = new Intent(getActivity(), BookmarksActivity.class);
      intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
      startActivity(intent);
      return true;
    }
    else if (item.getItemId() == R.id.iq_mnu_search_surah)
    {
      if (openSearch())
        return true;

      if (!VerseHelper.dbLoadFailed)
      {
        stopAudioService();

        Intent intent = new Intent(getActivity(), SearchActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        startActivity(intent);
      }

      return true;
    }
    else
    {
      if (item.getItemId() == R.id.iq_mnu_settings_surah)
      {
        stopAudioService();

        startActivity(new Intent(getActivity(), SettingsActivity.class));
        return true;
      }
      else if (item.getItemId() == R.id.iq_mnu_zoom_small)
      {
        // Every zoom item shows the same more_zoom message; the stored text size is not changed
        // here.
        showZoomNotice(0);
        return true;
      }
      else if (item.getItemId() == R.id.iq_mnu_zoom_normal)
      {
        showZoomNotice(1);
        return true;
      }
      else if (item.getItemId() == R.id.iq_mnu_zoom_large)
      {
        showZoomNotice(2);
        return true;
      }
      else if (item.getItemId() == R.id.iq_mnu_zoom_larger)
      {
        showZoomNotice(3);
        return true;
      }
      else if (item.getItemId() == R.id.iq_mnu_zoom_huge)
      {
        showZoomNotice(4);
        return true;
      }
      else if (item.getItemId() == R.id.iq_mnu_quranic_supplications_surah)
      {
        startActivity(new Intent(getActivity(), DuasListActivity.class));
        return true;
      }
      else if (item.getItemId() == R.id.iq_mnu_stop_signs_surah)
      {
        startActivity(new Intent(getActivity(), StopSignsActivity.class));
        return true;
      }
      else if (item.getItemId() == R.id.iq_mnu_fullscreen_surah)
      {
        // Shows the more_zoom message, then falls through to the superclass.
        Logger.debug("iQuran", "iq_mnu_fullscreen SURAH tapped");

        showDialog(getResources().getString(R.string.more_zoom), null);
      }
    }

    return super.onOptionsItemSelected(item);
  }

  /**
   * Handles a status 1 broadcast. For AyahChanged the playing verse and the counter (taken from
   * versesPlayed) are updated, and a different surah is loaded at that ayah. Then the list follows
   * the playing verse, and a first status while idle switches the UI to playing.
   */
  private void onAudioStatus(int sura, int ayah, int timesAyahPlayed, int versesPlayed, boolean ayahChanged)
  {
    if (ayahChanged)
    {
      playingVerse = ayah;
      this.timesAyahPlayed = versesPlayed;
      if (sura != surahNumber)
      {
        surahNumber = sura;
        startLoading(sura, ayah);
      }
    }

    moveToAndPlaySelectedVerse(false);
    if (!playing)
      showAudioBubbles();
  }

  /**
   * Fast scroll in the left 60 dp strip. A tap there scrolls most of a screen, a drag shows the
   * verse matching the finger's height, and ending the drag inside the strip jumps to that verse.
   * Dragging out of the strip cancels.
   */
  private void handleFastScrollTouch(MotionEvent ev)
  {
    float x = QuranUtils.pxToDp(getContext(), ev.getX());
    float y = QuranUtils.pxToDp(getContext(), ev.getY());

    if (ev.getAction() == MotionEvent.ACTION_UP && !fastScrollActive)
    {
      if (x < 60)
      {
        Logger.debug("iQuran FastScroll", "SINGLE TAP DETECTED: " + selectedVerse);

        scrollSuppressed = true;
        int nextVerse = selectedVerse + 1;
        QuranUtils.getVersesInSurah(surahNumber);
        if (surahNumber != 1)
        {
        }

        // Scrolls by 75% of the frame height over 1400 ms; 1000 ms later the selection, bar and
        // markers follow the new top.
        verseList.smoothScrollBy(surahListLayout.getHeight() * 75 / 100, 1400);
        handler.postDelayed(() ->
        {
          refreshSelectedVerse();
          updateScrollOffset();
          updateVerseMarkers(verseList.getLastVisiblePosition() + 1 - verseList.getFirstVisiblePosition());
        }, 1000);
        scrollSuppressed = false;
      }
    }
    else if (ev.getAction() == MotionEvent.ACTION_MOVE)
    {
      if (x < 60)
      {
        if (!fastScrollActive)
        {
          fastScrollActive = true;
          fastScrollReleased = false;
          showFastScrollHint();
        }


        if (fastScrollActive)
        {
          // Maps the finger's height to a verse. listTop 10, listEnd 510 and 100 verses give 5 per
          // verse, so y 260 gives (260 - 10) / 5 = 50; results are kept between 1 and the verse
          // count.
          float listTop = navButtonsLayout.getVisibility() == View.VISIBLE ? navButtonsHeight : 10;
          float listEnd = QuranUtils.pxToDp(getContext(), verseList.getHeight()) - 20;
          int versesOnSurah = QuranUtils.getVersesInSurah(surahNumber);
          float rowHeight = (((listEnd - listTop) * 1.0f) / (versesOnSurah * 1.0f));
          float yRemoved = y - listTop;
          fastScrollVerse = (int) (yRemoved * 1.0f / rowHeight);

          if (fastScrollVerse <= 0)
            fastScrollVerse = 1;
          if (fastScrollVerse > versesOnSurah)
            fastScrollVerse = versesOnSurah;

          Button fastScrollText = (Button) surahView.findViewById(R.id.FastScrollText);
          fastScrollText.setText(String.valueOf(fastScrollVerse));
        }
      }
      else
      {
        // Leaving the strip mid-drag hides the hint and marks the drag released, so the end of the
        // gesture does not jump.
        if (fastScrollActive)
          hideFastScroll();
        fastScrollReleased = true;
        fastScrollActive = false;
      }
    }
    else
    {
      if (x < 60 && fastScrollActive && !fastScrollReleased)
      {
        Logger.debug("iQuran", "FINISHING fastscroll");
        // The target stays pending until updateVerseMarkers clears it, so onScroll ignores rows
        // above it on the way.
        pendingScrollPosition = fastScrollVerse;
        verseList.requestFocus();

        refreshVerseMarkers(verseList.getLastVisiblePosition() + 1 - verseList.getFirstVisiblePosition());
        scrollToVerse(fastScrollVerse);

        Logger.debug("iQuran", "FINISHING fastscroll DONE");
      }

      if (fastScrollActive)
      {
        hideFastScroll();
        verseList.requestFocus();
        fastScrollReleased = false;
        fastScrollActive = false;
      }
      else
      {
        fastScrollReleased = false;
        fastScrollActive = false;
      }
    }
  }

  /**
   * Chooses what to show and reloads settings. Extras surah and verse win unless ignoreRestore is
   * set; if either is not positive, or the in-surah flag is saved and forcefocus is absent, the
   * saved currSurah and currSelectedVerse are used. The extras are then removed and the saved
   * state cleared, so a later resume falls back to the saved position. The tajweed bar,
   * translator, reciter and repeat settings are reloaded before loadSurah.
   */
  private void handleIntent(Intent intent)
  {
    Bundle extras = intent != null ? intent.getExtras() : null;

    SharedPreferences prefs = iQuran.getInstance().getSharedPreferences(QuranUtils.getSurahPrefsName(), 0);

    Logger.debug("iQuran", "iQuran Surah OnResume, ignore? " + ignoreRestore + "  Extras? " + (extras != null ? (Object) Boolean.valueOf(extras.containsKey("surah")) : "NULL"));

    if (extras != null && extras.containsKey("surah") && !ignoreRestore)
    {
      targetSurah = extras.getInt("surah");
      targetVerse = extras.getInt("verse");

      boolean isForceFocus = intent.hasExtra("forcefocus") ? extras.getBoolean("forcefocus") : false;

      // Opening surah 18 records the current time under last_surah18_read.
      if (targetSurah == 18)
        prefs.edit().putLong("last_surah18_read", System.currentTimeMillis()).apply();

      restoredTop = 0;
      needToRestoreState = false;

      playAfterLoad = extras.getBoolean("playing");

      Logger.debug("iQuran", "iQuran Surah View: ORIG Surah: " + targetSurah + " Verse: " + targetVerse + "  needToRestoreInSurahState: NOT YET");

      // A saved in-surah flag means the saved row offset is reapplied on the next scroll, unless
      // forcefocus asks for the intent's verse.
      needToRestoreState = prefs.getInt("inSurahView", 0) == 1;

      restoredTop = prefs.getInt("listItemTop", 0);


      if (targetSurah <= 0 || targetVerse <= 0 || (!isForceFocus && prefs.getInt("inSurahView", 0) == 1))
      {
        targetSurah = prefs.getInt("currSurah", 1);
        targetVerse = prefs.getInt("currSelectedVerse", 1);

        if (targetSurah <= 0)
          targetSurah = 1;

        if (targetVerse <= 0)
          targetVerse = 1;
      }

      if (isForceFocus)
        needToRestoreState = false;

      Logger.debug("iQuran", "iQuran Surah View: Surah: " + targetSurah + " Verse: " + targetVerse + "  setting:  " + prefs.getInt("inSurahView", 0) +
                               "  forceFocus: " + isForceFocus + "  needToRestoreInSurahState: " + needToRestoreState + " restoredPositionTop: " + restoredTop);

      intent.removeExtra("surah");
      intent.removeExtra("verse");
      intent.removeExtra("playing");

      if (isForceFocus)
        intent.removeExtra("forcefocus");

      clearSurahState();
    }
    else if (!ignoreRestore)
    {
      targetSurah = prefs.getInt("currSurah", 1);
      targetVerse = prefs.getInt("currSelectedVerse", 1);

      if (targetSurah <= 0)
        targetSurah = 1;

      if (targetVerse <= 0)
        targetVerse = 1;

      Logger.debug("iQuran", "iQuran will use previous Surah View: Surah: " + targetSurah + " Verse: " + targetVerse);

      clearSurahState();
    }

    if (targetSurah > 1 && targetSurah < 78)
    {
      tajweedVisible = true;
    }
    if (!tajweedVisible && PrefsUtil.getBoolean(iQuran.getInstance(), R.string.prefs_show_tajweed_legend, true) &&
        PrefsUtil.getBoolean(iQuran.getInstance(), R.string.prefs_show_tajweed, true))
      showTajweedBar();
    else
      hideTajweedBar();

    // Only translators 0, 3 and 1000 survive; any other stored id becomes 0.
    translatorId = prefs.getInt("currTranslation", 3);
    reciterId = prefs.getInt("currReciter", 0);

    Logger.debug("iQuran", "Got Trans: " + translatorId);
    if (translatorId != 0 && translatorId != 3 && translatorId != 1000)
      translatorId = 0;

    Logger.debug("iQuran", "Now Trans: " + translatorId);

    surahRepeatMode = prefs.getInt("currSurahBubble", 0);
    verseRange = prefs.getInt("currVerseRange", 0);
    ayahRepeatMode = prefs.getInt("currAyahBubble", 0);

    // Play-next-surah mode has no group, so the range is reset and stored as 0.
    if (surahRepeatMode == 1 && verseRange != 0)
    {
      verseRange = 0;
      SharedPreferences.Editor ed = prefs.edit();
      ed.putInt("currVerseRange", verseRange);
      ed.apply();
    }

    loadSurah(false);

    ignoreRestore = false;
  }

  /**
   * Forwards to fast-scroll handling only when the first event lies in the left 60 dp, passing the
   * second event; returning false leaves the touch to the list.
   */
  @Override
  public boolean onFrameTouch(int action, MotionEvent ev, MotionEvent ev2)
  {
    Context ctx = getContext();

    // fast scroll hit-detection
    if (ctx != null && ev != null && QuranUtils.pxToDp(ctx, ev.getX()) < 60)
      handleFastScrollTouch(ev2);

    return false;
  }

  /**
   * Connects the search action view to SearchActivity's searchable configuration.
   */
  @Override
  public void onCreateOptionsMenu(Menu menu, MenuInflater inflater)
  {
    inflater.inflate(R.menu.iquran_menu_surah, menu);
    Context ctx = getContext();

    SearchView searchView = (SearchView) menu.findItem(R.id.iq_mnu_search_surah).getActionView();
    SearchManager manager = (SearchManager) ctx.getSystemService(Context.SEARCH_SERVICE);
    searchView.setQueryHint(getString(R.string.search_hint));
    searchView.setSearchableInfo(manager.getSearchableInfo(new ComponentName(ctx, SearchActivity.class)));
  }

  /**
   * Jumps to a surah and verse: a different surah is loaded with the play flag, the same surah
   * only scrolls and the play flag is ignored.
   */
  public void setSurahAndVerse(int surah, int verse, boolean play)
  {
    if (targetSurah != surah)
    {
      targetSurah = surah;
      if (targetVerse != verse)
        targetVerse = verse;

      playAfterLoad = play;
      loadSurah(false);
    }
    else
      scrollListToVerse(verse, false);
  }

  /**
   * Replaces the cache entry for a verse of the current surah; a null bookmark leaves the old
   * entry.
   */
  private void updateCachedBookmark(int verse, Bookmark bk)
  {
    if (bookmarkCache == null)
      return;
    if (bk == null)
      return;

    String key = surahNumber + ":" + verse;
    Logger.debug("iQuran Bookmark", "updateCachedBookmark for: " + key + " bk: " + bk);
    bookmarkCache.put(key, bk);
  }

  /**
   * Removes the cache entry so the next lookup asks the store again, deletes from the store and
   * redraws. The storage alert shows whenever the store reports an error, even for a null
   * bookmark.
   */
  private void deleteBookmark(Bookmark bookmark)
  {
    if (bookmark != null)
    {
      Logger.debug("BOOKMARK", "Delete bookmark: " + bookmark.getVerse());
      String key = surahNumber + ":" + bookmark.getVerse();
      if (bookmarkCache.get(key) != null)
        bookmarkCache.remove(key);
      BookmarkStore.instance.deleteBookmark(bookmark);
      refreshVisibleRows(verseList.getLastVisiblePosition() + 1 - verseList.getFirstVisiblePosition(), true);
    }

    if (BookmarkStore.instance.hasError())
      DialogUtil.showAlertRes(getActivity(), R.drawable.icon, R.string.no_sd_card_title, R.string.no_sd_card_bookmark_notice);
  }

  /**
   * Download broadcasts: completed may start playback, error and cancel hide the progress row,
   * started shows an empty indeterminate row, and progress updates feed showDownloadProgress.
   */
  public class DownloadEventsReceiver
    extends BroadcastReceiver
  {
    @Override
    public void onReceive(Context context, Intent intent)
    {
      if (SurahDownloadService.DownloadActions.ACTION_COMPLETED.equalsIgnoreCase(intent.getAction()))
      {
        int surah = intent.getIntExtra("surah", -1);
        int reciter = intent.getIntExtra("reciter", -1);

        onDownloadDone(surah, reciter);
      }
      else if (SurahDownloadService.DownloadActions.ACTION_ERROR.equalsIgnoreCase(intent.getAction()))
      {
        hideDownloadProgress();
        String errorMessage = intent.getStringExtra("error");
        String message = getString(R.string.download_error, errorMessage);
        showDialog(message, null);
      }
      else if (SurahDownloadService.DownloadActions.ACTION_STARTED.equalsIgnoreCase(intent.getAction()))
          showDownloadProgress(0, false);
      else if (SurahDownloadService.DownloadActions.ACTION_CANCELLED.equalsIgnoreCase(intent.getAction()))
      {
        hideDownloadProgress();
      }
      else if (SurahDownloadService.DownloadActions.ACTION_PROGRESS_UPDATE.equalsIgnoreCase(intent.getAction()))
      {
        long size = intent.getLongExtra("totalSize", 0);
        long downloaded = intent.getLongExtra("bytesDownloaded", 0);
        // Percent when the total is known, otherwise kilobytes: 2,500,000 of 5,000,000 bytes gives
        // 50; an unknown total with 307,200 bytes gives 300, shown as 300KB.
        int progressPercent = (int) (size != 0 ? ((downloaded * 100.0) / ((double) size)) : (((double) downloaded) / 1024.0));

        Logger.debug("iQuranAudio", "DownloadProgressUpdate: " + downloaded + " / " + size + "  = " + progressPercent + "%");
        showDownloadProgress(progressPercent, size == 0);
      }
    }
  }

  /**
   * Starts playback from verse 1 only when the finished download matches the shown surah and
   * current reciter and its audio now exists; the progress row is hidden in every case.
   */
  private void onDownloadDone(int surah, int reciter)
  {
    if (AudioFiles.isVerseDownloaded(reciterId, surahNumber, iQuran.getInstance()))
    {
      Logger.debug("iQuran", "doneDownloadingSurah Setting currSelectedVerse to PlayingVerse: " + playingVerse);

      if (reciterId == reciter && surahNumber == surah)
      {
        Logger.debug("iQuran", "doneDownloadingSurah Resetting currSelectedVerse to 1");
        playingVerse = 1;
        selectedVerse = 1;

        startPlayback(true);
      }
    }

    hideDownloadProgress();
    updatePlayIcon();
  }

  /**
   * Request codes: 50 note editor, 119 an intent to reapply, 51 surah repeat editor, 52 ayah
   * repeat editor.
   */
  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data)
  {
    Logger.debug("iQuran", "onActivityResult: " + requestCode + " result: " + resultCode);

    super.onActivityResult(requestCode, resultCode, data);
    switch (requestCode)
    {
      case 50:
      {
        if (resultCode == Activity.RESULT_OK)
        {
          Bundle extras = data.getExtras();
          int verse = extras.getInt("noteseditor.verse");
          String note = extras.getString("noteseditor.note");

          selectedVerse = verse;

          Logger.debug("iQuran Bookmark", " GOT NOTE: " + note + "  (for verse: " + verse + ", currSelectedVerse: " + selectedVerse + ")");
          Bookmark bk = BookmarkStore.instance.findBookmark(surahNumber, verse, true);
          if (bk != null)
          {
            bk.setNote(note);
            bk = BookmarkStore.instance.saveBookmark(bk);
            updateCachedBookmark(verse, bk);
            Logger.debug("iQuran Bookmark", "   bookmark changed for: " + verse);
            // With translator 1000 the note is written into the verse's translation line and the
            // list redrawn; otherwise only the row decoration changes.
            if (translatorId == 1000)
            {
              translationLines[verse - 1] = note;
              verseList.invalidateViews();
            }
            else
              refreshRows(verseList.getLastVisiblePosition() + 1 - verseList.getFirstVisiblePosition());

            updateVerseMarkers(verseList.getLastVisiblePosition() + 1 - verseList.getFirstVisiblePosition());
          }
          else if (translatorId == 1000)
          {
            translationLines[verse - 1] = "";
            verseList.invalidateViews();
            updateVerseMarkers(verseList.getLastVisiblePosition() + 1 - verseList.getFirstVisiblePosition());
          }
        }
        break;
      }
      case 119:
      {
        // handleIntent reads surah and verse extras from the returned data.
        if (resultCode == Activity.RESULT_OK)
          handleIntent(data);

        break;
      }
      case 51:
      {
        Logger.debug("iQuran", "Surah Repeat Editor Result");
        updateRepeatBubbles();
        // The repeat screen writes preferences; the bubbles re-read them and AudioService gets the
        // new group settings.
        sendGroupSettings();
        break;
      }
      case 52:
      {
        Logger.debug("iQuran", "Ayah Repeat Editor Result");
        updateRepeatBubbles();
        break;
      }
    }
  }

  /**
   * Builds the share body: a heading with surah name and verse, the verse text, the translation
   * with its translator name when one is set and non-empty, the verse's note unless translator
   * 1000 is active, and a closing line. Separators are <br> for HTML and newlines otherwise.
   * Verses below 1 give an empty string.
   */
  private String buildShareText(int selectedVerse, boolean sendHTML)
  {
    Logger.debug("iQuran", "Share Verse: " + selectedVerse + "  HTML: " + sendHTML);

    if (selectedVerse <= 0)
      return "";

    StringBuilder addString = new StringBuilder();

    if (QuranUtils.isArabicUi())
      addString.append(getResources().getString(R.string.surah_caps) + " " + getResources().getString(QuranUtils.getSurahNameRes(surahNumber)) + ", " + getResources().getString(R.string.verse) + " " +
                       selectedVerse + ":");
    else
      addString.append(getResources().getString(R.string.surah_caps) + " " + getResources().getString(QuranUtils.getSurahNameRes(surahNumber)) + ", " + getResources().getString(R.string.verse) + " " +
                       selectedVerse + ":");

    if (sendHTML)
      addString.append("<br>");
    else
      addString.append("\n");

    if (QuranUtils.isArabicUi())
    {
      // Arabic UI: the verse text is fetched with translator 0, then the translation is labelled
      // with its full name.
      addString.append(VerseHelper.getVerseTranslation(surahNumber, selectedVerse, 0, iQuran.getInstance()));
      if (translatorId != 0)
      {
        if (translationLines != null && (translationLines[selectedVerse - 1] != null && translationLines[selectedVerse - 1].length() > 0))
        {
          if (sendHTML)
            addString.append("<br><br>");
          else
            addString.append("\n\n");

          addString.append(translationLines[selectedVerse - 1]);

          if (sendHTML)
            addString.append("<br>");
          else
            addString.append("\n");

          addString.append("(" + getResources().getString(QuranUtils.getTranslatorNameRes(translatorId)) + ")");
        }
      }
    }
    else
    {
      // Other UIs: the verse text is fetched with -1 on API 11 and later, then the translation is
      // labelled with its short name.
      if (Build.VERSION.SDK_INT >= 11)
      {
        addString.append(VerseHelper.getVerseTranslation(surahNumber, selectedVerse, -1, iQuran.getInstance()));

        if (sendHTML)
          addString.append("<br><br>");
        else
          addString.append("\n\n");
      }

      if (translatorId != 0 && translationLines != null && translationLines[selectedVerse-1] != null && translationLines[selectedVerse-1].length() > 0)
      {
        addString.append(translationLines[selectedVerse-1]);
        if (sendHTML)
          addString.append("<br>");
        else
          addString.append("\n");
        addString.append("(" + QuranUtils.getTranslatorShortName(translatorId) + ")");
      }
    }

    if (translatorId != 1000)
    {
      String note = getVerseNote(selectedVerse);
      if (note != null)
      {
        if (sendHTML)
          addString.append("<br><br>");
        else
          addString.append("\n\n");
        addString.append(note);
        if (sendHTML)
          addString.append("<br>");
        else
          addString.append("\n");

        addString.append("(" + getResources().getString(QuranUtils.getTranslatorNameRes(1000)) + ")");
      }
    }
    if (sendHTML)
      addString.append("<br><br>");
    else
      addString.append("\n\n");
    addString.append(getResources().getString(R.string.via_iquran));

    return addString.toString();
  }

  /**
   * Alert titled with the app name and an OK button.
   */
  public void showDialog(String message, DialogUtil.OkListener okInterface)
  {
    DialogUtil.showAlertWithOk(getActivity(), R.drawable.icon, QuranUtils.getAppName(getActivity()), message, okInterface);
  }

  /**
   * Group size for AudioService: 0 in play-next-surah mode or with no range, else 1 to 3 as is, 4
   * to 7 as (range - 3) * 5, 8 as 30, 9 as 50 and any other value as 1. Range 6 gives 15.
   */
  private int getVerseRangeCount(int surahMode, int range)
  {
    if (surahMode == 1 || range <= 0)
      return 0;

    switch (range)
    {
      case 1:
      case 2:
      case 3:
        return range;

      case 4:
      case 5:
      case 6:
      case 7:
        return (range - 3) * 5;
      case 8:
        return 30;
      case 9:
        return 50;
      default:
        return 1;
    }
  }

  /**
   * Loads a surah in three steps: onPreExecute clears the list, cache and menu and adopts
   * targetSurah on the UI thread; doInBackground builds the shared Surah, its font, the
   * translation lines and the bookmark cache; onPostExecute installs the adapter, scrolls and,
   * when asked, starts playback or a download.
   */
  private class SurahLoadTask
    extends AsyncTask<Context, Void, Void>
  {
    @Override
    protected void onCancelled()
    {
      Logger.debug("iQuran", "OnCancelled Surah Loader");

      // A cancelled load never plays; the loading bar is hidden.
      playAfterLoad = false;

      ProgressBar loadingBar = (ProgressBar)surahView.findViewById(R.id.SurahLoadingBar);
      loadingBar.setProgress(100);
      loadingBar.setVisibility(View.GONE);
    }

    @Override
    protected Void doInBackground(Context... params)
    {
      iQuran app = iQuran.getInstance();
      SharedPreferences prefs = app.getSharedPreferences(QuranUtils.getSurahPrefsName(), 0);
      // Published through the static currentSurah for getCurrentSurah.
      currentSurah = new Surah(iQuran.getInstance(), targetSurah, 1, translatorId, playAfterLoad);
      currentSurah.loadSurah();

      tajweedVisible = false;
      if (targetSurah > 1 && targetSurah < 78)
        tajweedVisible = true;

      boolean showTajweed = PrefsUtil.getBoolean(iQuran.getInstance(), R.string.prefs_show_tajweed, true);
      int fontSize = PrefsUtil.getInt(iQuran.getInstance(), R.string.prefs_arabictextsize, 1);
      currentSurah.initFont(fontSize, showTajweed && !tajweedVisible);

      translationLines = null;
      // Lines are loaded only when a translator is chosen and installed for this surah; otherwise
      // translationLines stays null.
      if (translatorId != 0 && VerseHelper.isTranslationInstalled(translatorId, surahNumber, iQuran.getInstance()))
      {
        Logger.debug("iQuran", "Will load translation.... currSelectedVerse: " + selectedVerse);
        translationLines = VerseHelper.loadTranslation(surahNumber, translatorId, iQuran.getInstance());
      }

      Logger.debug("iQuran", "Did load translation? " + (translationLines != null ? "YES: " + translationLines.length : "NO"));

      loadBookmarkCache();

      return null;
    }

    @Override
    protected void onPostExecute(final Void unused)
    {
      // The fragment may be gone when loading ends; then nothing is touched.
      if (!isAdded())
      {
        Logger.debug("iQuran", "Fragment has went away, we're done here.");
        return;
      }

      Logger.debug("iQuran", "OnPostExecute Surah Loader");

      VerseAdapter adapter = new VerseAdapter(SurahViewFragment.this);
      verseList.setAdapter(adapter);

      Logger.debug("iQuran", "on post, currSelectedVerse: " + selectedVerse + "  needToRestoreInSurahState: " + needToRestoreState + "  restoredPositionTop: " + restoredTop);
      // Verse 1 scrolls to row 0 instead, which in surahs other than 1 and 9 is the Bismillah row,
      // and drops any saved offset.
      if (selectedVerse != 1)
        scrollToVerse(selectedVerse);
      else
      {
        scrollToVerse(0);
        restoredTop = 0;
      }

      updateScrollOffset();

      updatePlayIcon();
      updateRepeatBubbles();
      onSurahReady();

      // Audio starts at targetVerse when downloaded; otherwise a download is requested, and
      // onDownloadDone later plays from verse 1.
      if (playAfterLoad)
      {
        playingVerse = targetVerse;

        if (AudioFiles.isVerseDownloaded(reciterId, surahNumber, iQuran.getInstance()))
          startPlayback(true);
        else
          startDownload(surahNumber);
      }

      playAfterLoad = false;

      ProgressBar v = (ProgressBar)surahView.findViewById(R.id.SurahLoadingBar);
      v.setProgress(100);
      v.setVisibility(View.GONE);
    }

    @Override
    protected void onPreExecute()
    {
      Logger.debug("iQuran", "OnPreExecute Surah Loader, Surah: " + targetSurah + "  verse: " + targetVerse + "  currSelectedVerse: " + selectedVerse);
      verseList.setAdapter(null);
      // A fresh cache per load, so entries of the previous surah are dropped.
      bookmarkCache = new LruCache<String, Object>(286);

      if (actionMode != null)
      {
        actionMode.finish();
        actionMode = null;
        enableNavButtons();
      }

      // From here surahNumber names the new surah, before its data is loaded.
      surahNumber = targetSurah;
      downloadingSurah = targetSurah;

      setSelectedVerse(targetVerse);

      titleStyle = 0;
      updateTitleBar();

      ProgressBar v = (ProgressBar)surahView.findViewById(R.id.SurahLoadingBar);
      v.setProgress(50);
      v.setVisibility(View.VISIBLE);
    }

  }
}
