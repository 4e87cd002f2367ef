/*
 * Click handler that acts only during playback. It steps the ayah repeat setting through 0..5,
 * wrapping back to 0, saves it under currAyahBubble in the app's shared preferences and redraws
 * the bubbles.
 */
package com.quadalix.iQuranCommon;

import android.content.SharedPreferences;
import android.view.View;

import com.quadalix.iQuranCommon.Helpers.ChapterHelper;

class SurahScreen$13
  implements View.OnClickListener
{
  private SurahScreen screen;

  SurahScreen$13(SurahScreen paramSurahScreen)
  {
    this.screen = paramSurahScreen;
  }

  @Override
  public void onClick(View paramView)
  {
    if (this.screen.surahPlaying)
    {
      SurahScreen localSurahScreen1 = this.screen;
      int i = 1 + localSurahScreen1.ayahBubble;
      localSurahScreen1.ayahBubble = i;
      // Example: 5 becomes 6 and is reset to 0, so the stored value stays in 0..5.
      if (this.screen.ayahBubble > 5)
        this.screen.ayahBubble = 0;
      SharedPreferences.Editor localEditor = this.screen.getSharedPreferences(ChapterHelper.getPreferencesName(), 0).edit();
      localEditor.putInt("currAyahBubble", this.screen.ayahBubble);
      // commit writes synchronously, so the new value is stored before updateBubbles runs.
      localEditor.commit();
      this.screen.updateBubbles();
    }
  }
}
