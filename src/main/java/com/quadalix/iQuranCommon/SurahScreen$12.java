/*
 * Click handler that acts only during playback. It opens SurahRepeatBubbleScreen, passing the
 * current surah repeat bubble and verse range as extras, and expects a result under request code
 * 51.
 */
package com.quadalix.iQuranCommon;

import android.content.Intent;
import android.view.View;

class SurahScreen$12
  implements View.OnClickListener
{
  private SurahScreen screen;

  SurahScreen$12(SurahScreen paramSurahScreen)
  {
    this.screen = paramSurahScreen;
  }

  @Override
  public void onClick(View paramView)
  {
    if (this.screen.surahPlaying)
    {
      Intent localIntent = new Intent(paramView.getContext(), SurahRepeatBubbleScreen.class);
      localIntent.putExtra("surahbubble.currsurahrepeat", this.screen.surahBubble);
      localIntent.putExtra("surahbubble.currverserange", this.screen.verseRange);
      // 67108864 is Intent.FLAG_ACTIVITY_CLEAR_TOP: if that screen is already in the task, the
      // activities above it are closed instead of a new copy being stacked.
      localIntent.setFlags(67108864);
      this.screen.startActivityForResult(localIntent, 51);
    }
  }
}
