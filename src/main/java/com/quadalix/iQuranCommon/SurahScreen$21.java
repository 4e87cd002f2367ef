/*
 * Seek-complete listener. If fadeInStarted was set, it runs a SurahScreen$FadeVolumeTask for
 * mediaPlayer with 0 and 100 directly on this thread via run(), then clears the flag. If
 * pendingRefresh is set, it calls access$7600 and restarts playback.
 */
package com.quadalix.iQuranCommon;

import android.media.MediaPlayer;
import android.util.Log;

class SurahScreen$21
  implements MediaPlayer.OnSeekCompleteListener
{
  private SurahScreen screen;

  SurahScreen$21(SurahScreen paramSurahScreen)
  {
    this.screen = paramSurahScreen;
  }

  @Override
  public void onSeekComplete(MediaPlayer paramMediaPlayer)
  {
    if (paramMediaPlayer != null)
    {
      Log.d("iQuran", "Seek Completed: " + paramMediaPlayer.getCurrentPosition() + " shouldRestoreVolume: " + this.screen.fadeInStarted + "  vol: " + this.screen.lastHeaderVerse);
      if (this.screen.fadeInStarted)
        new SurahScreen$FadeVolumeTask(this.screen, this.screen.mediaPlayer, 0, 100).run();
      this.screen.fadeInStarted = false;
      if (this.screen.pendingRefresh)
      {
        SurahScreen.access$7600(this.screen);
        paramMediaPlayer.start();
      }
    }
  }
}
