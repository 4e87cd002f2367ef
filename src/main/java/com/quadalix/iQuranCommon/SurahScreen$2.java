/*
 * Click handler that acts only while no surah is playing: it opens dialog 2, or dialog 8 when
 * ChapterHelper.useAlternateDialogs is set. During playback, clicks do nothing.
 */
package com.quadalix.iQuranCommon;

import android.view.View;

import com.quadalix.iQuranCommon.Helpers.ChapterHelper;

class SurahScreen$2
  implements View.OnClickListener
{
  private SurahScreen screen;

  SurahScreen$2(SurahScreen paramSurahScreen)
  {
    this.screen = paramSurahScreen;
  }

  @Override
  public void onClick(View paramView)
  {
    if (!this.screen.surahPlaying)
    {
      if (!ChapterHelper.useAlternateDialogs)
        this.screen.showDialog(2);
      else
        this.screen.showDialog(8);
    }
  }
}
