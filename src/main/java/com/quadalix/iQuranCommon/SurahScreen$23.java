/*
 * Rewind handler that acts only during playback with a live player. It steps back one verse, or to
 * the start of the current verse when seekable timings exist and more than a second of that verse
 * has played. With timings, access$7900 and access$7000 run and the player is not stopped. Without
 * them, the player is stopped and the pause flag cleared. playingVerse is clamped at 0, and
 * playback restarts through access$4300.
 */
package com.quadalix.iQuranCommon;

import android.util.Log;
import android.view.View;

import com.quadalix.iQuranCommon.Helpers.AudioHelper;
import com.quadalix.iQuranCommon.Helpers.ChapterHelper;

class SurahScreen$23
  implements View.OnClickListener
{
  private SurahScreen screen;

  SurahScreen$23(SurahScreen paramSurahScreen)
  {
    this.screen = paramSurahScreen;
  }

  @Override
  public void onClick(View paramView)
  {
    Log.d("iQuran Audio", "Audio RR Clicked");
    // The cast requires the button to sit inside a SurahScreen, whose surahPlaying flag gates the
    // action.
    SurahScreen localSurahScreen1 = (SurahScreen)paramView.getContext();
    if ((localSurahScreen1.surahPlaying) && (this.screen.mediaPlayer != null))
    {
      Log.d("iQuran Audio", "Comparing " + this.screen.mediaPlayer.getCurrentPosition() / 1000.0D + " with " + (1.0D + this.screen.currentBeginTime));
      int i = 0;
      if ((ChapterHelper.seekableAudioEnabled) && (AudioHelper.hasVerseTimings(this.screen.reciterId, this.screen.currentSurah)))
      {
        // past the start of the current verse: rewind to its start instead of the previous verse
        double d = 1.0D + this.screen.currentBeginTime;
        // Example: with currentBeginTime 12.0 s and position 14500 ms, 14.5 > 13.0, so the verse
        // restarts. At 12800 ms, 12.8 is not above 13.0, so playback goes back a verse.
        if (this.screen.mediaPlayer.getCurrentPosition() / 1000.0D > d)
          i = 1;
        SurahScreen.access$7900(this.screen);
        SurahScreen.access$7000(this.screen);
      }
      else
      {
        this.screen.audioReady = true;
        this.screen.mediaPlayer.stop();
        this.screen.playbackPaused = false;
      }
      if (i == 0)
      {
        SurahScreen localSurahScreen2 = this.screen;
        localSurahScreen2.playingVerse = (-1 + localSurahScreen2.playingVerse);
      }
      // The repeat count starts over for the verse being replayed.
      this.screen.audioStep = 0;
      if (this.screen.playingVerse < 0)
        this.screen.playingVerse = 0;
      SurahScreen.access$7000(this.screen);
      SurahScreen.access$4300(this.screen, false);
      this.screen.audioReady = false;
    }
  }
}
