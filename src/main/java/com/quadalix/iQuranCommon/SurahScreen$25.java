/*
 * Fast-forward handler that acts only during playback with a live player and moves to the next
 * verse. With seekable timings, the player keeps running and access$7000 is called first. Without
 * them, it is stopped with audioReady set. Past the surah's last verse, surahBubble decides: 1
 * stops and calls access$3000 with true, 2 wraps to verse 1, and anything else stops. Otherwise
 * access$4300 is called with false. audioReady is cleared at the end in every case.
 */
package com.quadalix.iQuranCommon;

import android.util.Log;
import android.view.View;

import com.quadalix.iQuranCommon.Helpers.AudioHelper;
import com.quadalix.iQuranCommon.Helpers.ChapterHelper;

class SurahScreen$25
  implements View.OnClickListener
{
  private SurahScreen screen;

  SurahScreen$25(SurahScreen paramSurahScreen)
  {
    this.screen = paramSurahScreen;
  }

  @Override
  public void onClick(View paramView)
  {
    Log.d("iQuran Audio", "Audio FF Clicked  currPlayingVerse: " + this.screen.playingVerse);
    SurahScreen localSurahScreen1 = (SurahScreen)paramView.getContext();
    if ((localSurahScreen1.surahPlaying) && (this.screen.mediaPlayer != null))
    {
      if ((ChapterHelper.seekableAudioEnabled) && (AudioHelper.hasVerseTimings(this.screen.reciterId, this.screen.currentSurah)))
      {
        SurahScreen.access$7000(this.screen);
      }
      else
      {
        this.screen.audioReady = true;
        this.screen.mediaPlayer.stop();
      }
      SurahScreen localSurahScreen2 = this.screen;
      localSurahScreen2.playingVerse = (1 + localSurahScreen2.playingVerse);
      // Skipping discards any repeats left for the verse being passed over.
      this.screen.audioStep = 0;
      SurahScreen.access$7000(this.screen);
      if (this.screen.playingVerse > ChapterHelper.getVerseCount(this.screen.currentSurah))
      {
        if (this.screen.surahBubble == 1)
        {
          this.screen.stopPlayback();
          SurahScreen.access$3000(this.screen, true);
        }
        else if (this.screen.surahBubble == 2)
        {
          Log.d("iQuran", "Setting currSelectedVerse to 1 bubble == 2");
          this.screen.selectedVerse = 1;
          // playingVerse 0 with selectedVerse 1 is the same pair the completion handler uses when
          // wrapping, again with access$4300 given true.
          this.screen.playingVerse = 0;
          SurahScreen.access$4300(this.screen, true);
        }
        else
        {
          this.screen.stopPlayback();
        }
      }
      else
      {
        SurahScreen.access$4300(this.screen, false);
      }
      this.screen.audioReady = false;
    }
  }
}
