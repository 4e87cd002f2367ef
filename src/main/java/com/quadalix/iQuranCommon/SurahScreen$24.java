/*
 * Play/pause toggle that acts only during playback with a live player. It pauses when the player
 * is playing and starts it otherwise. It keeps playbackPaused and setupComplete in step and swaps
 * both the main and the secondary play/pause buttons to the matching icon.
 */
package com.quadalix.iQuranCommon;

import android.util.Log;
import android.view.View;
import android.widget.Button;

class SurahScreen$24
  implements View.OnClickListener
{
  private SurahScreen screen;

  SurahScreen$24(SurahScreen paramSurahScreen)
  {
    this.screen = paramSurahScreen;
  }

  @Override
  public void onClick(View paramView)
  {
    Log.d("iQuran Audio", "Audio Pause Clicked  currPlayingVerse: " + this.screen.playingVerse);
    // The cast requires a SurahScreen context, whose surahPlaying flag gates the toggle.
    SurahScreen localSurahScreen1 = (SurahScreen)paramView.getContext();
    if ((localSurahScreen1.surahPlaying) && (this.screen.mediaPlayer != null))
    {
      if (this.screen.mediaPlayer.isPlaying())
      {
        // While paused, setupComplete and playbackPaused are both true. The resume branch sets
        // both to false.
        this.screen.setupComplete = true;
        this.screen.mediaPlayer.pause();
        this.screen.playbackPaused = true;
        Button localButton4 = (Button)this.screen.findViewById(R.id.playPauseButton);
        Button localButton5 = (Button)this.screen.findViewById(R.id.secondaryPlayPauseButton);
        localButton4.setBackgroundResource(R.drawable.play_button);
        localButton5.setBackgroundResource(R.drawable.secondary_play_button);
      }
      else
      {
        this.screen.setupComplete = false;
        this.screen.playbackPaused = false;
        Button localButton1 = (Button)this.screen.findViewById(R.id.playPauseButton);
        Button localButton2 = (Button)this.screen.findViewById(R.id.secondaryPlayPauseButton);
        localButton1.setBackgroundResource(R.drawable.pause_button);
        localButton2.setBackgroundResource(R.drawable.secondary_pause_button);
        // start is called after the flags and icons are updated, so the buttons already show the
        // playing state.
        this.screen.mediaPlayer.start();
      }
    }
  }
}
