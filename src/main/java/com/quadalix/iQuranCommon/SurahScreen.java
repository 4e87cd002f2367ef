/*
 * Shows one surah as a scrolling verse list and plays verse recitation from files on external
 * storage, with bookmarks, notes, sharing, translation and reciter switching, and downloads of
 * missing audio or translations. onResume chooses pendingSurah and pendingVerse from the launching
 * intent or from saved preferences, then refreshSurahView either restyles the current surah or
 * starts a SetupSurahAsyncTask to load another. Playback runs from togglePlayback through
 * startVersePlayback into loadAndPlayVerse; the completion listener advances playingVerse, and
 * stopPlayback releases the player and restores the toolbar. selectedVerse, playingVerse,
 * surahPlaying and the bookmarks list are shared by the row painter refreshVisibleRows, the
 * sticky-marker code in adjustVersePadding and the left-edge fast-scroll handler, and most state
 * changes end by calling those two redraw methods. In surahs 1 and 9 list position equals verse
 * minus one, while other surahs have an extra leading row at position 0.
 */
package com.quadalix.iQuranCommon;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.PowerManager;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.text.Html;
import android.util.Log;
import android.view.ContextMenu;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.quadalix.iQuranCommon.Helpers.AudioHelper;
import com.quadalix.iQuranCommon.Helpers.AudioPartMeta;
import com.quadalix.iQuranCommon.Helpers.BookmarkObj;
import com.quadalix.iQuranCommon.Helpers.ChapterHelper;
import com.quadalix.iQuranCommon.Helpers.SurahVerseHelper;
import com.quadalix.iQuranCommon.IO.Surah;
import com.quadalix.iQuranCommon.Views.OnFrameLayoutTouchListener;
import com.quadalix.iQuranCommon.Views.TouchableFrameLayout;

import java.io.File;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Calendar;

public class SurahScreen extends Activity implements OnFrameLayoutTouchListener
{
  /**
   * Verse whose row adjustVersePadding should leave in place when it resets the other rows'
   * markers; -1 means no target. Fast scroll and single-tap scrolling set it just before they
   * jump, and adjustVersePadding sets it back to -1 after it resets the first non-target row.
   */
  static int scrollTargetVerse;
  /**
   * Looked up by reflection in the static block below; it stays null if the lookup throws, and
   * then handleFastScrollTouch takes its key-event scrolling branch instead of the smooth scroll.
   */
  private static Method smoothScrollByMethod;
  private static Method smoothScrollToPositionMethod;
  /**
   * True only while handleFastScrollTouch is running its single-tap branch; it is set back to
   * false after that branch, including when the branch throws.
   */
  static boolean singleTapScrolling = false;
  /**
   * Shared by all instances; refreshSurahView calls setDisplayMode on it and then posts an
   * invalidate. If setDisplayMode throws, the catch only marks the view as needing an update.
   */
  static Surah surahView = null;

  /**
   * Obtained in onCreate and used only by startDownload to create the download wake lock;
   * onDestroy drops the reference.
   */
  private PowerManager powerManager;
  /**
   * Held while a download runs. onDownloadFinished, onPause, onStop and onDestroy release it only
   * after checking isHeld, so an extra release attempt does nothing.
   */
  PowerManager.WakeLock wakeLock;
  DownloadSurahTask downloadTask;
  /**
   * Created the first time dialog 7 is shown; startDownload and onDownloadFinished reset its
   * progress to 0.
   */
  ProgressDialog progressDialog;
  int downloadProgress;
  /**
   * The surah loader; goToNextSurah and refreshSurahView cancel any unfinished instance before
   * starting a new one, so at most one load is in progress.
   */
  SetupSurahAsyncTask setupTask;
  /**
   * Surah number from 1 to 114, as goToNextSurah's wrap-around shows.
   */
  int currentSurah;
  /**
   * A verse number, not a list position; 0 stands for the leading row in surahs other than 1 and
   * 9. scrollToVerse, loadAndPlayVerse, refreshVisibleRowNow and onPause all write it.
   */
  int selectedVerse;
  /**
   * Verse computed from the finger's height while a fast-scroll drag is in progress, and jumped to
   * when the drag ends inside the strip.
   */
  private int fastScrollVerse;
  long lastUpdateTime;
  SurahListAdapter surahListAdapter;
  /**
   * Set on a posted runnable after the shield view's visibility changes, so it turns true or false
   * one message-loop pass after showOverlay or hideOverlay.
   */
  boolean overlayShowing;
  /**
   * True from onResume until a key press that is not consumed as a stop; onPause writes
   * inSurahView = 1 only while it is true.
   */
  private boolean surahViewActive;
  /**
   * When true, onResume skips choosing a new surah and refreshSurahView skips its delayed
   * invalidate and scroll. Sharing sets it so returning from the share chooser does not reload,
   * and refreshSurahView sets it around starting a reload.
   */
  private boolean skipReload;
  /**
   * When false, refreshSurahView calls resumePlayback; stopPlayback sets it back to false.
   */
  boolean setupComplete;
  private Handler handler;
  /**
   * Translation text indexed by verse minus one. When translationId is 1000 it holds bookmark
   * notes instead, as onActivityResult and removeSelectedBookmark write notes into it.
   */
  String[] verseTranslations;
  /**
   * True when bookmarks has changes that are not yet saved; bookmarkSurah records which surah
   * those changes belong to, so a save writes them under that surah even after currentSurah has
   * moved on.
   */
  boolean bookmarksDirty;
  int bookmarkSurah;
  /**
   * BookmarkObj entries for the current surah, matched on their ayah field; refreshSurahView
   * reloads it.
   */
  ArrayList bookmarks;
  /**
   * Verse being recited, in the same numbering as selectedVerse; the completion listener and the
   * jump buttons move it.
   */
  int playingVerse;
  /**
   * True from startVersePlayback until stopPlayback; it decides whether the audio panel or the
   * toolbar is shown and whether rows get the playing highlight.
   */
  boolean surahPlaying;
  ListView verseList;
  private CustomAudioManager audioManager;
  MediaPlayer mediaPlayer;
  int surahBubble;
  /**
   * Index of the repeat range setting, which updateBubbles maps to a verse count;
   * versesPlayedInRange counts verses finished since playback started and is reset by
   * stopPlayback.
   */
  int verseRange;
  int versesPlayedInRange;
  int ayahBubble;
  int savedVerse;
  private AudioProgressTask audioProgressTask;
  /**
   * Start time in seconds of the current verse inside a multi-verse audio part; loadAndPlayVerse
   * multiplies it by 1000 for seekTo.
   */
  double currentBeginTime;
  /**
   * Start time in seconds of the next verse when it lies in the same part file; loadAndPlayVerse
   * sets Double.MAX_VALUE when there is no such boundary.
   */
  double nextVerseBeginTime;
  /**
   * Guards jumps: the jump buttons ignore clicks while it is true, then set it before reloading a
   * verse, and loadAndPlayVerse clears it when done. While set, loadAndPlayVerse seeks to the
   * verse start for part audio.
   */
  boolean canResetPlayback;
  /**
   * The seek-complete listener starts the player only when this and fadeInStarted are both set,
   * and it clears this flag after every seek.
   */
  boolean restartPending;
  /**
   * Part number currently loaded into the player for multi-verse audio; stopPlayback sets -1 so
   * the next verse always loads its part file again.
   */
  private int loadedPart;
  /**
   * True only during startVersePlayback's call into loadAndPlayVerse, which makes loadAndPlayVerse
   * recreate the player even when the part has not changed.
   */
  boolean audioReady;
  /**
   * Per-verse AudioPartMeta list indexed like loadAndPlayVerse's iVerse; it is null when the
   * reciter has no parted audio for the surah.
   */
  private ArrayList audioParts;
  private PhoneStateListener phoneStateListener;
  /**
   * Set by pausePlayback and cleared by resumePlayback, stopPlayback and player recreation;
   * resumePlayback acts only while it is true.
   */
  boolean playbackPaused;
  /**
   * Selects what the header button shows; updateHeaderButton wraps any value above 4 back to 0.
   */
  int headerMode;
  boolean fadeInStarted;
  int spareValue;
  /**
   * Recomputed in onResume and refreshSurahView from the edition flags and the surah number; while
   * true, tajweed display and the tajweed bar are off even if the preference is on.
   */
  boolean tajweedUnavailable;

  private View.OnClickListener audioBarClickListener = new View.OnClickListener()
  {
    public void onClick(View view)
    {
      // Opens dialog 3, the reciter list built in onCreateDialog.
      showDialog(3);
    }
  };

  private View.OnClickListener toggleBarClickListener = new View.OnClickListener()
  {
    public void onClick(View view)
    {
      // Opens dialog 2, the translation list; picking an entry passes its index to setTranslation.
      showDialog(2);
    }
  };

  private View.OnFocusChangeListener toggleBarFocusListener = new View.OnFocusChangeListener()
  {
    public void onFocusChange(View view, boolean hasFocus)
    {
      // Only logs focus changes; it does not affect state.
      Log.d("iQuran Focus Toggle", view.getClass().getCanonicalName() + "  Focus: " + hasFocus);
    }
  };

  private View.OnFocusChangeListener audioBarFocusListener = new View.OnFocusChangeListener()
  {
    public void onFocusChange(View view, boolean hasFocus)
    {
      Log.d("iQuran Focus Audio", view.getClass().getCanonicalName() + "  Focus: " + hasFocus);
    }
  };

  private View.OnTouchListener toggleBarTouchListener = new View.OnTouchListener()
  {
    public boolean onTouch(View view, MotionEvent event)
    {
      // Logs only when the masked action equals 1 and returns false, so the view's own click
      // handling still runs.
      if (event.getActionMasked() == 1)
      {
        Log.d("iQuran", "Toggle TouchEvent: " + event.getAction());
      }
      return false;
    }
  };

  private View.OnTouchListener audioBarTouchListener = new View.OnTouchListener()
  {
    public boolean onTouch(View view, MotionEvent event)
    {
      if (event.getActionMasked() == 1)
      {
        Log.d("iQuran", "Audio TouchEvent: " + event.getAction());
      }
      return false;
    }
  };

  private View.OnClickListener nextVerseClickListener = new View.OnClickListener()
  {
    public void onClick(View view)
    {
      // Moves one verse forward but stops at the surah's last verse: in a 7-verse surah, verse 7
      // stays at 7.
      int newVerse = selectedVerse + 1;
      if (newVerse > ChapterHelper.getVerseCount(currentSurah)) {
        newVerse = ChapterHelper.getVerseCount(currentSurah);
      }
      scrollToVerse(newVerse);
    }
  };

  private View.OnClickListener previousVerseClickListener = new View.OnClickListener()
  {
    public void onClick(View view)
    {
      // Moves one verse back but stops at verse 1.
      int newVerse = selectedVerse - 1;
      if (newVerse < 1) {
        newVerse = 1;
      }
      scrollToVerse(newVerse);
    }
  };

  private AbsListView.OnScrollListener listScrollListener = new AbsListView.OnScrollListener()
  {
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount)
    {
      // Runs on every scroll frame so the sticky verse markers follow the rows as they move.
      adjustVersePadding(visibleItemCount);
    }

