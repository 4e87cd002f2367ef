/*
 * Completion handler for the recitation MediaPlayer that decides what plays after each clip ends.
 * It counts repeats of the current verse in audioStep against ayahBubble and advances playingVerse
 * when the repeats are used up. When a verse range is selected, it also tracks how many verses of
 * the group have played. At the end of a group or of the surah, surahBubble decides whether to
 * stop or to restart from savedVerse or from verse 1. Each replay goes through access$4300, with
 * audioReady held true only for that call.
 */
package com.quadalix.iQuranCommon;

import android.media.MediaPlayer;
import android.util.Log;

import com.quadalix.iQuranCommon.Helpers.ChapterHelper;

class SurahScreen$20
  implements MediaPlayer.OnCompletionListener
{
  private SurahScreen screen;

  SurahScreen$20(SurahScreen paramSurahScreen)
  {
    this.screen = paramSurahScreen;
  }

  @Override
  public void onCompletion(MediaPlayer paramMediaPlayer)
  {
    // Default group size; case 4 of the switch keeps this 5.
    int i = 5;
    // From the stopped state the player must be prepared again before it can start, so the next
    // clip begins fresh.
    paramMediaPlayer.stop();
    Log.d("iQuran Audio", "currAyahBubble: " + this.screen.ayahBubble + "  ayahRepeatCounter: " + this.screen.audioStep + "  currPlayingVerse: " + this.screen.playingVerse + " currSurahBubble: " + this.screen.surahBubble + " playedVerseRange: " + this.screen.versesPlayedInRange + " currVerseRange: " + this.screen.verseRange);
    // Repeats are used up when audioStep+1 exceeds ayahBubble. Example: with ayahBubble 2, the
    // completions at audioStep 0 and 1 replay the verse, and at audioStep 2, 2+1 > 2 moves on, so
    // the verse plays three times. With ayahBubble 5, audioStep is never incremented, so the verse
    // keeps replaying.
    if ((this.screen.ayahBubble != 5) && (1 + this.screen.audioStep > this.screen.ayahBubble))
    {
      Log.d("iQuran Audio", "   [2]");
      this.screen.audioStep = 0;
      // Group counting applies only when a range is chosen and surahBubble is not 1.
      if ((this.screen.verseRange > 0) && (this.screen.surahBubble != 1))
      {
        // number of verses in the selected range
        switch (this.screen.verseRange)
        {
        case 1:
          i = 1;
          break;
        case 2:
          i = 2;
          break;
        case 3:
          i = 3;
          break;
        case 4:
          break;
        case 5:
          i = 10;
          break;
        case 6:
          i = 15;
          break;
        case 7:
          i = 20;
          break;
        case 8:
          i = 30;
          break;
        case 9:
          i = 50;
          break;
        default:
          i = 0;
          break;
        }
        SurahScreen localSurahScreen1 = this.screen;
        int m = 1 + localSurahScreen1.versesPlayedInRange;
        localSurahScreen1.versesPlayedInRange = m;
        // The group ends once the counter reaches the mapped count, or when the next verse would
        // pass the surah's end. playingVerse is not advanced here.
        if ((m >= i) || (1 + this.screen.playingVerse > ChapterHelper.getVerseCount(this.screen.currentSurah)))
        {
          // surahBubble 0 stops after one pass of the group, 2 rewinds to savedVerse and replays
          // the group, and any other value only redraws.
          if (this.screen.surahBubble == 0)
          {
            Log.d("iQuran Audio", "Played range of verses, ending");
            this.screen.stopPlayback();
          }
          else if (this.screen.surahBubble == 2)
          {
            Log.d("iQuran Audio", "   [2.1] repeat group with: " + this.screen.savedVerse);
            this.screen.versesPlayedInRange = 0;
            this.screen.selectedVerse = this.screen.savedVerse;
            this.screen.playingVerse = this.screen.savedVerse;
            this.screen.audioStep = 0;
            SurahScreen.access$7000(this.screen);
            SurahScreen.access$7200(this.screen);
            this.screen.selectedVerse = this.screen.playingVerse;
            // audioReady is set just around the access$4300 call and cleared right after, the same
            // pattern used at each replay point here.
            this.screen.audioReady = true;
            SurahScreen.access$4300(this.screen, false);
            this.screen.audioReady = false;
          }
          this.screen.updateBubbles();
          Log.d("iQuran Audio", "   [3]");
          // Returning here skips the verse advance and the end-of-surah checks below.
          return;
        }
      }
      SurahScreen localSurahScreen2 = this.screen;
      int n = 1 + localSurahScreen2.playingVerse;
      localSurahScreen2.playingVerse = n;
    }
    else
    {
      Log.d("iQuran Audio", "   [1]");
      if (this.screen.ayahBubble != 5)
      {
        SurahScreen localSurahScreen3 = this.screen;
        int k = 1 + localSurahScreen3.audioStep;
        localSurahScreen3.audioStep = k;
      }
      if (this.screen.audioStep > this.screen.ayahBubble)
      {
        SurahScreen localSurahScreen4 = this.screen;
        int j = 1 + localSurahScreen4.playingVerse;
        localSurahScreen4.playingVerse = j;
        this.screen.audioStep = 0;
      }
    }
    Log.d("iQuran Audio", "   [4]");
    SurahScreen.access$7000(this.screen);
    // Past the last verse: surahBubble 1 stops and calls access$3000 with true, 2 wraps to verse 1
    // by setting playingVerse 0 and selectedVerse 1, and any other value just stops.
    if (this.screen.playingVerse > ChapterHelper.getVerseCount(this.screen.currentSurah))
    {
      Log.d("iQuran Audio", "   [5]");
      if (this.screen.surahBubble == 1)
      {
        this.screen.stopPlayback();
        SurahScreen.access$3000(this.screen, true);
      }
      else if (this.screen.surahBubble == 2)
      {
        this.screen.selectedVerse = 1;
        this.screen.playingVerse = 0;
        this.screen.audioReady = true;
        SurahScreen.access$4300(this.screen, true);
        this.screen.audioReady = false;
      }
      else
      {
        this.screen.stopPlayback();
      }
    }
    else
    {
      // Still inside the surah: replay the same verse or play the next one, as decided above.
      Log.d("iQuran Audio", "   [6]");
      this.screen.audioReady = true;
      SurahScreen.access$4300(this.screen, false);
      this.screen.audioReady = false;
    }
    this.screen.updateBubbles();
  }
}
