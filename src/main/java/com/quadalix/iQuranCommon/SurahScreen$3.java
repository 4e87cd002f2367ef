/*
 * Focus listener for the header that acts only while no surah is playing. A focused header shows
 * its text in half-transparent white (alpha 128), and losing focus restores opaque white (-1).
 * During playback, focus changes leave the colour alone.
 */
package com.quadalix.iQuranCommon;

import android.graphics.Color;
import android.view.View;
import android.widget.TextView;

class SurahScreen$3
  implements View.OnFocusChangeListener
{
  private SurahScreen screen;

  SurahScreen$3(SurahScreen paramSurahScreen)
  {
    this.screen = paramSurahScreen;
  }

  @Override
  public void onFocusChange(View paramView, boolean paramBoolean)
  {
    if (!this.screen.surahPlaying)
    {
      TextView localTextView = (TextView)this.screen.findViewById(R.id.headerText);
      if (paramBoolean)
        localTextView.setTextColor(Color.argb(128, 255, 255, 255));
      else
        localTextView.setTextColor(-1);
    }
  }
}