    public void onScrollStateChanged(AbsListView view, int scrollState)
    {
      // When scrolling stops, the selection is taken from the first visible row and the markers
      // are repainted.
      if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE)
      {
        refreshVisibleRowNow();
      }
    }
  };

  private View.OnTouchListener listTouchListener = new View.OnTouchListener()
  {
    public boolean onTouch(View v, MotionEvent event)
    {
      return false;
    }
  };

  private View.OnClickListener audioToggleClickListener = new View.OnClickListener()
  {
    public void onClick(View view)
    {
      // Starts playback when stopped and stops it when playing; togglePlayback turns either
      // request into a download when the audio is missing.
      togglePlayback(!surahPlaying);
    }
  };

  private View.OnClickListener nextSurahClickListener = new View.OnClickListener()
  {
    public void onClick(View view)
    {
      // Moves to the next surah and keeps playing there only if audio is playing now.
      goToNextSurah(surahPlaying);
    }
  };

  private View.OnClickListener repeatClickListener = new View.OnClickListener()
  {
    public void onClick(View view)
    {
      // Opens dialog 1, whose list choice is stored as currSurahBubble.
      showDialog(1);
    }
  };

  private DialogInterface.OnClickListener bookmarkDialogClickListener = new DialogInterface.OnClickListener()
  {
    public void onClick(DialogInterface dialog, int which)
    {
      // The negative button removes the verse's bookmark together with its note; either button
      // closes the dialog.
      if (which == DialogInterface.BUTTON_NEGATIVE)
      {
        removeSelectedBookmark();
      }
      dialog.dismiss();
    }
  };

  private View.OnFocusChangeListener overlayFocusListener = new View.OnFocusChangeListener()
  {
    public void onFocusChange(View view, boolean hasFocus)
    {
      Log.d("iQuran Focus Over", view.getClass().getCanonicalName() + "  Focus: " + hasFocus);
    }
  };

  private View.OnClickListener overlayClickListener = new View.OnClickListener()
  {
    public void onClick(View view)
    {
      Log.d("iQuran", "OverLay clicked");
    }
  };

  private View.OnTouchListener overlayTouchListener = new View.OnTouchListener()
  {
    public boolean onTouch(View v, MotionEvent event)
    {
      return false;
    }
  };

  private Animation.AnimationListener hideBarAnimationListener = new Animation.AnimationListener()
  {
    // The fade set has no fill-after, so the panel would return to full opacity when the animation
    // ends; setting it GONE here keeps it hidden once the fade is over.
    public void onAnimationEnd(Animation animation)
    {
      LinearLayout layBottomAudioPanel = (LinearLayout)findViewById(R.id.aA);
      layBottomAudioPanel.setVisibility(View.GONE);
    }

    public void onAnimationRepeat(Animation animation)
    {
    }

    public void onAnimationStart(Animation animation)
    {
    }
  };

  private Animation.AnimationListener showBarAnimationListener = new Animation.AnimationListener()
  {
    // Despite the listener's name, it hides the bottom toolbar; startVersePlayback attaches it to
    // the toolbar's fade-out.
    public void onAnimationEnd(Animation animation)
    {
      LinearLayout layBottomToolbar = (LinearLayout)findViewById(R.id.bE);
      layBottomToolbar.setVisibility(View.GONE);
    }

    public void onAnimationRepeat(Animation animation)
    {
    }

    public void onAnimationStart(Animation animation)
    {
    }
  };

  private MediaPlayer.OnCompletionListener playbackCompletionListener = new MediaPlayer.OnCompletionListener()
  {
    // Runs when the player reaches the end of its current file. Reaching the last verse stops
    // everything: in a 7-verse surah, finishing verse 7 calls stopPlayback; otherwise the next
    // verse is loaded and counted toward the repeat range.
    public void onCompletion(MediaPlayer player)
    {
      if (!surahPlaying)
        return;
      if (playingVerse >= ChapterHelper.getVerseCount(currentSurah))
      {
        stopPlayback();
        return;
      }
      playingVerse += 1;
      versesPlayedInRange += 1;
      loadAndPlayVerse(false);
    }
  };

  private MediaPlayer.OnSeekCompleteListener seekCompleteListener = new MediaPlayer.OnSeekCompleteListener()
  {
    public void onSeekComplete(MediaPlayer player)
    {
      // Restarts the player only when a jump ran the volume task and left the player stopped; both
      // jump flags are cleared after every seek, whatever happened.
      if ((fadeInStarted) && (restartPending) && (!mediaPlayer.isPlaying()))
      {
        FadeVolumeTask fadeVolumeTask = new FadeVolumeTask(SurahScreen.this, mediaPlayer, 1, 100);
        fadeVolumeTask.run();
        mediaPlayer.start();
      }

      restartPending = false;
      canResetPlayback = false;
    }
  };

  private View.OnClickListener toolbarClickListener = new View.OnClickListener()
  {
    public void onClick(View view)
    {
      // The zoom toggle works only in pro or lite editions; otherwise dialog 16 appears. The saved
      // flag is flipped, then playback stops and the list is rebuilt so the new display mode takes
      // effect.
      if (view.getId() == R.id.bp)
      {
        if ((!ChapterHelper.isPro) && (!ChapterHelper.isLiteEdition))
        {
          showDialog(16);
          return;
        }

        SharedPreferences prefs = getSharedPreferences(ChapterHelper.getPreferencesName(), 0);
        SharedPreferences.Editor editor = prefs.edit();
        if (!prefs.getBoolean("zoomedin", false))
        {
          editor.putBoolean("zoomedin", true);
          editor.commit();
        }
        else
        {
          editor.putBoolean("zoomedin", false);
          editor.commit();
        }

        stopPlayback();
        refreshSurahView(true);
      }
      else if (view.getId() == R.id.bq)
      {
        Log.d("iQuran", "Tafusir Requested, not implemented");
      }
      else if (view.getId() == R.id.br)
      {
        // Playback is stopped before the settings screen opens.
        Log.d("iQuran", "Launching options/settings");
        stopPlayback();
        Intent intent = new Intent(SurahScreen.this, SettingsScreen.class);
        startActivity(intent);
      }
      else if ((view.getId() == R.id.bs) || (view.getId() == R.id.bu))
      {
        // Both translation buttons open the same translation list.
        showDialog(2);
      }
    }
  };

  private View.OnClickListener jumpBackClickListener = new View.OnClickListener()
  {
    public void onClick(View view)
    {
      // Ignored while a previous jump is still loading or when nothing is playing; Math.max keeps
      // the target at verse 1 or above.
      if ((canResetPlayback) || (!surahPlaying))
        return;
      canResetPlayback = true;
      playingVerse = Math.max(1, playingVerse - 1);
      loadAndPlayVerse(false);
    }
  };

  private View.OnClickListener playPauseClickListener = new View.OnClickListener()
  {
    public void onClick(View view)
    {
      // Toggles between pausePlayback and resumePlayback; each of them checks the player state
      // itself.
      if (playbackPaused)
        resumePlayback();
      else
        pausePlayback();
    }
  };

  private View.OnClickListener jumpForwardClickListener = new View.OnClickListener()
  {
    public void onClick(View view)
    {
      if ((canResetPlayback) || (!surahPlaying))
        return;
      canResetPlayback = true;
      // Math.min keeps the target at the surah's last verse.
      playingVerse = Math.min(ChapterHelper.getVerseCount(currentSurah), playingVerse + 1);
      loadAndPlayVerse(false);
    }
  };

  private View.OnTouchListener jumpBackTouchListener = new View.OnTouchListener()
  {
    public boolean onTouch(View v, MotionEvent event)
    {
      return false;
    }
  };

  private View.OnTouchListener playPauseTouchListener = new View.OnTouchListener()
  {
    public boolean onTouch(View v, MotionEvent event)
    {
      return false;
    }
  };

  private View.OnTouchListener jumpForwardTouchListener = new View.OnTouchListener()
  {
    public boolean onTouch(View v, MotionEvent event)
    {
      return false;
    }
  };

  /**
   * Last orientation applied by applyLayoutMode; it starts at 0, so the first call with a real
   * orientation always applies its layout.
   */
  private int layoutMode = 0;
  /**
   * Chooses between a translation download and an audio download in onDownloadFinished and in
   * dialog 7's texts; onDownloadFinished clears it.
   */
  boolean translationDownload = false;
  /**
   * Argument of the last startDownload call: a translation id for translation downloads, or the
   * surah number when togglePlayback downloads audio.
   */
  int pendingTranslation = 0;
  /**
   * Set by dialog 7's cancel button; onDownloadFinished skips its success path while it is set,
   * and the lifecycle callbacks clear it with the other two error flags.
   */
  boolean stopRequested = false;
  boolean noConnection = false;
  boolean proRequired = false;
  /**
   * Current translation id. 0 shows none, 1000 shows bookmark notes, and share text uses HTML when
   * it is 10. onResume resets it to 0 for non-pro users unless it is 0, 3 or 1000.
   */
  public int translationId = 3;
  int reciterId = 0;
  private boolean fastScrollActive = false;
  private boolean fastScrollReleased = false;
  /**
   * Surah, verse and play state the next load should open; onResume and goToNextSurah set them
   * before a SetupSurahAsyncTask is started.
   */
  int pendingSurah = 1;
  int pendingVerse = 1;
  boolean pendingPlaying = false;
  int audioStep = 0;

  /**
   * The scroll methods are found by reflection so the class still loads where they are absent; on
   * failure the fields stay null and the fallback paths are used.
   */
  static
  {
    try
    {
      smoothScrollByMethod = ListView.class.getMethod("smoothScrollBy", int.class, int.class);
      smoothScrollToPositionMethod = ListView.class.getMethod("smoothScrollToPosition", int.class);
    }
    catch (Exception e)
    {
      Log.e("iQuran", e.toString());
    }
  }

  /**
   * Completes a download: it releases the wake lock, and on success counts the audio download and
   * either applies the translation or starts verse 1. It closes the progress dialog, shows any
   * error dialog, and clears the flags so the next download starts clean.
   */
  private void onDownloadFinished()
  {
    Log.d("DEBUG", "AlQuran: DONE DOWNLOADING [is trans: " + translationDownload + "]. Stop [" + stopRequested + "] NoConnect [" + noConnection + "]");
    try
    {
      // Released before any dialog or playback work so the screen lock is not kept if later steps
      // throw.
      if ((wakeLock != null) && (wakeLock.isHeld()))
        wakeLock.release();
    }
    catch (Exception e)
    {
    }
    // The success path runs only when the user did not cancel and neither the no-connection nor
    // the pro-required flag was raised.
    if ((!stopRequested) && (!noConnection) && (!proRequired))
    {
      if (!translationDownload)
      {
        try
        {
          SharedPreferences prefs = getSharedPreferences(ChapterHelper.getPreferencesName(), 0);
          SharedPreferences.Editor editor = prefs.edit();
          // Counts finished audio downloads for the daily limit that startDownload checks;
          // translation downloads do not count.
          editor.putInt("LastDownloadCount", prefs.getInt("LastDownloadCount", 0) + 1);
          editor.commit();
        }
        catch (Exception e)
        {
        }
      }
      if (translationDownload)
      {
        // The translation file is now present, so setTranslation's availability check passes and
        // the translation is loaded and shown.
        setTranslation(pendingTranslation);
      }
      else
      {
        Button btnVersePlayPause = (Button)findViewById(R.id.aZ);
        boolean isDownloaded = AudioHelper.isAudioDownloaded(reciterId, currentSurah);
        if (btnVersePlayPause != null)
        {
          // With the audio now on storage, playback starts from verse 1; otherwise the button
          // keeps its not-downloaded background.
          if (isDownloaded)
          {
            btnVersePlayPause.setBackgroundResource(R.drawable.ei);
            Log.d("iQuran", "Setting currSelectedVerse to PlayingVerse: " + playingVerse);
            playingVerse = 1;
            selectedVerse = 1;
            startVersePlayback(true);
          }
          else
          {
            btnVersePlayPause.setBackgroundResource(R.drawable.ek);
          }
        }
      }
    }
    // Progress is reset before dismissing so the next showing of dialog 7 starts at 0.
    if (progressDialog != null)
    {
      downloadProgress = 0;
      progressDialog.setProgress(0);
      if (progressDialog.isShowing())
        progressDialog.dismiss();
    }
    // Error dialogs open only after the progress dialog is gone; no connection takes precedence
    // over the pro-required message.
    if (noConnection)
      showDialog(6);
    else if (proRequired)
      showDialog(13);
    try
    {
      if ((wakeLock != null) && (wakeLock.isHeld()))
        wakeLock.release();
    }
    catch (Exception e)
    {
    }
    translationDownload = false;
    stopRequested = false;
    noConnection = false;
    proRequired = false;
  }

  /**
   * Takes selectedVerse from the first visible list position, then repaints the visible rows. In
   * surah 2, position 5 gives verse 5; in surah 1 or 9, which lack the leading row, position 5
   * gives verse 6.
   */
  private void refreshVisibleRowNow()
  {
    try
    {
      int firstVisible = verseList.getFirstVisiblePosition();
      Log.d("iQuran", "Setting currSelectedVerse refreshVisibleRowNow: " + firstVisible);
      if ((currentSurah != 1) && (currentSurah != 9))
      {
        selectedVerse = firstVisible;
      }
      else
      {
        firstVisible++;
        selectedVerse = firstVisible;
      }
      // Last minus first visible position plus one is the number of child views on screen, which
      // refreshVisibleRows walks by child index.
      refreshVisibleRows(verseList.getLastVisiblePosition() + 1 - verseList.getFirstVisiblePosition());
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
  }

  /**
   * Builds the share text: a surah and verse header, the Arabic text, the translation with its
   * name, the bookmark note with its label, and a footer resource. html only switches between br
   * tags and newlines. A verse of 0 or less, the leading row, gives an empty string.
   */
  private String buildShareText(int iVerse, boolean html)
  {
    Log.d("iQuran", "Share Verse: " + iVerse + "  HTML: " + html);

    if (iVerse <= 0)
      return "";

    StringBuilder sb = new StringBuilder();
    // With localized names the surah name comes from a string resource; otherwise ChapterHelper
    // supplies the name string.
    if (ChapterHelper.useLocalizedNames)
    {
      sb.append(getResources().getString(R.string.dr) + " " + getResources().getString(ChapterHelper.getSurahNameRes(currentSurah)) + ", " + getResources().getString(R.string.eb) + " " + iVerse + ":");
    }
    else
    {
      sb.append(getResources().getString(R.string.dr) + " " + ChapterHelper.getSurahName(currentSurah) + ", " + getResources().getString(R.string.eb) + " " + iVerse + ":");
    }

    if (html)
      sb.append("<br>");
    else
      sb.append("\n");

    // The localized branch always adds the Arabic text in text mode 0 and checks the translation
    // array for null before using it.
    if (ChapterHelper.useLocalizedNames)
    {
      String strArabicText = SurahVerseHelper.getVerseText(currentSurah, iVerse, 0, this);
      sb.append(strArabicText);
      if (translationId != 0)
        if ((verseTranslations != null) && (verseTranslations[(iVerse - 1)] != null) && (verseTranslations[(iVerse - 1)].length() > 0))
        {
          if (html)
            sb.append("<br><br>");
          else
            sb.append("\n\n");
          sb.append(verseTranslations[(iVerse - 1)]);
          if (html)
            sb.append("<br>");
          else
            sb.append("\n");
          sb.append("(" + getResources().getString(ChapterHelper.getTranslationNameRes(translationId)) + ")");
        }
    }
    else
    {
      String strArabicText;
      // The other branch adds the Arabic text, in mode -1, only on SDK 11 and later; on older SDKs
      // the share holds only the translation.
      if (Build.VERSION.SDK_INT >= 11)
      {
        strArabicText = SurahVerseHelper.getVerseText(currentSurah, iVerse, -1, this);
        sb.append(strArabicText);
        if (html)
          sb.append("<br><br>");
        else
          sb.append("\n\n");
      }
      // A null or too-short translation array throws here, and the catch then leaves the
      // translation out of the share.
      try
      {
        if ((translationId != 0) && (verseTranslations[(iVerse - 1)] != null) && (verseTranslations[(iVerse - 1)].length() > 0))
        {
          sb.append(verseTranslations[(iVerse - 1)]);
          if (html)
            sb.append("<br>");
          else
            sb.append("\n");
          sb.append("(" + ChapterHelper.getTranslationName(translationId) + ")");
        }
      }
      catch (Exception e)
      {
      }
    }
    // Notes are added separately except in id 1000 mode, where the note is already the translation
    // text. They are labelled with the name resource for id 1000.
    if (translationId != 1000)
    {
      String bookmarkNote = getBookmarkNote(iVerse);

      if (bookmarkNote != null)
      {
        if (html)
          sb.append("<br><br>");
        else
          sb.append("\n\n");
        sb.append(bookmarkNote);

        if (html)
          sb.append("<br>");
        else
          sb.append("\n");
        sb.append("(" + getResources().getString(ChapterHelper.getTranslationNameRes(1000)) + ")");
      }
    }

    if (html)
      sb.append("<br><br>");
    else
      sb.append("\n\n");
    sb.append(getResources().getString(R.string.ed));

    return sb.toString();
  }

  /**
   * Loads the following surah and wraps 114 back to 1: from 113 it goes to 114, and from 114
   * nextSurah first equals 114, matches currentSurah and becomes 1. For surahs 1 to 114 the result
   * always differs from the current one, so a load always starts.
   */
  private void goToNextSurah(boolean playAfterLoad)
  {
    int surah = currentSurah;
    int nextSurah = surah + 1;
    if (nextSurah > 114)
      nextSurah = surah;
    if (nextSurah == currentSurah)
      nextSurah = 1;
    if (nextSurah != currentSurah)
    {
      pendingSurah = nextSurah;
      pendingVerse = 1;
      pendingPlaying = playAfterLoad;
      try
      {
        // An unfinished load is cancelled so it cannot finish after the new one and overwrite its
        // surah.
        if ((setupTask != null) &&
          (!setupTask.isCancelled()) &&
          (setupTask.getStatus() != AsyncTask.Status.FINISHED))
        {
          setupTask.cancel(true);
        }
      }
      catch (Exception e)
      {
      }
      Log.d("iQuran", "  Loading from goto next");
      // The pending fields above are set before the task is created, so the new load sees the
      // target surah, verse 1 and the play flag.
      setupTask = new SetupSurahAsyncTask(this);
      setupTask.execute(new Context[] { this });
    }
  }

  /**
   * Deletes depth-first, children before their parent, because File.delete fails on a non-empty
   * directory; a failed delete is only logged.
   */
  private void deleteRecursively(File path)
  {
    if (path.isDirectory())
      for (File child : path.listFiles())
      {
        deleteRecursively(child);
      }

    if (!path.delete())
      Log.e("iQuran", "Could not delete path: " + path);
  }

  /**
   * Starts recitation at selectedVerse. It swaps the toolbar for the audio panel on a fresh start,
   * starts an AudioProgressTask, and returns early with nothing shown when the surah's audio is
   * not on storage. playOnce is passed to loadAndPlayVerse as its bMoveFrom flag.
   */
  private void startVersePlayback(boolean playOnce)
  {
    try
    {
      // stopPlayback also sets surahPlaying to false, so after a restart over an existing player
      // the panel swap below runs again.
      if (mediaPlayer != null)
      {
        stopPlayback();
      }
    } catch (Exception e) {
    }
    audioStep = 0;
    // audioReady forces loadAndPlayVerse to build a new player, and canResetPlayback makes it seek
    // to the verse start for part audio.
    audioReady = true;

    canResetPlayback = true;

    if (!AudioHelper.isAudioDownloaded(reciterId, currentSurah))
    {
      audioReady = false;
      return;
    }

    Button btnVersePlayPause = (Button)findViewById(R.id.aZ);
    if (btnVersePlayPause != null) {
      btnVersePlayPause.setBackgroundResource(R.drawable.ej);
    }
    // Both start from the selection; savedVerse keeps the starting verse.
    playingVerse = selectedVerse;
    savedVerse = selectedVerse;

    // The part list is loaded only when the build supports parted audio and this reciter has it
    // for the surah; otherwise it stays null and one file per verse is used.
    audioParts = null;
    if ((ChapterHelper.supportsPartedAudio) && (AudioHelper.hasPartedAudio(reciterId, currentSurah))) {
      audioParts = AudioHelper.getAudioParts(currentSurah, reciterId, this);
    }
    loadAndPlayVerse(playOnce);

    // On a fresh start the toolbar fades out over 300 ms and is then set GONE by its listener, and
    // the audio panel fades in over 250 ms. The repeat bubbles appear only in landscape.
    if (!surahPlaying)
    {
      LinearLayout layBottomToolbar = (LinearLayout)findViewById(R.id.bE);
      AnimationSet animationSet = new AnimationSet(true);
      animationSet.setInterpolator(new AccelerateInterpolator());
      AlphaAnimation fadeOutAnimation = new AlphaAnimation(1.0F, 0.0F);
      fadeOutAnimation.setStartOffset(0L);
      fadeOutAnimation.setDuration(300L);
      animationSet.addAnimation(fadeOutAnimation);
      animationSet.setAnimationListener(showBarAnimationListener);
      layBottomToolbar.startAnimation(animationSet);

      LinearLayout layBottomAudioPanel = (LinearLayout)findViewById(R.id.aA);

      if (layoutMode == Configuration.ORIENTATION_LANDSCAPE)
      {
        showBubbleViews();
      }
      else
      {
        hideBubbleViews();
      }

      AnimationSet animationSet2 = new AnimationSet(true);
      animationSet2.setInterpolator(new AccelerateInterpolator());
      AlphaAnimation fadeInAnimation = new AlphaAnimation(0.0F, 1.0F);
      fadeInAnimation.setStartOffset(0L);
      fadeInAnimation.setDuration(250L);
      animationSet2.addAnimation(fadeInAnimation);

      layBottomAudioPanel.setVisibility(View.VISIBLE);
      layBottomAudioPanel.startAnimation(animationSet2);

      Button btnJumpBack = (Button)findViewById(R.id.be);
      Button btnRepeat = (Button)findViewById(R.id.an);
      Button btnJumpForward = (Button)findViewById(R.id.bc);
      Button btnRange = (Button)findViewById(R.id.al);

      // The four toolbar buttons are disabled while audio plays; stopPlayback enables them again.
      btnJumpForward.setEnabled(false);
      btnJumpBack.setEnabled(false);
      btnRange.setEnabled(false);
      btnRepeat.setEnabled(false);

      // In portrait the shield overlay covers the list during playback; applyLayoutMode hides it
      // on a change to landscape.
      if (layoutMode != Configuration.ORIENTATION_LANDSCAPE)
        showOverlay();
    }
    // Set only after the panel swap, so the block above runs just when playback was not already
    // on.
    surahPlaying = true;
    updateBubbles();

    // A new progress task is started on every start; loadAndPlayVerse cancels an unfinished one
    // when it has to create a player.
    audioProgressTask = new AudioProgressTask(this);
    audioProgressTask.execute(new Void[0]);

    // Cleared so later verse changes reuse the player unless the part file changes.
    audioReady = false;
  }

  /**
   * Handles touches in the strip within 60 dp of the left edge. Action 1 without an active drag
   * advances one step; action 2 in the strip shows the indicator and maps the finger's height to a
   * verse; any other action ends a drag in the strip with a jump. It returns true only when it
   * consumed a fast-scroll gesture.
   */
  private boolean handleFastScrollTouch(MotionEvent event)
  {
    float newX;
    float newY;

    try
    {
      // Coordinates are compared in dp; if conversion throws, the value becomes 0, which counts as
      // inside the strip.
      newX = ChapterHelper.pixelsToDp(event.getX());
    }
    catch (Exception e) { e.printStackTrace();
      newX = 0.0F;
    }

    try
    {
      newY = ChapterHelper.pixelsToDp(event.getY());
    }
    catch (Exception e) { e.printStackTrace();
      newY = 0.0F;
    }

    if ((event != null) && (event.getAction() == 1) && (!fastScrollActive))
    {
      if (newX < 60.0D)
      {
        Log.d("iQuran FastScroll", "SINGLE TAP DETECTED: " + selectedVerse);
        singleTapScrolling = true;
        try
        {
          int iVerse = selectedVerse;
          int nextVerse = selectedVerse + 1;
          int iTotalVerses = ChapterHelper.getVerseCount(currentSurah);
          if (nextVerse > iTotalVerses)
            nextVerse = iTotalVerses;
          // In surahs 1 and 9 the list position is the verse number minus one, so the index is
          // shifted to find the row.
          if ((currentSurah == 1) || (currentSurah == 9))
            iVerse--;

          ListView listVerses = (ListView)findViewById(R.id.aU);
          TouchableFrameLayout layTouchView = (TouchableFrameLayout)findViewById(R.id.aV);

          // Scrolls down by 75% of the touch view's height over 1400 ms, 600 px for an 800 px
          // view, then after 1000 ms takes the selection from whatever row is then first.
          if ((Build.VERSION.SDK_INT >= 8) && (smoothScrollByMethod != null))
          {
            try
            {
              smoothScrollByMethod.invoke(listVerses, layTouchView.getHeight() * 75 / 100, 1400);
              listVerses.postDelayed(new Runnable()
              {
                public void run()
                {
                  refreshVisibleRowNow();
                }
              }
              , 1000L);
            }
            catch (Exception e)
            {
              Log.e("iQuran", "Smooth Scrolling: " + e.toString());
            }
          }
          else
          {
            // Without smooth scrolling, the selected verse's row is looked up among the visible
            // children by its offset from the first visible position.
            int childIndex = iVerse - listVerses.getFirstVisiblePosition();
            int childCount = listVerses.getChildCount();
            if ((childIndex >= 0) && (childIndex < childCount))
            {
              View child = listVerses.getChildAt(childIndex);
              int top = child.getTop();
              listVerses.getTop();
              // If the selected row still reaches below the top third of the view, one down-key
              // press and release steps the list instead of changing the selection.
              if (child.getHeight() + top > layTouchView.getHeight() / 3)
              {
                listVerses.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_DOWN));
                listVerses.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DPAD_DOWN));
              }
              else
              {
                // A row that starts above the list top gets one key step before the selection
                // moves to the next verse.
                if (top < 0)
                {
                  listVerses.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_DOWN));
                  listVerses.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DPAD_DOWN));
                }
                selectedVerse = nextVerse;
                // The target is set before the markers are reset so adjustVersePadding leaves the
                // target row's marker as it is during the jump.
                scrollTargetVerse = selectedVerse;
                try
                {
                  resetVerseMarkerPadding(listVerses.getLastVisiblePosition() + 1 - listVerses.getFirstVisiblePosition());
                }
                catch (Exception e)
                {
                }
                scrollToVerse(nextVerse);
              }
            }
            else
            {
              // When the selected row is off screen, the selection jumps straight to the next
              // verse and the markers are recomputed after the list has moved.
              Log.d("iQuran", "  Wanted Child Not Found: " + childIndex + "  Total Count: " + listVerses.getChildCount() + "   New Verse: " + nextVerse);
              selectedVerse = nextVerse;
              scrollTargetVerse = selectedVerse;
              try
              {
                resetVerseMarkerPadding(listVerses.getLastVisiblePosition() + 1 - listVerses.getFirstVisiblePosition());
              }
              catch (Exception e)
              {
              }
              scrollToVerse(nextVerse);
              listVerses.post(new Runnable()
              {
                public void run()
                {
                  adjustVersePadding(verseList.getLastVisiblePosition() + 1 - verseList.getFirstVisiblePosition());
                }
              });
            }
          }
        }
        catch (Exception e)
        {
        }
        singleTapScrolling = false;
      }
    }
    else if (event.getAction() == 2)
    {
      // The first move inside the strip shows the indicator: the panel fades in over 200 ms and
      // stays visible, and the glow pulses every 500 ms with no end.
      if (newX < 60.0D) {
        if (!fastScrollActive)
        {
          fastScrollActive = true;
          fastScrollReleased = false;

          Log.d("iQuran FastScroll", "[FAST SCROLL] SHOW");

          AlphaAnimation fadeInAnimation = new AlphaAnimation(0.0F, 1.0F);
          fadeInAnimation.setStartOffset(0L);
          fadeInAnimation.setDuration(200L);
          fadeInAnimation.setFillAfter(true);

          AlphaAnimation alphaAnimation = new AlphaAnimation(0.0F, 1.0F);
          alphaAnimation.setStartOffset(0L);
          alphaAnimation.setDuration(500L);
          alphaAnimation.setFillAfter(false);
          alphaAnimation.setRepeatCount(-1);
          alphaAnimation.setRepeatMode(2);
          FrameLayout layBottomRight = (FrameLayout)findViewById(R.id.F);
          layBottomRight.setVisibility(View.VISIBLE);
          layBottomRight.startAnimation(fadeInAnimation);

          ImageView imgGlow = (ImageView)findViewById(R.id.E);
          imgGlow.startAnimation(alphaAnimation);
        }

        if (fastScrollActive)
        {
          try
          {
            // The track runs from 10 dp down to 20 dp above the list's bottom and is split evenly
            // among the verses. A 520 dp list gives 490 dp; with 286 verses that is about 1.713 dp
            // each, so a finger at 250 dp gives 240 / 1.713, verse 140. Results are clamped to 1
            // through the verse count.
            float fStart = 10F;
            float fEnd = ChapterHelper.pixelsToDp((float)verseList.getHeight()) - 20;
            int iTotalVerses = ChapterHelper.getVerseCount(currentSurah);
            float fDistance = (fEnd - fStart) / iTotalVerses;

            fastScrollVerse = new Float((newY - fStart) / fDistance).intValue();
            if (fastScrollVerse <= 0)
              fastScrollVerse = 1;
            if (fastScrollVerse > iTotalVerses)
              fastScrollVerse = iTotalVerses;
            Log.d("iQuran FastScroll", "Start Screen: " + fStart + " End: " + fEnd + "  iVerseToJumpTo: " + fastScrollVerse + "  pixelsPerAyah: " + fDistance);

            TextView txtVerseNumber = (TextView)findViewById(R.id.G);
            txtVerseNumber.setText("" + fastScrollVerse);
          }
          catch (Exception e)
          {
          }

          // The move is consumed so the list does not also scroll under the finger.
          return true;
        }
      }
      else
      {
        // Dragging out of the strip cancels the gesture; fastScrollReleased stops the final action
        // from jumping.
        if (fastScrollActive)
        {
          hideFastScroll();
        }
        fastScrollReleased = true;
        fastScrollActive = false;
      }
    } else {
      // Ending a drag inside the strip jumps to the verse last shown in the indicator.
      if ((newX < 60.0D) && (fastScrollActive) && (!fastScrollReleased))
      {
        try
        {
          Log.d("iQuran", "FINISHING fastscroll");
          // The target is set before the markers reset so adjustVersePadding leaves the
          // destination row alone.
          scrollTargetVerse = fastScrollVerse;

          verseList.requestFocus();

          try
          {
            int vWantedHeight = verseList.getLastVisiblePosition() + 1 - verseList.getFirstVisiblePosition();
            resetVerseMarkerPadding(vWantedHeight);
          }
          catch (Exception e)
          {
          }

          scrollToVerse(fastScrollVerse);

          Log.d("iQuran", "FINISHING fastscroll DONE");
        }
        catch (Exception e)
        {
        }
      }

      // Hides the indicator and reports the event as consumed whenever a drag was active, even one
      // cancelled by leaving the strip.
      if (fastScrollActive)
      {
        hideFastScroll();
        verseList.requestFocus();
        fastScrollReleased = false;
        fastScrollActive = false;
        return true;
      }

      fastScrollReleased = false;
      fastScrollActive = false;
    }
    return false;
  }

  /**
   * Repaints the marker and bookmark state of the first vWantedHeight visible child rows. The
   * verse number is read from the marker view's tag, and later rules override earlier ones: base
   * background, alternating even verses, selected verse, bookmark backgrounds, and the playing
   * verse last. Any exception ends the pass for all remaining rows.
   */
  private void refreshVisibleRows(int vWantedHeight)
  {
    Log.d("iQuran", "Refreshing visible cells: " + vWantedHeight);
    try {
      for (int i = 0; i < vWantedHeight; i++)
      {
        View ll = verseList.getChildAt(i);

        if (ll != null)
        {
          LinearLayout llVerseMainPanel = (LinearLayout)ll.findViewById(R.id.bL);
          FrameLayout llVerseMarkerFrame = (FrameLayout)ll.findViewById(R.id.bJ);
          LinearLayout llSpaceMarker = (LinearLayout)ll.findViewById(R.id.ar);
          ll.findViewById(R.id.bK);
          Button btnBookmark = (Button)ll.findViewById(R.id.bi);
          ImageView imgHasComment = (ImageView)ll.findViewById(R.id.bm);

          if ((llVerseMainPanel != null) && (llSpaceMarker != null))
          {
            int iVerseNumber = 0;
            try
            {
              iVerseNumber = Integer.parseInt(llSpaceMarker.getTag().toString());
            }
            catch (Exception e)
            {
            }
            // Tag 0 in a surah other than 1 or 9 is the leading non-verse row, which keeps only
            // the base background.
            boolean isNonVerse = (iVerseNumber == 0) && (currentSurah != 1) && (currentSurah != 9);

            llVerseMarkerFrame.setBackgroundResource(R.drawable.ec);
            if (!isNonVerse)
            {
              if (currentSurah == 1 || currentSurah == 9)
              {
                if (iVerseNumber %2 == 0) {
                  llVerseMarkerFrame.setBackgroundResource(R.drawable.ed);
                }
              } else if ((iVerseNumber > 0) && (iVerseNumber %2 == 0)) {
                llVerseMarkerFrame.setBackgroundResource(R.drawable.ed);
              }

              if (iVerseNumber == selectedVerse)
              {
                llVerseMarkerFrame.setBackgroundResource(R.drawable.eh);
              }

              // Bookmarked rows show the note icon only when the bookmark has a non-empty note,
              // and they switch the bookmark button background.
              if (isBookmarked(iVerseNumber))
              {
                if (imgHasComment != null)
                {
                  if (hasBookmarkNote(iVerseNumber))
                  {
                    imgHasComment.setVisibility(View.VISIBLE);
                  }
                  else
                  {
                    imgHasComment.setVisibility(View.GONE);
                  }

                }

                // The bookmark background is skipped for the playing row, so the playing highlight
                // set below wins.
                if (!surahPlaying || iVerseNumber != playingVerse)
                {
                  if (iVerseNumber != selectedVerse)
                    llVerseMarkerFrame.setBackgroundResource(R.drawable.ee);
                  else {
                    llVerseMarkerFrame.setBackgroundResource(R.drawable.ef);
                  }
                }

                try
                {
                  btnBookmark.setBackgroundResource(R.drawable.dU);
                }
                catch (Exception e)
                {
                }

                // The playing highlight is applied last so it overrides selection and bookmark
                // backgrounds.
                if ((surahPlaying) && (iVerseNumber == playingVerse))
                {
                  llVerseMarkerFrame.setBackgroundResource(R.drawable.eg);
                }
              }
              else
              {
                // Rows without a bookmark hide the note icon and reset the bookmark button.
                if (imgHasComment != null)
                {
                  imgHasComment.setVisibility(View.GONE);
                }

                if (btnBookmark != null)
                  btnBookmark.setBackgroundResource(R.drawable.a);
                if ((surahPlaying) && (iVerseNumber == playingVerse))
                {
                  llVerseMarkerFrame.setBackgroundResource(R.drawable.eg);
                }
              }
            }
          }
        }
        else
        {
          Log.d("iQuran", "  Refreshing, NOTHING FOUND ON POSITION: " + i);
        }
      }
    }
    catch (Exception e)
    {
    }
  }

  /**
   * Starts playback only when audio for the current reciter and surah is on storage and start is
   * true. With audio present and start false it stops; with audio missing either request starts a
   * download, passing the surah number to startDownload.
   */
  private void togglePlayback(boolean start)
  {
    boolean isDownloaded = AudioHelper.isAudioDownloaded(reciterId, currentSurah);
    boolean shouldStart = !isDownloaded ? false : start;
    Button btnVersePlayPause = (Button)findViewById(R.id.aZ);
    if (shouldStart)
    {
      btnVersePlayPause.setBackgroundResource(R.drawable.ej);
      startVersePlayback(false);
    }
    else if (isDownloaded)
    {
      stopPlayback();
      btnVersePlayPause.setBackgroundResource(R.drawable.ei);
    }
    else
    {
      btnVersePlayPause.setBackgroundResource(R.drawable.ek);
      startDownload(currentSurah);
    }
  }

  /**
   * Loads and plays playingVerse: it syncs the selection and list position, finds the verse's file
   * or part and start time, creates or reuses the MediaPlayer, and seeks and starts it. bMoveFrom
   * at verse 1 in surahs other than 1 and 9 moves playback and selection to the leading row at
   * index 0.
   */
  private void loadAndPlayVerse(boolean bMoveFrom)
  {
    Button btnSurahPlayPause = (Button)findViewById(R.id.x);
    Button btnSurahPlayPause2 = (Button)findViewById(R.id.aj);

    // Puts both play/pause buttons back to the backgrounds that resumePlayback also sets.
    btnSurahPlayPause.setBackgroundResource(R.drawable.p);
    btnSurahPlayPause2.setBackgroundResource(R.drawable.y);

    // With nothing selected and nothing playing, the leading-row reset below is forced.
    if ((!bMoveFrom) && (playingVerse == 0) && (selectedVerse == 0))
      bMoveFrom = true;
    if (playingVerse <= 0) {
      playingVerse = 1;
    }
    Log.d("iQuran Audio", "  move to and play, currSelectedVerse setting to: " + playingVerse);
    selectedVerse = playingVerse;
    scrollToVerse(playingVerse);
    int iVerse = playingVerse;

    // iVerse indexes the audio: in surahs 1 and 9 it is the verse minus one; elsewhere it is the
    // verse number, and index 0 belongs to the leading row.
    if ((currentSurah == 1) || (currentSurah == 9))
      iVerse--;
    else if ((bMoveFrom) && (playingVerse == 1)) {
      Log.d("iQuran", "resetting playing currSelectedVerse");
      iVerse--;
      playingVerse = 0;
      selectedVerse = 0;
      if (verseList != null)
      {
        verseList.setSelection(0);
        verseList.invalidateViews();
      }
    }

    // Parted audio stores many verses in one part file, with begin times in audioParts; otherwise
    // each verse has its own file.
    boolean bCanTryPartedAudio = (ChapterHelper.supportsPartedAudio) && (AudioHelper.hasPartedAudio(reciterId, currentSurah));

    // Per-verse files need a fresh player every time; part audio needs one only on first start or
    // when the part changes, below.
    boolean bRecreatePlayer = !bCanTryPartedAudio || (audioReady);

    File baseDirectory = Environment.getExternalStorageDirectory();
    String baseDirectoryString = bCanTryPartedAudio ? "/iQuran/audio_v2/" : "/iQuran/audio/";

    if (baseDirectory != null)
    {
      File audioFile;
      if (bCanTryPartedAudio)
      {
        AudioPartMeta verseMetaData = null;
        AudioPartMeta nextverseMetaData = null;
        // Without metadata for this index the verse cannot be located in any part, so playback
        // stops.
        if ((audioParts != null) && (!audioParts.isEmpty()) && (audioParts.size() > iVerse))
          verseMetaData = (AudioPartMeta)audioParts.get(iVerse);

        if (verseMetaData == null)
        {
          stopPlayback();
          return;
        }

        int currentVersePart = verseMetaData.part;
        int nextVersePart = currentVersePart;

        // The last verse has no successor, so it is treated as ending in its own part.
        if (iVerse + 1 > ChapterHelper.getVerseCount(currentSurah))
          nextVersePart = currentVersePart;
        else
        {
          nextverseMetaData = null;
          if ((audioParts != null) && (audioParts.size() > iVerse + 1)) {
            nextverseMetaData = (AudioPartMeta)audioParts.get(iVerse + 1);
          }
          if (nextverseMetaData != null) {
            nextVersePart = nextverseMetaData.part;
          }

        }

        // A different part file means the player must be reset and loaded with the new file.
        if (loadedPart != currentVersePart)
        {
          Log.d("iQuran Audio", "   Loading Part: " + currentVersePart + ", for Verse: " + iVerse);
          bRecreatePlayer = true;
        }

        currentBeginTime = verseMetaData.beginTime;

        // A next-verse boundary is only meaningful inside the same part; otherwise -1 is stored
        // and later becomes Double.MAX_VALUE, meaning play to the end of the file.
        if (nextVersePart == currentVersePart)
        {
          Log.d("iQuran Audio", "   Same part [1]");
          if (iVerse + 1 > ChapterHelper.getVerseCount(currentSurah)) {
            Log.d("iQuran Audio", "   Same part [2]");
            nextVerseBeginTime = -1.0D;
          }
          else
          {
            Log.d("iQuran Audio", "   Same part [3]");
            nextverseMetaData = null;
            if ((audioParts != null) && (audioParts.size() > iVerse + 1))
              nextverseMetaData = (AudioPartMeta)audioParts.get(iVerse + 1);

            if (nextverseMetaData != null)
            {
              Log.d("iQuran Audio", "   Same part [4]");
              nextVerseBeginTime = nextverseMetaData.beginTime;
            }
            else
            {
              Log.d("iQuran Audio", "   Same part [5]");
              nextVerseBeginTime = -1.0D;
            }
            // A begin time of 0 counts as missing data, the same as no next verse.
            if (nextVerseBeginTime == 0.0D)
              nextVerseBeginTime = -1.0D;
          }
        } else {
          Log.d("iQuran Audio", "   Parts not the same, nextverse begin time is -1");
          nextVerseBeginTime = -1.0D;
        }
        loadedPart = currentVersePart;

        // Part files live under the audio_v2 folder, then the reciter folder, the surah number,
        // and the formatted surah and part numbers joined by a dash, with the .dat extension.
        audioFile = new File(baseDirectory.getPath() + baseDirectoryString + AudioHelper.getReciterFolder(reciterId, currentSurah) + "/" + currentSurah + "/" + ChapterHelper.formatNumber(currentSurah) + "-" + ChapterHelper.formatPartNumber(currentVersePart) + ".dat");
      }
      else
      {
        // Per-verse files live under the audio folder, then the reciter id, the surah number, and
        // the formatted surah and verse numbers joined with no separator.
        audioFile = new File(baseDirectory.getPath() + baseDirectoryString + reciterId + "/" + currentSurah + "/" + ChapterHelper.formatNumber(currentSurah) + ChapterHelper.formatNumber(iVerse) + ".dat");
      }

      Log.d("iQuran Audio", "  will recreate? " + bRecreatePlayer + "   can reset? " + canResetPlayback + "  Curr Begin Time: " + currentBeginTime + "  Next Verse Begin Time: " + nextVerseBeginTime);
      String strPath = audioFile.getPath();
      Log.d("iQuran Audio", "AlQuran: Playing File: " + strPath);

      // A new player gets both listeners and requests audio focus, and any progress task left from
      // the previous player is cancelled.
      if (mediaPlayer == null)
      {
        bRecreatePlayer = true;
        mediaPlayer = new MediaPlayer();
        mediaPlayer.setOnCompletionListener(playbackCompletionListener);
        mediaPlayer.setOnSeekCompleteListener(seekCompleteListener);

        try
        {
          if (audioManager == null)
          {
            // CustomAudioManager is created only when the SDK level parsed from Build.VERSION.SDK
            // is 8 or above; below that, audio focus is never requested.
            audioManager = Integer.parseInt(Build.VERSION.SDK) < 8 ? null : new CustomAudioManager.FroyoAudioManager(this);
          }

          if (audioManager != null)
          {
            audioManager.requestAudioFocus();
          }
        }
        catch (Exception e)
        {
        }
        try
        {
          if ((audioProgressTask != null) &&
            (!audioProgressTask.isCancelled()) &&
            (audioProgressTask.getStatus() != AsyncTask.Status.FINISHED))
          {
            audioProgressTask.cancel(true);
          }
        }
        catch (Exception e)
        {
        }

      }

      try
      {
        // A player that is still playing is stopped before reset.
        if ((bRecreatePlayer) &&
          (mediaPlayer.isPlaying()))
        {
          mediaPlayer.stop();
          playbackPaused = false;
        }

      }
      catch (Exception e)
      {
      }

      try
      {
        // reset, setDataSource and prepare run synchronously on this thread, so a large file
        // delays the UI until it is ready.
        if (bRecreatePlayer)
        {
          mediaPlayer.reset();
          mediaPlayer.setDataSource(strPath);
          mediaPlayer.prepare();
        }

        // For part audio, a jump or a freshly loaded file seeks to the verse start: a begin time
        // of 12.345 s seeks to 12345 ms.
        if ((bCanTryPartedAudio) && ((canResetPlayback) || (bRecreatePlayer)))
        {
          int beginTimeMillis = (int)(currentBeginTime * 1000.0D);
          Log.d("iQuran Audio", "  seeking to audio position: " + beginTimeMillis);

          fadeInStarted = false;
          // On a jump, FadeVolumeTask with arguments 1 and 100 is run inline through run(), and
          // fadeInStarted records this for the seek-complete listener.
          if (canResetPlayback)
          {
            FadeVolumeTask fadeVolumeTask = new FadeVolumeTask(this, mediaPlayer, 1, 100);
            fadeVolumeTask.run();
            fadeInStarted = true;
          }

          mediaPlayer.seekTo(beginTimeMillis);
        }

        // Only a new player is started here; a reused one keeps playing and only the seek above
        // moves it.
        if (bRecreatePlayer)
        {
          playbackPaused = false;
          mediaPlayer.start();

          if (bCanTryPartedAudio)
          {
            FadeVolumeTask fadeVolumeTask = new FadeVolumeTask(this, mediaPlayer, 0, 1000);
            fadeVolumeTask.run();
          }
        }
      }
      catch (Exception e)
      {
        e.printStackTrace();
        mediaPlayer = null;
      }

      // Double.MAX_VALUE marks that the current part has no later verse boundary.
      if ((bCanTryPartedAudio) && (nextVerseBeginTime <= -1.0D))
        nextVerseBeginTime = Double.MAX_VALUE;
      Log.d("iQuran Audio", "  Finally next Verse Begin Time: " + nextVerseBeginTime);
      // Clears the jump guard so the jump buttons accept clicks again.
      canResetPlayback = false;
    }
  }

  /**
   * Puts every visible row's marker back to a 2 dp top padding before a jump, so sticky offsets
   * from the old scroll position are not left behind. It runs only on SDK 8 and above and stops
   * silently on any exception.
   */
  private void resetVerseMarkerPadding(int vWantedHeight) {
    try {
      if (Build.VERSION.SDK_INT >= 8)
      {
        for (int i = 0; i < vWantedHeight; i++)
        {
          View ll = verseList.getChildAt(i);

          if (ll != null)
          {
            LinearLayout llVerseMainPanel = (LinearLayout)ll.findViewById(R.id.bL);
            LinearLayout llSpaceMarker = (LinearLayout)ll.findViewById(R.id.ar);

            if ((llVerseMainPanel != null) && (llSpaceMarker != null))
            {
              llSpaceMarker.setPadding(0, (int)ChapterHelper.dpToPixels(2), 0, 0);
              llSpaceMarker.getParent().requestLayout();
            }
          }
        }
      }
    }
    catch (Exception e)
    {
    }
  }

  /**
   * With the same surah and no forced refresh, it recomputes tajweed availability, reloads
   * bookmarks and picks a display mode. Otherwise it cancels any running load and starts a new
   * SetupSurahAsyncTask with skipReload set, which suppresses the delayed invalidate and scroll
   * below. It then refreshes the translation and reciter labels.
   */
  private void refreshSurahView(boolean refreshListView)
  {
    boolean needsUpdate = false;

    SharedPreferences prefs = getSharedPreferences(ChapterHelper.getPreferencesName(), 0);

    if ((currentSurah == pendingSurah) && (!refreshListView))
    {
      tajweedUnavailable = false;
      // Tajweed is unavailable for surahs 6 to 77 in the lite edition, for surahs 2 to 77 in
      // builds that are neither pro nor lite, and for none otherwise. A lite build on surah 10
      // loses it; a non-pro full build keeps it on surah 1.
      if ((ChapterHelper.isPro) || (ChapterHelper.isLiteEdition))
      {
        if ((ChapterHelper.isLiteEdition) && (pendingSurah > 5) && (pendingSurah < 78))
          tajweedUnavailable = true;
      }
      else if ((pendingSurah > 1) && (pendingSurah < 78)) {
        tajweedUnavailable = true;
      }

      bookmarks = SurahVerseHelper.getBookmarks(currentSurah, false, true);

      Log.d("iQuran", "Surah View Resumed, Screen Details: " + ChapterHelper.isLargeScreen + "  " + ChapterHelper.isSmallScreen + "  " + ChapterHelper.isLowDensity);
      try
      {
        // Display mode depends on screen class and zoom: small low-density screens use 0, large
        // screens 2 or 3 when zoomed, extra-large screens 3 or 4 when zoomed, and others 1 or 2
        // when zoomed. Tajweed is on only when its preference is set and it is available.
        if ((ChapterHelper.isSmallScreen) && (ChapterHelper.isLowDensity))
        {
          surahView.setDisplayMode(0, (prefs.getBoolean("tajweed", true)) && (!tajweedUnavailable));
          needsUpdate = true;
        }
        else if (ChapterHelper.isLargeScreen)
        {
          if (prefs.getBoolean("zoomedin", false))
          {
            surahView.setDisplayMode(3, (prefs.getBoolean("tajweed", true)) && (!tajweedUnavailable));
            needsUpdate = true;
          } else {
            surahView.setDisplayMode(2, (prefs.getBoolean("tajweed", true)) && (!tajweedUnavailable));
            needsUpdate = true;
          }

        }
        else if (ChapterHelper.isXLargeScreen)
        {
          if (prefs.getBoolean("zoomedin", false))
          {
            surahView.setDisplayMode(4, (prefs.getBoolean("tajweed", true)) && (!tajweedUnavailable));
            needsUpdate = true;
          } else {
            surahView.setDisplayMode(3, (prefs.getBoolean("tajweed", true)) && (!tajweedUnavailable));
            needsUpdate = true;
          }

        }
        else if (prefs.getBoolean("zoomedin", false))
        {
          surahView.setDisplayMode(2, (prefs.getBoolean("tajweed", true)) && (!tajweedUnavailable));
          needsUpdate = true;
        }
        else
        {
          surahView.setDisplayMode(1, (prefs.getBoolean("tajweed", true)) && (!tajweedUnavailable));
          needsUpdate = true;
        }
      }
      catch (Exception e)
      {
        needsUpdate = true;
      }
    }
    else
    {
      if (refreshListView)
        needsUpdate = true;
      try
      {
        if ((setupTask != null) &&
          (!setupTask.isCancelled()) &&
          (setupTask.getStatus() != AsyncTask.Status.FINISHED))
        {
          setupTask.cancel(true);
        }
      }
      catch (Exception e)
      {
      }

      Log.d("iQuran", "  Loading from resumed: " + refreshListView);
      try
      {
        skipReload = true;
        setupTask = new SetupSurahAsyncTask(this);
        setupTask.execute(new Context[] { this });
      }
      catch (Exception e)
      {
      }
    }

    // The invalidate waits 50 ms so it runs after the pending layout pass.
    if ((needsUpdate) && (!skipReload))
    {
      verseList.postDelayed(new Runnable()
      {
        public void run()
        {
          surahView.invalidate();
        }
      }
      , 50L);
    }

    // The lite edition always uses reciter 1, whatever is stored.
    if (ChapterHelper.isLiteEdition)
    {
      reciterId = prefs.getInt("currReciter", 1);
      if (reciterId != 1) {
        reciterId = 1;
      }
    }

    TextView txtTranslation = (TextView)findViewById(R.id.bg);
    if (txtTranslation != null)
    {
      txtTranslation.setText(getResources().getString(ChapterHelper.getTranslationNameRes(translationId)));
      txtTranslation.invalidate();
      txtTranslation.requestLayout();
    }
    TextView txtReciter = (TextView)findViewById(R.id.bd);
    if (txtReciter != null)
    {
      txtReciter.setText(getResources().getString(ChapterHelper.getReciterNameRes(reciterId)));
    }
    // resumePlayback itself does nothing unless audio is playing and paused, so this only resumes
    // a paused recitation.
    if (!setupComplete) {
      resumePlayback();
    }
    // While playing, the list is scrolled back to the recited verse after 50 ms, once layout has
    // settled; otherwise only the markers are re-padded.
    if ((needsUpdate) && (surahPlaying) && (!skipReload))
    {
      Log.d("iQuran", "Setting currSelectedVerse during reloading of surah: " + playingVerse);
      selectedVerse = playingVerse;
      Log.d("iQuran", "PLAYING SURAH :" + playingVerse);
      verseList.postDelayed(new Runnable()
      {
        public void run()
        {
          scrollToVerse(playingVerse);
        }
      }
      , 50L);
    }
    else if (!skipReload)
    {
      verseList.postDelayed(new Runnable()
      {
        public void run()
        {
          adjustVersePadding(verseList.getLastVisiblePosition() + 1 - verseList.getFirstVisiblePosition());
        }
      }
      , 50L);
    }
    // Cleared here so the next resume or refresh reloads normally.
    skipReload = false;
  }

  /**
   * Keeps a verse's marker on screen while its row is partly scrolled off the top. The marker's
   * top padding becomes 2 dp plus the distance scrolled off, limited so the marker stays inside
   * its row. Example with 1 px per dp: a row at top -100, verse height 400 and marker 60 gets 2 +
   * 100 = 102; at top -380, 382 + 60 exceeds 400, so the padding becomes 400 - 60 = 340.
   */
  final void adjustVersePadding(int vWantedHeight)
  {
    try
    {
      if (Build.VERSION.SDK_INT >= 8)
      {
        boolean paddingAdjusted = false;

        for (int i = 0; i < vWantedHeight; i++)
        {
          View ll = verseList.getChildAt(i);

          if (ll != null)
          {
            LinearLayout llVerseMainPanel = (LinearLayout)ll.findViewById(R.id.bL);
            LinearLayout llSpaceMarker = (LinearLayout)ll.findViewById(R.id.ar);

            if ((llVerseMainPanel != null) && (llSpaceMarker != null))
            {
              // While a scroll target is pending, the first row that is not the target resets to 2
              // dp, clears the target and sets paddingAdjusted, so every later row in this pass
              // resets as well.
              if ((paddingAdjusted) || ((scrollTargetVerse != -1) && (Integer.parseInt(llSpaceMarker.getTag().toString()) != scrollTargetVerse)))
              {
                Log.d("iQuran", "Ignoring padding as verse is less than: " + scrollTargetVerse);
                llSpaceMarker.setPadding(0, (int)ChapterHelper.dpToPixels(2), 0, 0);
                llSpaceMarker.getParent().requestLayout();
                paddingAdjusted = true;
                scrollTargetVerse = -1;
                continue;
              }

              // An unmeasured marker forces a measure pass on its row so the height comparison
              // below has real numbers.
              if (llSpaceMarker.getMeasuredHeight() <= 0)
              {
                ((View)llVerseMainPanel.getParent()).measure(-1, -2);
                llSpaceMarker.getMeasuredHeight();
              }
            }

            // The sticky offset applies only when the verse text is more than 15 dp taller than
            // the marker; shorter rows keep the 2 dp padding.
            if ((llVerseMainPanel != null) && (llSpaceMarker != null) &&
              (llVerseMainPanel.getMeasuredHeight() - llVerseMainPanel.getPaddingTop() > llSpaceMarker.getMeasuredHeight() - llSpaceMarker.getPaddingTop() + (int)ChapterHelper.dpToPixels(15)))
            {
              int currentPadding = llSpaceMarker.getPaddingTop();

              int top = ll.getTop();

              // A row whose top is on screen needs no offset, so its marker returns to 2 dp.
              if (top >= 0)
              {
                if (currentPadding != (int)ChapterHelper.dpToPixels(2))
                {
                  llSpaceMarker.setPadding(0, (int)ChapterHelper.dpToPixels(2), 0, 0);
                }
              }
              else
              {
                int usedPadding;
                // The padding part is removed from the marker's measured height to get the bar
                // height itself.
                if (currentPadding < 0)
                  usedPadding = 0;
                else if ((top > 0) && (currentPadding > (int)ChapterHelper.dpToPixels(2)))
                  usedPadding = (int)ChapterHelper.dpToPixels(2);
                else
                  usedPadding = currentPadding;

                int barHeight = llSpaceMarker.getMeasuredHeight() - usedPadding;
                // A bar height of 44 dp or less becomes 44 dp, and one of 132 dp or more also
                // becomes 44 dp.
                if (barHeight <= (int)ChapterHelper.dpToPixels(44))
                  barHeight = (int)ChapterHelper.dpToPixels(44);
                else if (barHeight >= (int)ChapterHelper.dpToPixels(132))
                {
                  barHeight = (int)ChapterHelper.dpToPixels(44);
                }
                int verseHeight = llVerseMainPanel.getMeasuredHeight() + llVerseMainPanel.getPaddingTop() + llVerseMainPanel.getPaddingBottom();
                int finalPadValue = (int)ChapterHelper.dpToPixels(2) + top * -1;
                boolean bAlignBottom = false;

                // If the marker would run past the verse's bottom it is aligned to that bottom; if
                // the offset is below 2 dp it is raised to 2 dp.
                if (finalPadValue + barHeight > verseHeight)
                {
                  finalPadValue = verseHeight - barHeight;
                  bAlignBottom = true;
                }
                else if (finalPadValue < (int)ChapterHelper.dpToPixels(2))
                {
                  finalPadValue = (int)ChapterHelper.dpToPixels(2);
                }
                Log.d("iQuran", "VERSE: " + llSpaceMarker.getTag() + " ..... final old: " + currentPadding + "  new: " + finalPadValue + "  top: " + top);

                // Padding is set only when it changes, which avoids a relayout on every scroll
                // frame.
                if ((currentPadding != finalPadValue) && (finalPadValue >= top))
                {
                  Log.d("iQuran", "SETTING PADDING VERSE: " + llSpaceMarker.getTag() + " (Marker: " + barHeight + ", old pad: " + currentPadding + ", Verse: " + verseHeight + ") Setting: " + finalPadValue + " TOP: " + top + " alignBottom: " + bAlignBottom);

                  llSpaceMarker.setPadding(0, finalPadValue, 0, 0);
                }
              }
            }
            else if ((llVerseMainPanel != null) && (llSpaceMarker != null))
            {
              llSpaceMarker.setPadding(0, (int)ChapterHelper.dpToPixels(2), 0, 0);
            }
          }
        }
      }
    } catch (Exception e) {
    }
  }

  /**
   * Switching to a nonzero id whose file is missing for this surah only starts a download, and
   * onDownloadFinished calls back here once it succeeds. An available translation is saved, loaded
   * and shown. Id 0 is saved and shown without loading anything, leaving verseTranslations as it
   * was. An unchanged id does nothing.
   */
  final void setTranslation(int translation)
  {
    if (translation != translationId)
    {
      if (translation != 0)
      {
        if (!SurahVerseHelper.isTranslationAvailable(translation, currentSurah))
        {
          translationDownload = true;
          startDownload(translation);
        }
        else
        {
          translationId = translation;
          SharedPreferences.Editor editor = getSharedPreferences(ChapterHelper.getPreferencesName(), 0).edit();
          editor.putInt("currTranslation", translationId);
          editor.commit();
          verseTranslations = SurahVerseHelper.loadTranslation(currentSurah, translation, this);
          TextView txtTranslation = (TextView)findViewById(R.id.bg);
          if (txtTranslation != null)
          {
            txtTranslation.setText(getResources().getString(ChapterHelper.getTranslationNameRes(translation)));
            txtTranslation.invalidate();
            txtTranslation.requestLayout();
          }
          ListView listVerses = (ListView)findViewById(R.id.aU);
          if (listVerses != null)
          {
            listVerses.invalidateViews();
            adjustVersePadding(listVerses.getLastVisiblePosition() + 1 - listVerses.getFirstVisiblePosition());
          }
        }
      }
      else
      {
        translationId = translation;
        SharedPreferences.Editor editor = getSharedPreferences(ChapterHelper.getPreferencesName(), 0).edit();
        editor.putInt("currTranslation", translation);
        editor.commit();
        TextView txtTranslation = (TextView)findViewById(R.id.bg);
        if (txtTranslation != null)
        {
          txtTranslation.setText(getResources().getString(ChapterHelper.getTranslationNameRes(translation)));
          txtTranslation.invalidate();
          txtTranslation.requestLayout();
        }
        ListView listVerses = (ListView)findViewById(R.id.aU);
        if (listVerses != null)
        {
          listVerses.invalidateViews();
          adjustVersePadding(listVerses.getLastVisiblePosition() + 1 - listVerses.getFirstVisiblePosition());
        }
      }
    }
  }

  /**
   * Saves on a background runnable and checks the flag again inside it, so a save that already
   * finished earlier is not repeated. It writes to bookmarkSurah, which can differ from the
   * current surah after a switch.
   */
  final void saveBookmarksIfChanged()
  {
    if (bookmarksDirty)
    {
      Log.d("iQuran Bookmark", "Surah View Loading Surah, saving bookmarks");
      ChapterHelper.runInBackground(this, new Runnable()
      {
        public void run()
        {
          if (bookmarksDirty)
          {
            Log.d("iQuran Bookmark", "Surah View Loading Surah, saving and running");
            SurahVerseHelper.saveBookmarks(bookmarkSurah, bookmarks);
            bookmarksDirty = false;
          }
        }
      });
    }
  }

  /**
   * Sets the selection at once and posts setSelectionFromTop so it runs after the invalidated rows
   * are laid out. Verse 5 is list position 5 in surah 2 but position 4 in surah 1 or 9. The offset
   * is 3 dp minus the divider height, which onCreate sets to 0.
   */
  final void scrollToVerse(int newVerse)
  {
    try
    {
      final ListView listVerses = (ListView)findViewById(R.id.aU);
      final int toVerse = (currentSurah != 1) && (currentSurah != 9) ? newVerse : newVerse - 1;
      Log.d("iQuran", "  SCROLLING TO VERSE: " + newVerse + "  withAnim: " + false);

      selectedVerse = newVerse;
      listVerses.invalidateViews();

      listVerses.post(new Runnable()
      {
        public void run()
        {
          listVerses.setSelectionFromTop(toVerse, (int)ChapterHelper.dpToPixels(3) - listVerses.getDividerHeight());
        }
      });
    }
    catch (Exception e)
    {
    }
  }

  /**
   * Mode 0 shows the surah's header image with no text; modes 1 to 4 use a plain background with
   * the number and name, the title, the verse count, or the info text.
   */
  final void updateHeaderButton()
  {
    if (headerMode > 4) {
      headerMode = 0;
    }

    Button btnHeader = (Button)findViewById(R.id.bf);
    Button btnHeaderIcon = (Button)findViewById(R.id.ao);

    if (btnHeaderIcon != null) {
      btnHeaderIcon.setBackgroundResource(ChapterHelper.getHeaderIconDrawable(currentSurah));
    }
    btnHeader.setTextColor(-16777216); //Color.BLACK

    if (headerMode == 0)
    {
      btnHeader.setBackgroundResource(ChapterHelper.getHeaderDrawable(currentSurah));
      btnHeader.setText("");
    }
    else if (headerMode == 1)
    {
      btnHeader.setBackgroundResource(R.drawable.el);
      btnHeader.setText(currentSurah + ". " + ChapterHelper.getSurahName(currentSurah));
    }
    else if (headerMode == 2)
    {
      btnHeader.setBackgroundResource(R.drawable.el);
      btnHeader.setText(ChapterHelper.getSurahTitle(currentSurah));
    }
    else if (headerMode == 3)
    {
      btnHeader.setBackgroundResource(R.drawable.el);
      btnHeader.setText(ChapterHelper.getVerseCount(currentSurah) + " " + getResources().getString(R.string.ec));
    }
    else if (headerMode == 4)
    {
      btnHeader.setBackgroundResource(R.drawable.el);
      btnHeader.setText(getResources().getString(ChapterHelper.getSurahInfoRes(currentSurah)));
    }
  }

  /**
   * Linear scan on the ayah field; a verse of 0 or less, a null list or an empty list gives false.
   */
  final boolean isBookmarked(int iVerse)
  {
    boolean isBookmarked = false;
    if ((iVerse <= 0) || (bookmarks == null) || (bookmarks.size() == 0)) {
      return isBookmarked;
    }
    for (int i = 0; i < bookmarks.size(); i++)
    {
      if (((BookmarkObj)bookmarks.get(i)).ayah != iVerse)
        continue;
      isBookmarked = true;
      break;
    }

    return isBookmarked;
  }

  /**
   * Shows how many verses remain in the repeat range while playing, otherwise the surah repeat
   * choice, and the ayah bubble value. A range setting of 4 means 5 verses; after 2 are played the
   * bubble shows the label, 3, and the suffix. The remaining count of 2, 1 or 0 uses its own fixed
   * string.
   */
  final void updateBubbles()
  {
    SharedPreferences prefs = getSharedPreferences(ChapterHelper.getPreferencesName(), 0);
    surahBubble = prefs.getInt("currSurahBubble", 0);
    verseRange = prefs.getInt("currVerseRange", 0);
    // number of verses for each range setting
    int rangeCount;
    switch (verseRange)
    {
    case 1:
      rangeCount = 1;
      break;
    case 2:
      rangeCount = 2;
      break;
    case 3:
      rangeCount = 3;
      break;
    case 4:
      rangeCount = 5;
      break;
    case 5:
      rangeCount = 10;
      break;
    case 6:
      rangeCount = 15;
      break;
    case 7:
      rangeCount = 20;
      break;
    case 8:
      rangeCount = 30;
      break;
    case 9:
      rangeCount = 50;
      break;
    default:
      rangeCount = 0;
    }

    TextView txtSurahBubble = (TextView)findViewById(R.id.bH);
    TextView txtAyahBubble = (TextView)findViewById(R.id.c);

    Log.d("iQuran Audio", "Setup Bubbles, playingSurah: " + surahPlaying + "  nextPlay: " + (rangeCount - versesPlayedInRange) + "  currVerseRange: " + verseRange);

    // A negative remaining count, no playback, or range 0 falls back to the surah-bubble text.
    if ((surahPlaying) && (rangeCount - versesPlayedInRange >= 0) && (verseRange != 0))
    {
      if (rangeCount - versesPlayedInRange > 2)
        txtSurahBubble.setText(getResources().getString(R.string.cV) + " " + (rangeCount - versesPlayedInRange) + " " + getResources().getString(R.string.cY));
      else if (rangeCount - versesPlayedInRange == 2)
        txtSurahBubble.setText(getResources().getString(R.string.cO));
      else if (rangeCount - versesPlayedInRange == 1)
        txtSurahBubble.setText(getResources().getString(R.string.cM));
      else if (rangeCount - versesPlayedInRange == 0)
        txtSurahBubble.setText(getResources().getString(R.string.cX));
    }
    else if (surahBubble == 0)
    {
      txtSurahBubble.setText(getResources().getString(R.string.dp));
    }
    else if (surahBubble == 1)
    {
      txtSurahBubble.setText(getResources().getString(R.string.cU));
    }
    else if (surahBubble == 2)
    {
      txtSurahBubble.setText(getResources().getString(R.string.da));
    }

    // Settings 0 to 4 show 1 to 5 and setting 5 shows an infinity sign; other values leave the
    // text unchanged.
    if (ayahBubble == 0)
    {
      txtAyahBubble.setText("1");
    }
    else if (ayahBubble == 1)
    {
      txtAyahBubble.setText("2");
    }
    else if (ayahBubble == 2)
    {
      txtAyahBubble.setText("3");
    }
    else if (ayahBubble == 3)
    {
      txtAyahBubble.setText("4");
    }
    else if (ayahBubble == 4)
    {
      txtAyahBubble.setText("5");
    }
    else if (ayahBubble == 5)
    {
      txtAyahBubble.setText("∞");
    }
  }

  /**
   * True only for a bookmark on this verse with a non-empty note. Unlike isBookmarked it does not
   * check the list for null, so bookmarks must already be loaded.
   */
  final boolean hasBookmarkNote(int iVerse)
  {
    boolean hasNote = false;
    if (iVerse > 0) {
      for (int i = 0; i < bookmarks.size(); i++)
      {
        BookmarkObj b = (BookmarkObj)bookmarks.get(i);
        if ((b.ayah != iVerse) ||
          (b.note == null) ||
          (b.note.length() <= 0)) continue;
        hasNote = true;
        break;
      }
    }

    return hasNote;
  }

  /**
   * Returns the first non-empty note for the verse, or null, with the same loaded-list requirement
   * as hasBookmarkNote.
   */
  private String getBookmarkNote(int iVerse)
  {
    if (iVerse > 0) {
      for (int i = 0; i < bookmarks.size(); i++)
      {
        BookmarkObj b = (BookmarkObj)bookmarks.get(i);
        if ((b.ayah != iVerse) ||
          (b.note == null) ||
          (b.note.length() <= 0)) continue;
        return b.note;
      }

    }

    return null;
  }

  /**
   * Stops and releases the player, gives up audio focus, repaints the rows and, if audio was
   * playing, swaps the audio panel back for the toolbar. It then resets the playback counters and
   * cancels the progress task. The verse button shows the download background when this reciter's
   * audio is missing.
   */
  final void stopPlayback()
  {
    Button btnSurahPlayPause = (Button)findViewById(R.id.x);
    Button btnSurahPlayPause2 = (Button)findViewById(R.id.aj);

    btnSurahPlayPause.setBackgroundResource(R.drawable.p);
    btnSurahPlayPause2.setBackgroundResource(R.drawable.y);

    Button btnVersePlayPause = (Button)findViewById(R.id.aZ);
    if (AudioHelper.isAudioDownloaded(reciterId, currentSurah)) {
      btnVersePlayPause.setBackgroundResource(R.drawable.ei);
    }
    else {
      btnVersePlayPause.setBackgroundResource(R.drawable.ek);
    }

    playbackPaused = false;
    try
    {
      // stop may throw in some player states, so it is wrapped separately; release and nulling
      // still follow.
      if (mediaPlayer != null)
      {
        try
        {
          mediaPlayer.stop();
        }
        catch (Exception e)
        {
        }
        mediaPlayer.release();
        mediaPlayer = null;
      }
    }
    catch (Exception e) {
    }
    try {
      if (audioManager != null) {
        audioManager.abandonAudioFocus();
      }
    }
    catch (Exception e)
    {
    }
    ListView listVerses = (ListView)findViewById(R.id.aU);
    try
    {
      refreshVisibleRows(listVerses.getLastVisiblePosition() + 1 - listVerses.getFirstVisiblePosition());
      adjustVersePadding(listVerses.getLastVisiblePosition() + 1 - listVerses.getFirstVisiblePosition());
    }
    catch (Exception e)
    {
    }

    // Only a running session gets the panel swap: the audio panel fades out over 300 ms and is set
    // GONE by its listener, the toolbar fades in, and the buttons are enabled again.
    if (surahPlaying)
    {
      AnimationSet animationSet = new AnimationSet(true);
      animationSet.setInterpolator(new AccelerateInterpolator());
      AlphaAnimation fadeOutAnimation = new AlphaAnimation(1.0F, 0.0F);
      fadeOutAnimation.setStartOffset(0L);
      fadeOutAnimation.setDuration(300L);
      animationSet.addAnimation(fadeOutAnimation);
      animationSet.setAnimationListener(hideBarAnimationListener);

      LinearLayout layBottomAudioPanel = (LinearLayout)findViewById(R.id.aA);
      layBottomAudioPanel.setFocusable(false);
      layBottomAudioPanel.startAnimation(animationSet);
      LinearLayout layBottomToolbar = (LinearLayout)findViewById(R.id.bE);
      AnimationSet animationSet2 = new AnimationSet(true);
      animationSet2.setInterpolator(new AccelerateInterpolator());
      AlphaAnimation fadeInAnimation = new AlphaAnimation(0.0F, 1.0F);
      fadeInAnimation.setStartOffset(0L);
      fadeInAnimation.setDuration(300L);
      animationSet2.addAnimation(fadeInAnimation);

      layBottomToolbar.setVisibility(View.VISIBLE);

      layBottomToolbar.startAnimation(animationSet2);

      Button btnJumpBack = (Button)findViewById(R.id.be);
      Button btnRepeat = (Button)findViewById(R.id.an);
      Button btnJumpForward = (Button)findViewById(R.id.bc);
      Button btnRange = (Button)findViewById(R.id.al);

      btnJumpForward.setEnabled(true);
      btnJumpBack.setEnabled(true);
      btnRange.setEnabled(true);
      btnRepeat.setEnabled(true);

      hideOverlay();
    }

    // loadedPart = -1 makes the next start load its part file again, and setupComplete = false
    // lets the next refreshSurahView call resumePlayback.
    versesPlayedInRange = 0;
    audioStep = 0;
    loadedPart = -1;
    savedVerse = selectedVerse;
    surahPlaying = false;
    canResetPlayback = false;
    setupComplete = false;
    try
    {
      if ((audioProgressTask != null) &&
        (!audioProgressTask.isCancelled()) &&
        (audioProgressTask.getStatus() != AsyncTask.Status.FINISHED))
      {
        audioProgressTask.cancel(true);
      }
    }
    catch (Exception e)
    {
    }
  }

  /**
   * Resets the flag that onResume reads to decide whether intent extras are ignored in favour of
   * the saved position.
   */
  private void clearSurahViewFlag()
  {
    SharedPreferences.Editor editor = getSharedPreferences(ChapterHelper.getPreferencesName(), 0).edit();
    editor.putInt("inSurahView", 0);
    editor.commit();
  }

  /**
   * Removes only the first bookmark for the verse and does not mark the list dirty; toggleBookmark
   * does that.
   */
  private void removeBookmark(int iVerse)
  {
    if (iVerse > 0) {
      int iLocation = -1;
      for (int i = 0; i < bookmarks.size(); i++)
      {
        if (((BookmarkObj)bookmarks.get(i)).ayah == iVerse)
        {
          iLocation = i;
          break;
        }
      }

      if (iLocation != -1)
      {
        bookmarks.remove(iLocation);
      }
    }
  }

  /**
   * selectedVerse is already bookmarked when this runs, so toggleBookmark removes it. In note mode
   * the displayed note line is cleared by hand, because that text lives in verseTranslations.
   */
  private void removeSelectedBookmark()
  {
    toggleBookmark(selectedVerse);
    if (translationId == 1000)
    {
      try
      {
        verseTranslations[selectedVerse - 1] = "";
      }
      catch (Exception e)
      {
      }
      try
      {
        verseList.invalidateViews();
      }
      catch (Exception e)
      {
      }
    }
    else
    {
      verseList.post(new Runnable()
      {
        public void run()
        {
          refreshVisibleRows(verseList.getLastVisiblePosition() + 1 - verseList.getFirstVisiblePosition());
        }
      });
    }
    // Markers are re-padded on a posted runnable, after the list has rebuilt its rows.
    verseList.post(new Runnable()
    {
      public void run()
      {
        adjustVersePadding(verseList.getLastVisiblePosition() + 1 - verseList.getFirstVisiblePosition());
      }
    });
  }

  /**
   * Returns the first bookmark for the verse or null; a verse of 0 or less returns null without
   * scanning.
   */
  private BookmarkObj findBookmark(int iVerse)
  {
    BookmarkObj foundBookmark = null;
    if (iVerse > 0) {
      for (int i = 0; i < bookmarks.size(); i++)
      {
        if (((BookmarkObj)bookmarks.get(i)).ayah != iVerse) continue;
        foundBookmark = (BookmarkObj)bookmarks.get(i);
        break;
      }
    }

    return foundBookmark;
  }

  /**
   * The panel fades out over 200 ms and stays transparent; after 50 ms it is set GONE unless a new
   * drag has started by then.
   */
  private void hideFastScroll()
  {
    Log.d("iQuran FastScroll", "[FAST SCROLL] HIDE");
    AlphaAnimation fadeOutAnimation = new AlphaAnimation(1.0F, 0.0F);
    fadeOutAnimation.setStartOffset(0L);
    fadeOutAnimation.setDuration(200L);
    fadeOutAnimation.setFillAfter(true);

    FrameLayout layBottomRight = (FrameLayout)findViewById(R.id.F);
    layBottomRight.startAnimation(fadeOutAnimation);

    ImageView imgGlow = (ImageView)findViewById(R.id.E);
    imgGlow.clearAnimation();

    verseList.requestLayout();
    verseList.postDelayed(new Runnable()
    {
      public void run()
      {
        if (!fastScrollActive)
        {
          FrameLayout layFastScroll = (FrameLayout)findViewById(R.id.F);
          layFastScroll.setVisibility(View.GONE);
        }
      }
    }
    , 50L);
  }

  /**
   * Shows the shield view; overlayShowing becomes true on the next message-loop pass.
   */
  private void showOverlay()
  {
    FrameLayout layShieldView = (FrameLayout)findViewById(R.id.aT);
    layShieldView.setVisibility(View.VISIBLE);

    verseList.getParent().requestLayout();

    verseList.post(new Runnable()
    {
      public void run() {
        overlayShowing = true;
      }
    });
  }

  /**
   * Adds or removes the bookmark and returns true when the list changed. Non-pro builds allow 5
   * bookmarks, or 10 in the lite edition; pro has no limit. A refusal shows dialog 12 for the
   * limit or dialog 13 when storage is unavailable.
   */
  final boolean toggleBookmark(int iVerse)
  {
    Log.d("iQuran", "BOOKMARK Setting Bookmark/Unbookmark on verse: " + iVerse);

    if (iVerse <= 0) {
      return false;
    }

    int maxBookmarks = 5;
    if ((ChapterHelper.isLiteEdition) && (!ChapterHelper.isPro))
      maxBookmarks = 10;
    if (isBookmarked(iVerse))
    {
      if (!SurahVerseHelper.isStorageAvailable())
      {
        showDialog(13);
        return false;
      }

      removeBookmark(iVerse);

      bookmarksDirty = true;
      bookmarkSurah = currentSurah;
    }
    else
    {
      // For non-pro builds, unsaved changes are written synchronously first, before
      // getBookmarkCount is checked against the limit.
      if ((!ChapterHelper.isPro) && (bookmarksDirty))
      {
        Log.d("iQuran Bookmark", "NOT PRO, Saving as bookmarks changed");
        SurahVerseHelper.saveBookmarks(bookmarkSurah, bookmarks);
        bookmarksDirty = false;
      }
      // Example: a non-pro, non-lite build that already has 5 bookmarks gets dialog 12 and no new
      // bookmark.
      if ((!ChapterHelper.isPro) && (SurahVerseHelper.getBookmarkCount() >= maxBookmarks))
      {
        showDialog(12);
        return false;
      }

      if (!SurahVerseHelper.isStorageAvailable())
      {
        showDialog(13);
        return false;
      }

      Log.d("iQuran Bookmark", "Setting bookmark in Set or Unset");

      // A new bookmark starts without a note.
      BookmarkObj newBookmark = new BookmarkObj();
      newBookmark.sura = currentSurah;
      newBookmark.ayah = iVerse;
      bookmarks.add(newBookmark);

      bookmarksDirty = true;
      bookmarkSurah = currentSurah;
    }

    // The save runs in the background; the repaint below does not wait for it.
    saveBookmarksIfChanged();

    refreshVisibleRows(verseList.getLastVisiblePosition() + 1 - verseList.getFirstVisiblePosition());
    adjustVersePadding(verseList.getLastVisiblePosition() + 1 - verseList.getFirstVisiblePosition());

    return true;
  }

  /**
   * Hides the shield view; overlayShowing becomes false on the next message-loop pass.
   */
  private void hideOverlay()
  {
    FrameLayout layShieldView = (FrameLayout)findViewById(R.id.aT);
    layShieldView.setVisibility(View.GONE);

    verseList.post(new Runnable()
    {
      public void run() {
        overlayShowing = false;
      }
    });
  }

  /**
   * Applies orientation-dependent layout only when the mode changes. Landscape shows the
   * translation bar, hides the basmala view, shows the bubbles while playing and removes the
   * shield. Other modes hide the bar and bubbles, show the shield while playing and show the
   * basmala view. Markers are re-padded in every case.
   */
  private void applyLayoutMode(int newMode)
  {
    FrameLayout layBasmala = (FrameLayout)findViewById(R.id.aY);
    LinearLayout layTranslationBar = (LinearLayout)findViewById(R.id.am);

    if ((newMode == Configuration.ORIENTATION_LANDSCAPE) && (newMode != layoutMode))
    {
      layoutMode = newMode;
      if (layTranslationBar != null)
      {
        layTranslationBar.setVisibility(View.VISIBLE);
      }

      if (surahPlaying)
      {
        try
        {
          showBubbleViews();
        }
        catch (Exception e)
        {
        }
        try
        {
          hideOverlay();
        }
        catch (Exception e)
        {
        }
      }
      else
      {
        try
        {
          hideBubbleViews();
        }
        catch (Exception e)
        {
        }
      }

      if (layBasmala != null)
      {
        try
        {
          layBasmala.setVisibility(View.GONE);
        }
        catch (Exception e)
        {
        }
      }
    }
    else if (layoutMode != newMode)
    {
      layoutMode = newMode;
      if (layTranslationBar != null)
      {
        layTranslationBar.setVisibility(View.GONE);
      }

      try
      {
        hideBubbleViews();
        if (surahPlaying)
        {
          showOverlay();
        }
      }
      catch (Exception e)
      {
      }

      if (layBasmala != null)
        try
        {
          layBasmala.setVisibility(View.VISIBLE);
        }
        catch (Exception e)
        {
        }
    }
    int visCount = verseList.getLastVisiblePosition() + 1 - verseList.getFirstVisiblePosition();
    adjustVersePadding(visCount);
  }

  private void showBubbleViews()
  {
    ((LinearLayout)findViewById(R.id.ap)).setVisibility(View.VISIBLE);
    ((TextView)findViewById(R.id.bG)).setVisibility(View.VISIBLE);
  }

  private void hideBubbleViews()
  {
    ((LinearLayout)findViewById(R.id.ap)).setVisibility(View.GONE);
    ((TextView)findViewById(R.id.bG)).setVisibility(View.GONE);
  }

  /**
   * Playback stops before the reciter changes, so the next start reads the new reciter's files.
   * The choice is saved and the play button shows whether that reciter's audio is present.
   */
  private void setReciter(int newReciter)
  {
    if (newReciter != reciterId)
    {
      stopPlayback();
      reciterId = newReciter;
      SharedPreferences.Editor editor = getSharedPreferences(ChapterHelper.getPreferencesName(), 0).edit();
      editor.putInt("currReciter", reciterId);
      editor.commit();
      TextView txtReciter = (TextView)findViewById(R.id.bd);
      if (txtReciter != null)
      {
        txtReciter.setText(getResources().getString(ChapterHelper.getReciterNameRes(reciterId)));
      }
      Button btnVersePlayPause = (Button)findViewById(R.id.aZ);
      boolean isDownloaded = AudioHelper.isAudioDownloaded(reciterId, currentSurah);
      if (btnVersePlayPause != null)
      {
        if (isDownloaded)
          btnVersePlayPause.setBackgroundResource(R.drawable.ei);
        else
          btnVersePlayPause.setBackgroundResource(R.drawable.ek);
      }
    }
  }

  /**
   * Resumes only a paused player during a session; it does nothing when stopped, already playing
   * or not paused.
   */
  public final void resumePlayback()
  {
    if ((!surahPlaying) || (mediaPlayer == null) || (mediaPlayer.isPlaying())) {
      return;
    }
    if (!playbackPaused)
      return;
    Button btnSurahPlayPause = (Button)findViewById(R.id.x);
    Button btnSurahPlayPause2 = (Button)findViewById(R.id.aj);

    btnSurahPlayPause.setBackgroundResource(R.drawable.p);
    btnSurahPlayPause2.setBackgroundResource(R.drawable.y);

    playbackPaused = false;
    mediaPlayer.start();
  }

  /**
   * Checks external storage, applies the daily limit for audio downloads in builds that are
   * neither pro nor lite, then takes a wake lock, shows progress dialog 7 and starts a
   * DownloadSurahTask. A storage state of removed, bad_removal, unmountable or unmounted shows
   * dialog 5 instead.
   */
  final void startDownload(int translation)
  {
    boolean canDownload = true;
    stopRequested = false;
    downloadProgress = 0;
    String externalStorageState = Environment.getExternalStorageState();
    if ((!"removed".equals(externalStorageState)) && (!"bad_removal".equals(externalStorageState))
      && (!"unmountable".equals(externalStorageState)) && (!"unmounted".equals(externalStorageState)))
    {
      if ((!ChapterHelper.isPro) && (!ChapterHelper.isLiteEdition) && (!translationDownload))
      {
        Calendar calendar = Calendar.getInstance();
        if (calendar != null)
        {
          SharedPreferences prefs = getSharedPreferences(ChapterHelper.getPreferencesName(), 0);
          SharedPreferences.Editor editor = prefs.edit();
          int year = calendar.get(Calendar.YEAR);
          int month = calendar.get(Calendar.MONTH) + 1;
          int day = calendar.get(Calendar.DAY_OF_MONTH);
          int lastDay = prefs.getInt("LastDownloadDay", -1);
          int lastMonth = prefs.getInt("LastDownloadMonth", -1);
          int lastYear = prefs.getInt("LastDownloadYear", -1);
          // The day, month and year of the last download are stored with a count. A new day
          // rewrites them and sets the count to 0, while a count of 30 on the same day refuses the
          // download with dialog 14. A day earlier than the stored one in the same month and year
          // is refused too.
          if ((day >= lastDay) || (lastMonth != month) || (lastYear != year))
          {
            if ((lastDay == -1) || (lastMonth == -1) || (lastYear == -1) || (day > lastDay) || (lastMonth != month) || (lastYear != year))
            {
              editor.putInt("LastDownloadDay", day);
              editor.putInt("LastDownloadMonth", month);
              editor.putInt("LastDownloadYear", year);
              editor.putInt("LastDownloadCount", 0);
            }
            if (prefs.getInt("LastDownloadCount", 0) >= 30)
              canDownload = false;
          }
          else
          {
            canDownload = false;
          }
          editor.commit();
        }
      }
      if (!canDownload)
      {
        showDialog(14);
      }
      else
      {
        // Any held lock is released and a new one acquired, so only one download lock is held.
        try
        {
          if ((wakeLock != null) && (wakeLock.isHeld()))
            wakeLock.release();
        }
        catch (Exception e)
        {
        }
        try
        {
          if ((wakeLock == null) || (!wakeLock.isHeld()))
          {
            // ON_AFTER_RELEASE | SCREEN_DIM_WAKE_LOCK
            wakeLock = powerManager.newWakeLock(536870918, "DownloadingSurahAudio");
            wakeLock.acquire();
          }
        }
        catch (Exception e)
        {
        }
        pendingTranslation = translation;
        stopRequested = false;
        downloadProgress = 0;
        // showDialog(7) creates progressDialog on first use, so the setProgress call after it has
        // a dialog to work on.
        showDialog(7);
        downloadProgress = 0;
        progressDialog.setProgress(0);
        downloadTask = new DownloadSurahTask(this);
        downloadTask.execute(new Void[0]);
      }
    }
    else
    {
      showDialog(5);
    }
  }

  /**
   * Touches that start in the 60 dp left strip go to handleFastScrollTouch with the later event.
   * The method returns false in every case, so the touch view continues with its normal handling.
   */
  @Override
  public final boolean onFrameTouch(int iViewId, MotionEvent earlierEvent, MotionEvent laterEvent)
  {
    if ((earlierEvent != null) && (ChapterHelper.pixelsToDp(earlierEvent.getX()) < 60.0D))
    {
      try
      {
        handleFastScrollTouch(laterEvent);
      }
      catch (Exception e)
      {
      }
    }
    else if ((laterEvent != null) && (earlierEvent != null))
    {
      try
      {
        float dx = laterEvent.getX() - earlierEvent.getX();
        float dy = laterEvent.getY() - earlierEvent.getY();

        int touchSlop = ViewConfiguration.getTouchSlop();
        float ddx = dx / touchSlop;
        float ddy = dy / touchSlop;
      }
      catch (Exception e)
      {
      }
    }

    return false;
  }

  /**
   * Pauses only when a session is playing, and switches both play/pause buttons to their paused
   * backgrounds.
   */
  public final void pausePlayback()
  {
    if ((!surahPlaying) || (mediaPlayer == null) || (!mediaPlayer.isPlaying())) {
      return;
    }

    mediaPlayer.pause();
    playbackPaused = true;

    Button btnSurahPlayPause = (Button)findViewById(R.id.x);
    Button btnSurahPlayPause2 = (Button)findViewById(R.id.aj);

    btnSurahPlayPause.setBackgroundResource(R.drawable.eb);
    btnSurahPlayPause2.setBackgroundResource(R.drawable.ea);
  }

  /**
   * Request 50 returns from the note editor: the note is stored on the verse's bookmark, saved and
   * repainted, and in note mode the shown text is updated. Without a bookmark the note is dropped,
   * and in note mode the line is cleared. Request 51 only refreshes the bubbles.
   */
  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent intent)
  {
    super.onActivityResult(requestCode, resultCode, intent);
    switch (requestCode)
    {
    case 50:
      if (resultCode == -1)
      {
        Bundle extras = intent.getExtras();
        int iVerse = extras.getInt("noteseditor.verse");
        String note = extras.getString("noteseditor.note");
        Log.d("iQuran Bookmark", " GOT NOTE: " + note + "  (for verse: " + iVerse + ")");
        BookmarkObj bookmark = findBookmark(iVerse);
        if (bookmark != null)
        {
          bookmark.note = note;
          bookmarksDirty = true;
          bookmarkSurah = currentSurah;
          Log.d("iQuran Bookmark", "   bookmark changed for: " + iVerse);
          saveBookmarksIfChanged();
          if (translationId == 1000)
          {
            verseTranslations[iVerse - 1] = note;
            verseList.invalidateViews();
          }
          else
          {
            refreshVisibleRows(verseList.getLastVisiblePosition() + 1 - verseList.getFirstVisiblePosition());
          }
          adjustVersePadding(verseList.getLastVisiblePosition() + 1 - verseList.getFirstVisiblePosition());
          break;
        }
        if (translationId == 1000)
        {
          verseTranslations[iVerse - 1] = "";
          verseList.invalidateViews();
          adjustVersePadding(verseList.getLastVisiblePosition() + 1 - verseList.getFirstVisiblePosition());
        }
      }
      break;
    case 51:
      Log.d("iQuran", "Surah Repeat Editor Result");
      updateBubbles();
      break;
    default:
      break;
    }
  }

  @Override
  public void onConfigurationChanged(Configuration newConfig)
  {
    ChapterHelper.initialize(this);

    // The outer test requires neither pro nor lite, so its lite sub-clause can never hold and only
    // pendingSurah > 5 decides. In landscape such a surah gets a one-time warning, dialog 15, and
    // the orientation is forced.
    if ((!ChapterHelper.isPro) && (!ChapterHelper.isLiteEdition) && (((ChapterHelper.isLiteEdition) && (pendingSurah > 5) && (pendingSurah < 78)) || ((!ChapterHelper.isLiteEdition) && (pendingSurah > 5))))
    {
      SharedPreferences prefs = getSharedPreferences(ChapterHelper.getPreferencesName(), 0);
      if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE)
      {
        if (!prefs.getBoolean("landscapewarning", false))
        {
          SharedPreferences.Editor editor = prefs.edit();
          editor.putBoolean("landscapewarning", true);
          editor.commit();
          showDialog(15);
        }

        setRequestedOrientation(1);
      }
    }

    Log.d("iQuran", "Setting up localization...");

    TextView txtTranslation = (TextView)findViewById(R.id.bg);
    txtTranslation.setText(getResources().getString(ChapterHelper.getTranslationNameRes(translationId)));

    TextView txtReciter = (TextView)findViewById(R.id.bd);
    txtReciter.setText(getResources().getString(ChapterHelper.getReciterNameRes(reciterId)));

    updateHeaderButton();

    updateBubbles();

    applyLayoutMode(newConfig.orientation);

    // Labels, header, bubbles and layout are updated for the new configuration before the
    // superclass call.
    super.onConfigurationChanged(newConfig);
  }

  @Override
  public boolean onContextItemSelected(MenuItem item)
  {
    AdapterView.AdapterContextMenuInfo menuInfo = (AdapterView.AdapterContextMenuInfo)item.getMenuInfo();
    if (menuInfo == null)
      return true;

    // The row id is a list position; in surahs 1 and 9 one is added to turn it into a verse
    // number.
    int iVerse = (int)menuInfo.id;
    if ((currentSurah == 1) || (currentSurah == 9))
      iVerse++;

    switch (item.getItemId())
    {
    case 6:
      // Removing a bookmark that has a note first asks for confirmation, and that dialog's
      // negative button removes it. Otherwise the toggle is posted so it runs after the menu
      // closes.
      if (isBookmarked(iVerse))
      {
        if (!SurahVerseHelper.isStorageAvailable())
        {
          showDialog(13);
          return false;
        }
        if (hasBookmarkNote(iVerse))
        {
          Log.d("iQuran", "Setting currSelectedVerse bookmark clicked: " + iVerse);
          selectedVerse = iVerse;
          new AlertDialog.Builder(this)
          .setMessage(getResources().getString(R.string.bT))
          .setPositiveButton(getResources().getString(R.string.ef), bookmarkDialogClickListener)
          .setNegativeButton(getResources().getString(R.string.cB), bookmarkDialogClickListener)
          .show();
          return true;
        }
      }
      try
      {
        final int bookmarkVerse = iVerse;
        new Handler().post(new Runnable()
        {
          public void run()
          {
            toggleBookmark(bookmarkVerse);
          }
        });
      }
      catch (Exception e)
      {
      }
      return true;
    case 7:
      try
      {
        // A note needs a bookmark, so one is created when missing; if that fails, at the limit or
        // with no storage, the editor does not open.
        BookmarkObj bookmark = findBookmark(iVerse);
        if ((bookmark != null) || (toggleBookmark(iVerse)))
        {
          if (bookmark == null)
            bookmark = findBookmark(iVerse);
          Intent intent = new Intent(this, NotesEditorScreen.class);
          intent.putExtra("surah", currentSurah);
          intent.putExtra("verse", iVerse);
          try
          {
            if (bookmark.note != null)
              intent.putExtra("note", bookmark.note);
          }
          catch (Exception e)
          {
          }
          intent.setFlags(67108864);
          // The result returns to onActivityResult under request code 50.
          startActivityForResult(intent, 50);
        }
      }
      catch (Exception e)
      {
      }
      return true;
    case 8:
      // Set so that returning from the share chooser does not reload the surah in onResume.
      skipReload = true;
      Intent intent = new Intent("android.intent.action.SEND");
      // Translation id 10 is shared as HTML built with br tags; every other id as plain text.
      boolean html = translationId == 10;
      if (html)
        intent.setType("text/html");
      else
        intent.setType("text/plain");
      intent.putExtra("android.intent.extra.TEXT", html ? (CharSequence)Html.fromHtml(buildShareText(iVerse, true)) : (CharSequence)buildShareText(iVerse, false));
      startActivity(Intent.createChooser(intent, getResources().getString(R.string.cl)));
      return true;
    default:
      return true;
    }
  }

  @Override
  public void onCreate(Bundle savedInstanceState)
  {
    // Per-instance setup: helpers, the phone listener, window features for small screens, the
    // layout, and all view listeners.
    super.onCreate(savedInstanceState);
    Log.d("iQuran", "Setting up surah view");
    ChapterHelper.initialize(this);

    getSharedPreferences(ChapterHelper.getPreferencesName(), 0);

    handler = new Handler();

    powerManager = (PowerManager)getSystemService("power");

    try
    {
      // Phone state 1 pauses an active session and state 0 resumes it; resumePlayback ignores the
      // call unless playback was paused.
      phoneStateListener = new PhoneStateListener()
      {
        public void onCallStateChanged(int state, String incomingNumber)
        {
          Log.d("iQuran", "Surah View Phone State Detection Result: " + state + "  " + playbackPaused);

          if ((state == 1) && (surahPlaying))
          {
            Log.d("iQuran", "Surah View: Pausing on Phone State Detection, Phone State: " + state);
            pausePlayback();
          }
          else if (state == 0)
          {
            Log.d("iQuran", "Surah View: Resuming because of Phone Call Ended");
            resumePlayback();
          }
        }
      };
      TelephonyManager telephonyManager = (TelephonyManager)getSystemService("phone");
      if ((telephonyManager != null) && (phoneStateListener != null))
        telephonyManager.listen(phoneStateListener, 32);
    }
    catch (Exception e)
    {
    }
    // Screen classes below 3 get window feature 1, and class 1 on SDKs before 11 also gets the
    // window flags set.
    if (ChapterHelper.screenSize < 3)
    {
      getResources().getConfiguration();
      if ((ChapterHelper.screenSize == 1) && (Build.VERSION.SDK_INT < 11))
      {
        getWindow().setFlags(1024, 1024);
      }

      requestWindowFeature(1);
    }
    setContentView(R.layout.r);

    TextView txtTranslation = (TextView)findViewById(R.id.bg);
    txtTranslation.setTextColor(-1);//Color.WHITE);
    txtTranslation.setText(getResources().getString(ChapterHelper.getTranslationNameRes(translationId)));

    TextView txtReciter = (TextView)findViewById(R.id.bd);
    txtReciter.setTextColor(-1);//Color.WHITE);
    txtReciter.setText(getResources().getString(ChapterHelper.getReciterNameRes(reciterId)));

    LinearLayout translationContainer = (LinearLayout)findViewById(R.id.bF);
    translationContainer.setOnClickListener(toggleBarClickListener);
    translationContainer.setOnFocusChangeListener(toggleBarFocusListener);
    translationContainer.setOnTouchListener(toggleBarTouchListener);

    LinearLayout reciterContainer = (LinearLayout)findViewById(R.id.ay);
    reciterContainer.setOnClickListener(audioBarClickListener);
    reciterContainer.setOnFocusChangeListener(audioBarFocusListener);
    reciterContainer.setOnTouchListener(audioBarTouchListener);

    // The jump-back and repeat buttons both step to the previous verse, and the jump-forward and
    // range buttons both step to the next one.
    Button btnJumpBack = (Button)findViewById(R.id.be);
    Button btnRepeat = (Button)findViewById(R.id.an);
    btnJumpBack.setOnClickListener(previousVerseClickListener);
    btnRepeat.setOnClickListener(previousVerseClickListener);

    Button btnJumpForward = (Button)findViewById(R.id.bc);
    Button btnRange = (Button)findViewById(R.id.al);
    btnJumpForward.setOnClickListener(nextVerseClickListener);
    btnRange.setOnClickListener(nextVerseClickListener);

    Button btnVersePlayPause = (Button)findViewById(R.id.aZ);
    btnVersePlayPause.setOnClickListener(audioToggleClickListener);

    FrameLayout layShieldView = (FrameLayout)findViewById(R.id.aT);
    layShieldView.setVisibility(View.GONE);

    FrameLayout layToolbar = (FrameLayout)findViewById(R.id.bD);
    layToolbar.setOnFocusChangeListener(overlayFocusListener);
    layToolbar.setOnTouchListener(overlayTouchListener);
    layToolbar.setOnClickListener(overlayClickListener);

    TouchableFrameLayout layTouchView = (TouchableFrameLayout)findViewById(R.id.aV);
    // The touch layer reports touches to onFrameTouch, which routes left-strip gestures to the
    // fast-scroll handler.
    layTouchView.setOnFrameLayoutTouchListener(this);

    Button btnPrevious1 = (Button)findViewById(R.id.y);
    Button btnPlayPause1 = (Button)findViewById(R.id.x);
    Button btnNext1 = (Button)findViewById(R.id.w);
    Button btnPrevious2 = (Button)findViewById(R.id.ak);
    Button btnPlayPause2 = (Button)findViewById(R.id.aj);
    Button btnNext2 = (Button)findViewById(R.id.ai);

    // Both copies of the back, play/pause and forward controls share the same listeners, so they
    // always act on the same player.
    btnPrevious1.setOnClickListener(jumpBackClickListener);
    btnPrevious2.setOnClickListener(jumpBackClickListener);
    btnPlayPause1.setOnClickListener(playPauseClickListener);
    btnPlayPause2.setOnClickListener(playPauseClickListener);

    btnNext1.setOnClickListener(jumpForwardClickListener);
    btnNext2.setOnClickListener(jumpForwardClickListener);

    btnPrevious1.setOnTouchListener(jumpBackTouchListener);
    btnPrevious2.setOnTouchListener(jumpBackTouchListener);
    btnPlayPause1.setOnTouchListener(playPauseTouchListener);
    btnPlayPause2.setOnTouchListener(playPauseTouchListener);
    btnNext1.setOnTouchListener(jumpForwardTouchListener);
    btnNext2.setOnTouchListener(jumpForwardTouchListener);

    Button btnNextTranslation = (Button)findViewById(R.id.bu);
    Button btnPreviousTranslation = (Button)findViewById(R.id.bs);

    Button btnShowTafsir = (Button)findViewById(R.id.bq);
    Button btnShowTajweed = (Button)findViewById(R.id.br);
    Button btnShowZoomed = (Button)findViewById(R.id.bp);

    // One listener serves all five toolbar buttons and picks its action from the view id.
    btnNextTranslation.setOnClickListener(toolbarClickListener);
    btnPreviousTranslation.setOnClickListener(toolbarClickListener);
    btnShowTafsir.setOnClickListener(toolbarClickListener);
    btnShowTajweed.setOnClickListener(toolbarClickListener);
    btnShowZoomed.setOnClickListener(toolbarClickListener);

    verseList = ((ListView)findViewById(R.id.aU));
    // A zero divider keeps scrollToVerse's offset at exactly 3 dp.
    verseList.setDividerHeight(0);
    verseList.setItemsCanFocus(true);
    verseList.setOnScrollListener(listScrollListener);
    verseList.setOnTouchListener(listTouchListener);

    registerForContextMenu(verseList);

    Button playSurah = (Button)findViewById(R.id.ba);
    Button repeatSurah = (Button)findViewById(R.id.b);

    // playSurah moves to the next surah, and repeatSurah opens the repeat choice dialog.
    playSurah.setOnClickListener(nextSurahClickListener);
    repeatSurah.setOnClickListener(repeatClickListener);
  }

  @Override
  public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo info)
  {
    Log.d("iQuran", "Creating Context Menu");
    // The row id is turned into a verse number the same way as in onContextItemSelected, so the
    // title and labels match the action taken.
    int iVerse = (int)((AdapterView.AdapterContextMenuInfo)info).id;
    if ((currentSurah == 1) || (currentSurah == 9))
      iVerse++;

    menu.setHeaderTitle(getResources().getString(R.string.eb) + " " + iVerse);
    if (isBookmarked(iVerse))
      menu.add(0, 6, 0, getResources().getString(R.string.cm));
    else
      menu.add(0, 6, 0, getResources().getString(R.string.ci));

    if (hasBookmarkNote(iVerse))
      menu.add(0, 7, 1, getResources().getString(R.string.cj));
    else
      menu.add(0, 7, 1, getResources().getString(R.string.ch));

    // Share is offered with localized names or on SDK 11 and later; on older SDKs it appears only
    // when the verse has non-empty translation text.
    if (ChapterHelper.useLocalizedNames)
    {
      menu.add(0, 8, 2, getResources().getString(R.string.cl));
    }
    else if (Build.VERSION.SDK_INT < 11)
    {
      if (translationId != 0)
      {
        try
        {
          if ((verseTranslations != null) && (verseTranslations.length > iVerse - 1) && (verseTranslations[iVerse - 1] != null))
          {
            if (verseTranslations[iVerse - 1].length() > 0)
              menu.add(0, 8, 2, getResources().getString(R.string.ck));
          }
        }
        catch (Exception e)
        {
        }
      }
    }
    else
    {
      menu.add(0, 8, 2, getResources().getString(R.string.cl));
    }
    super.onCreateContextMenu(menu, view, info);
  }

  /**
   * Builds each managed dialog by id: 1 is the repeat choice list, 2 and 8 translation lists and 3
   * and 9 reciter lists, whose picked index is used directly as the id. 7 is the download progress
   * dialog, 12 the bookmark limit message and the rest are messages with a dismiss button. Unknown
   * ids go to the superclass.
   */
  @Override
  protected Dialog onCreateDialog(int id)
  {
    Dialog dialog;
    DialogInterface.OnClickListener dismissListener = new DialogInterface.OnClickListener()
    {
      public void onClick(DialogInterface dialogInterface, int which)
      {
        dialogInterface.dismiss();
      }
    };
    DialogInterface.OnClickListener translationListener = new DialogInterface.OnClickListener()
    {
      public void onClick(DialogInterface dialogInterface, int which)
      {
        setTranslation(which);
      }
    };
    DialogInterface.OnClickListener reciterListener = new DialogInterface.OnClickListener()
    {
      public void onClick(DialogInterface dialogInterface, int which)
      {
        setReciter(which);
      }
    };

    if (id == 1)
    {
      dialog = new AlertDialog.Builder(this).setTitle(getResources().getString(R.string.dj))
        .setItems(R.array.i, new DialogInterface.OnClickListener()
        {
          public void onClick(DialogInterface dialogInterface, int which)
          {
            SharedPreferences.Editor editor = getSharedPreferences(ChapterHelper.getPreferencesName(), 0).edit();
            editor.putInt("currSurahBubble", which);
            editor.commit();
            updateBubbles();
          }
        }).create();
    }
    else if (id == 13)
    {
      dialog = new AlertDialog.Builder(this).setTitle(getResources().getString(R.string.cc))
        .setMessage(getResources().getString(R.string.ee))
        .setPositiveButton(getResources().getString(R.string.cH), dismissListener).create();
    }
    else if (id == 2)
    {
      // The translation list array differs between SDKs before 11 and later ones; dialog 8 does
      // the same with another pair of arrays.
      dialog = Build.VERSION.SDK_INT < 11
        ? new AlertDialog.Builder(this).setTitle(getResources().getString(R.string.di))
          .setItems(R.array.e, translationListener).create()
        : new AlertDialog.Builder(this).setTitle(getResources().getString(R.string.di))
          .setItems(R.array.f, translationListener).create();
    }
    else if (id == 8)
    {
      dialog = Build.VERSION.SDK_INT < 11
        ? new AlertDialog.Builder(this).setTitle(getResources().getString(R.string.di))
          .setItems(R.array.g, translationListener).create()
        : new AlertDialog.Builder(this).setTitle(getResources().getString(R.string.di))
          .setItems(R.array.h, translationListener).create();
    }
    else if (id == 3)
    {
      dialog = new AlertDialog.Builder(this).setTitle(getResources().getString(R.string.dh))
        .setItems(R.array.a, reciterListener).create();
    }
    else if (id == 9)
    {
      dialog = new AlertDialog.Builder(this).setTitle(getResources().getString(R.string.dh))
        .setItems(R.array.b, reciterListener).create();
    }
    else if (id == 4)
    {
      dialog = new AlertDialog.Builder(this).setTitle(getResources().getString(R.string.cc))
        .setMessage(getResources().getString(R.string.A))
        .setPositiveButton(getResources().getString(R.string.cH), dismissListener).create();
    }
    else if (id == 5)
    {
      dialog = new AlertDialog.Builder(this).setTitle(getResources().getString(R.string.cc))
        .setMessage(getResources().getString(R.string.z))
        .setPositiveButton(getResources().getString(R.string.cH), dismissListener).create();
    }
    else if (id == 10)
    {
      dialog = new AlertDialog.Builder(this).setTitle(getResources().getString(R.string.cx))
        .setMessage(getResources().getString(R.string.cz))
        .setPositiveButton(getResources().getString(R.string.cH), dismissListener).create();
    }
    else if (id == 16)
    {
      dialog = new AlertDialog.Builder(this).setTitle(getResources().getString(R.string.cx))
        .setMessage(getResources().getString(R.string.cA))
        .setPositiveButton(getResources().getString(R.string.cH), dismissListener).create();
    }
    else if (id == 12)
    {
      // Uses the same rule as toggleBookmark: 10 only for a non-pro lite build, otherwise 5.
      int maxBookmarks = (!ChapterHelper.isLiteEdition) || (ChapterHelper.isPro) ? 5 : 10;
      dialog = new AlertDialog.Builder(this).setTitle(getResources().getString(R.string.cq))
        .setMessage(getResources().getString(R.string.cI) + " " + maxBookmarks + " " + getResources().getString(R.string.B))
        .setPositiveButton(getResources().getString(R.string.cH), dismissListener).create();
    }
    else if (id == 14)
    {
      dialog = new AlertDialog.Builder(this).setTitle(getResources().getString(R.string.cg))
        .setMessage(getResources().getString(R.string.bR))
        .setPositiveButton(getResources().getString(R.string.cH), dismissListener).create();
    }
    else if (id == 15)
    {
      dialog = new AlertDialog.Builder(this).setTitle(getResources().getString(R.string.cZ))
        .setMessage(getResources().getString(R.string.cf))
        .setPositiveButton(getResources().getString(R.string.cH), dismissListener).create();
    }
    else if (id == 11)
    {
      dialog = new AlertDialog.Builder(this).setTitle(getResources().getString(R.string.cx))
        .setMessage(getResources().getString(R.string.cy))
        .setPositiveButton(getResources().getString(R.string.cH), dismissListener).create();
    }
    else if (id == 6)
    {
      dialog = new AlertDialog.Builder(this).setTitle(getResources().getString(R.string.cd))
        .setMessage(getResources().getString(R.string.bQ))
        .setPositiveButton(getResources().getString(R.string.cH), dismissListener).create();
    }
    else if (id == 7)
    {
      // Created once and kept in progressDialog, which startDownload and onDownloadFinished drive;
      // onPrepareDialog resets its progress and title before each showing.
      progressDialog = new ProgressDialog(this);
      progressDialog.setProgress(0);
      if (translationDownload)
      {
        progressDialog.setMessage(getResources().getString(R.string.bZ) + " '" + getResources().getString(ChapterHelper.getTranslationNameRes(pendingTranslation)) + "'");
      }
      else
      {
        progressDialog.setMessage(getResources().getString(R.string.ca));
      }
      progressDialog.setProgressStyle(1);
      progressDialog.setMax(100);
      progressDialog.setCancelable(false);
      // Cancel sets stopRequested so onDownloadFinished skips its success path, and cancels the
      // task.
      progressDialog.setButton(getResources().getString(R.string.C), new DialogInterface.OnClickListener()
      {
        public void onClick(DialogInterface dialogInterface, int which)
        {
          stopRequested = true;
          try
          {
            if (downloadTask != null)
              downloadTask.cancel(true);
          }
          catch (Exception e)
          {
          }
        }
      });
      dialog = progressDialog;
    }
    else
    {
      dialog = super.onCreateDialog(id);
    }
    return dialog;
  }

  @Override
  public boolean onCreateOptionsMenu(Menu menu)
  {
    // The fourth item, zoom, is retitled in onPrepareOptionsMenu to match the saved zoom flag.
    menu.add(0, 2, 0, getResources().getString(R.string.cr));
    menu.add(0, 3, 1, getResources().getString(R.string.ct));
    menu.add(0, 4, 2, getResources().getString(R.string.cu));
    menu.add(0, 5, 3, getResources().getString(R.string.cv));
    return super.onCreateOptionsMenu(menu);
  }

  @Override
  protected void onDestroy()
  {
    // On destroy the wake lock is released, references are dropped, an unfinished download is
    // cancelled, the phone listener is unregistered by listening with 0 and playback is stopped.
    super.onDestroy();
    Log.d("iQuran", "Surah View Destroyed");
    try
    {
      if ((wakeLock != null) && (wakeLock.isHeld()))
        wakeLock.release();
    }
    catch (Exception e)
    {
    }
    wakeLock = null;
    powerManager = null;
    verseTranslations = null;
    verseList = null;
    try
    {
      if ((wakeLock != null) && (wakeLock.isHeld()))
        wakeLock.release();
    }
    catch (Exception e)
    {
    }
    try
    {
      if ((downloadTask != null) &&
        (!downloadTask.isCancelled()) &&
        (downloadTask.getStatus() != AsyncTask.Status.FINISHED))
      {
        downloadTask.cancel(true);
      }
    }
    catch (Exception e)
    {
    }
    try
    {
      TelephonyManager telephonyManager = (TelephonyManager)getSystemService("phone");
      if ((telephonyManager != null) && (phoneStateListener != null))
        telephonyManager.listen(phoneStateListener, 0);
    }
    catch (Exception e)
    {
    }
    try
    {
      stopPlayback();
    }
    catch (Exception e)
    {
    }
    stopRequested = false;
    noConnection = false;
    proRequired = false;
  }

  @Override
  public boolean onKeyDown(int keyCode, KeyEvent event)
  {
    // Key code 4 pressed once while audio plays only stops playback and consumes the key. Any
    // other key marks the view inactive and clears the saved in-view flag before the default
    // handling.
    if ((keyCode == 4) && (event.getRepeatCount() == 0) && (surahPlaying))
    {
      stopPlayback();
      return true;
    }
    surahViewActive = false;
    clearSurahViewFlag();
    return super.onKeyDown(keyCode, event);
  }

  @Override
  protected void onNewIntent(Intent intent)
  {
    super.onNewIntent(intent);
    Log.d("iQuran", "Surah View New Intent");
    // Storing the new intent lets onResume read the surah and verse extras it carries.
    setIntent(intent);
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item)
  {
    boolean handled = true;
    switch (item.getItemId())
    {
    case 2:
    {
      stopPlayback();
      Intent intent = new Intent(this, BookmarksScreen.class);
      intent.setFlags(131072);
      startActivity(intent);
      break;
    }
    case 3:
      // If the system search does not start and search is not marked unavailable, the app's own
      // search screen is opened instead.
      if ((!onSearchRequested()) && (!SurahVerseHelper.searchUnavailable))
      {
        stopPlayback();
        Intent intent = new Intent(this, SearchScreen.class);
        intent.setFlags(131072);
        startActivity(intent);
      }
      break;
    case 4:
      stopPlayback();
      startActivity(new Intent(this, SettingsScreen.class));
      break;
    case 5:
    {
      // Same zoom toggle as the toolbar button: restricted to pro or lite, flips the saved flag,
      // then stops playback and rebuilds the list.
      if ((!ChapterHelper.isPro) && (!ChapterHelper.isLiteEdition))
      {
        showDialog(16);
        break;
      }
      SharedPreferences prefs = getSharedPreferences(ChapterHelper.getPreferencesName(), 0);
      SharedPreferences.Editor editor = prefs.edit();
      if (!prefs.getBoolean("zoomedin", false))
      {
        editor.putBoolean("zoomedin", true);
        editor.commit();
      }
      else
      {
        editor.putBoolean("zoomedin", false);
        editor.commit();
      }
      stopPlayback();
      refreshSurahView(true);
      break;
    }
    case 6:
      stopPlayback();
      // The verse database is closed before the activity finishes.
      SurahVerseHelper.closeDatabase();
      finish();
      break;
    default:
      handled = super.onOptionsItemSelected(item);
      break;
    }
    return handled;
  }

  @Override
  protected void onPause()
  {
    super.onPause();
    Log.d("iQuran", "Surah View Paused");
    // The first visible position is converted to a verse number as in refreshVisibleRowNow, and
    // that verse is saved as the resume point together with the surah.
    int firstVisible = verseList.getFirstVisiblePosition();
    if ((currentSurah != 1) && (currentSurah != 9))
    {
      selectedVerse = firstVisible;
    }
    else
    {
      firstVisible++;
      selectedVerse = firstVisible;
    }
    SharedPreferences.Editor editor = getSharedPreferences(ChapterHelper.getPreferencesName(), 0).edit();
    editor.putInt("currSurah", currentSurah);
    editor.putInt("currSelectedVerse", selectedVerse);
    // inSurahView = 1 makes the next onResume ignore intent extras and use this saved position.
    if (surahViewActive)
      editor.putInt("inSurahView", 1);
    editor.commit();
    Log.i("iQuran", "Surah View Stopped: " + currentSurah + ":" + selectedVerse);
    try
    {
      if ((wakeLock != null) && (wakeLock.isHeld()))
        wakeLock.release();
    }
    catch (Exception e)
    {
    }
    try
    {
      if ((downloadTask != null) &&
        (!downloadTask.isCancelled()) &&
        (downloadTask.getStatus() != AsyncTask.Status.FINISHED))
      {
        downloadTask.cancel(true);
      }
    }
    catch (Exception e)
    {
    }
    stopRequested = false;
    noConnection = false;
    proRequired = false;
    // The database is closed on every pause.
    SurahVerseHelper.closeDatabase();
  }

  @Override
  protected void onPrepareDialog(int id, Dialog dialog)
  {
    // Every showing of the download dialog clears the error flags, resets progress and sets its
    // title for a translation or an audio download.
    if (id == 7)
    {
      stopRequested = false;
      noConnection = false;
      proRequired = false;
      ((ProgressDialog)dialog).setProgress(0);
      if (translationDownload)
      {
        ((ProgressDialog)dialog).setTitle(getResources().getString(R.string.bZ) + " '" + getResources().getString(ChapterHelper.getTranslationNameRes(pendingTranslation)) + "'");
      }
      else
      {
        ((ProgressDialog)dialog).setTitle(getResources().getString(R.string.ca));
      }
    }
    super.onPrepareDialog(id, dialog);
  }

  @Override
  public boolean onPrepareOptionsMenu(Menu menu)
  {
    // Item index 3 is the zoom item, titled by the current saved zoom state.
    if (getSharedPreferences(ChapterHelper.getPreferencesName(), 0).getBoolean("zoomedin", false))
      menu.getItem(3).setTitle(getResources().getString(R.string.cw));
    else
      menu.getItem(3).setTitle(getResources().getString(R.string.cv));
    return super.onPrepareOptionsMenu(menu);
  }

  @Override
  protected void onRestart()
  {
    super.onRestart();
    Log.d("iQuran", "Surah View Restarted");
  }

  @Override
  protected void onResume()
  {
    // Decides which surah and verse to open, applies tajweed visibility and list padding, reloads
    // the translation and reciter preferences, then hands off to refreshSurahView. With skipReload
    // set, the previous pending values are kept.
    super.onResume();
    Log.d("iQuran", "Surah View Resumed");
    ChapterHelper.initialize(this);
    SharedPreferences prefs = getSharedPreferences(ChapterHelper.getPreferencesName(), 0);
    tajweedUnavailable = false;
    surahViewActive = true;
    // Landscape on a non-pro, non-lite build with a pending surah above 5 forces the orientation,
    // with a one-time warning dialog.
    if ((!ChapterHelper.isPro) && (!ChapterHelper.isLiteEdition) && (((ChapterHelper.isLiteEdition) && (pendingSurah > 5) && (pendingSurah < 78)) || ((!ChapterHelper.isLiteEdition) && (pendingSurah > 5)))
      && (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE))
    {
      if (!prefs.getBoolean("landscapewarning", false))
      {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean("landscapewarning", true);
        editor.commit();
        showDialog(15);
      }
      setRequestedOrientation(1);
    }
    try
    {
      applyLayoutMode(getResources().getConfiguration().orientation);
    }
    catch (Exception e)
    {
    }
    TouchableFrameLayout layTouchView = (TouchableFrameLayout)findViewById(R.id.aV);
    if (layTouchView != null)
      layTouchView.requestFocus();

    Bundle extras = getIntent().getExtras();
    Log.d("iQuran", "iQuran Surah OnResume");
    // Intent extras are used unless the surah or verse is 0 or less or the in-view flag says the
    // screen was left while open; then the saved position wins. The extras are removed so a later
    // resume does not apply them again.
    if ((extras != null) && (extras.containsKey("surah")) && (!skipReload))
    {
      pendingSurah = extras.getInt("surah");
      pendingVerse = extras.getInt("verse");
      pendingPlaying = extras.getBoolean("playing");
      Log.d("iQuran", "iQuran Surah View: ORIG Surah: " + pendingSurah + " Verse: " + pendingVerse);
      if ((pendingSurah <= 0) || (pendingVerse <= 0) || (prefs.getInt("inSurahView", 0) == 1))
      {
        pendingSurah = prefs.getInt("currSurah", 1);
        pendingVerse = prefs.getInt("currSelectedVerse", 1);
        if (pendingSurah <= 0)
          pendingSurah = 1;
        if (pendingVerse <= 0)
          pendingVerse = 1;
      }
      Log.d("iQuran", "iQuran Surah View: Surah: " + pendingSurah + " Verse: " + pendingVerse + "  setting:  " + prefs.getInt("inSurahView", 0));
      getIntent().removeExtra("surah");
      getIntent().removeExtra("verse");
      getIntent().removeExtra("playing");
      clearSurahViewFlag();
    }
    else if (!skipReload)
    {
      pendingSurah = prefs.getInt("currSurah", 1);
      pendingVerse = prefs.getInt("currSelectedVerse", 1);
      if (pendingSurah <= 0)
        pendingSurah = 1;
      if (pendingVerse <= 0)
        pendingVerse = 1;
      Log.d("iQuran", "iQuran will use previous Surah View: Surah: " + pendingSurah + " Verse: " + pendingVerse);
      clearSurahViewFlag();
    }
    if ((!ChapterHelper.isPro) && (!ChapterHelper.isLiteEdition))
    {
      if ((pendingSurah > 1) && (pendingSurah < 78))
        tajweedUnavailable = true;
    }
    else if ((ChapterHelper.isLiteEdition) && (pendingSurah > 5) && (pendingSurah < 78))
    {
      tajweedUnavailable = true;
    }
    // The tajweed bar appears only when tajweed is available and both preferences are on, and the
    // list gets 30 dp bottom padding so the bar does not cover the last row.
    if ((!tajweedUnavailable) && (prefs.getBoolean("tajweedbar", true)) && (prefs.getBoolean("tajweed", true)))
    {
      ((FrameLayout)findViewById(R.id.bo)).setVisibility(View.VISIBLE);
      verseList.setClipToPadding(false);
      verseList.setPadding(0, 0, 0, (int)ChapterHelper.dpToPixels(30));
      verseList.post(new Runnable()
      {
        public void run()
        {
          adjustVersePadding(verseList.getLastVisiblePosition() + 1 - verseList.getFirstVisiblePosition());
        }
      });
    }
    else
    {
      ((FrameLayout)findViewById(R.id.bo)).setVisibility(View.GONE);
      verseList.setClipToPadding(false);
      verseList.setPadding(0, 0, 0, 0);
      verseList.post(new Runnable()
      {
        public void run()
        {
          adjustVersePadding(verseList.getLastVisiblePosition() + 1 - verseList.getFirstVisiblePosition());
        }
      });
    }
    if ((!ChapterHelper.isPro) && (!ChapterHelper.isLiteEdition) && (((ChapterHelper.isLiteEdition) && (pendingSurah > 5) && (pendingSurah < 78)) || ((!ChapterHelper.isLiteEdition) && (pendingSurah > 5)))
      && (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE))
    {
      if (!prefs.getBoolean("landscapewarning", false))
      {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean("landscapewarning", true);
        editor.commit();
        showDialog(15);
      }
      setRequestedOrientation(1);
    }
    // Defaults differ by edition: lite starts with translation 0 and reciter 1, others with
    // translation 3 and reciter 0.
    if (ChapterHelper.isLiteEdition)
    {
      translationId = prefs.getInt("currTranslation", 0);
      reciterId = prefs.getInt("currReciter", 1);
    }
    else
    {
      translationId = prefs.getInt("currTranslation", 3);
      reciterId = prefs.getInt("currReciter", 0);
    }
    Log.d("iQuran", "Got Trans: " + translationId);
    // Non-pro builds keep only translations 0, 3 and 1000; a stored 5, for example, becomes 0.
    if ((!ChapterHelper.isPro) && (translationId != 0) && (translationId != 3) && (translationId != 1000))
      translationId = 0;
    Log.d("iQuran", "Now Trans: " + translationId);
    surahBubble = prefs.getInt("currSurahBubble", 0);
    verseRange = prefs.getInt("currVerseRange", 0);
    ayahBubble = prefs.getInt("currAyahBubble", 0);
    // Surah-bubble setting 1 cannot be combined with a verse range, so the range is reset to 0 and
    // saved.
    if ((surahBubble == 1) && (verseRange != 0))
    {
      verseRange = 0;
      SharedPreferences.Editor editor = prefs.edit();
      editor.putInt("currVerseRange", verseRange);
      editor.commit();
    }
    // refreshSurahView compares pendingSurah with currentSurah to choose between restyling and a
    // full reload.
    refreshSurahView(false);
    skipReload = false;
  }

  @Override
  public boolean onSearchRequested()
  {
    // When search is unavailable a short toast is shown and false is returned, which lets
    // onOptionsItemSelected decide whether to open its own screen.
    if (SurahVerseHelper.searchUnavailable)
    {
      Toast.makeText(getApplicationContext(), getResources().getString(R.string.bS), 0).show();
      return false;
    }
    stopPlayback();
    Bundle bundle = new Bundle();
    bundle.putInt("Surah", currentSurah);
    // The current surah travels in the search app-data bundle under the key Surah.
    startSearch(null, false, bundle, false);
    return true;
  }

  @Override
  protected void onStop()
  {
    // Stopping releases the wake lock, cancels an unfinished download and clears the download
    // error flags.
    super.onStop();
    Log.d("iQuran", "Surah View Stopped");
    try
    {
      if ((wakeLock != null) && (wakeLock.isHeld()))
        wakeLock.release();
    }
    catch (Exception e)
    {
    }
    try
    {
      if ((downloadTask != null) &&
        (!downloadTask.isCancelled()) &&
        (downloadTask.getStatus() != AsyncTask.Status.FINISHED))
      {
        downloadTask.cancel(true);
      }
    }
    catch (Exception e)
    {
    }
    stopRequested = false;
    noConnection = false;
    proRequired = false;
  }
}
