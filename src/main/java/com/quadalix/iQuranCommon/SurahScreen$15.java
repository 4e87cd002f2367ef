/*
 * Focus listener that gives the header its pressed look while it is focused and restores the
 * normal look when focus leaves. The header background swaps drawables. When headerMode is 0, the
 * header button swaps between the surah's pressed and normal header images; in other modes it only
 * changes its text colour. SurahScreen$17 applies the same styling for touches.
 */
package com.quadalix.iQuranCommon;

import android.view.View;
import android.widget.Button;

import com.quadalix.iQuranCommon.Helpers.ChapterHelper;

class SurahScreen$15
  implements View.OnFocusChangeListener
{
  private SurahScreen screen;

  SurahScreen$15(SurahScreen paramSurahScreen)
  {
    this.screen = paramSurahScreen;
  }

  @Override
  public void onFocusChange(View paramView, boolean paramBoolean)
  {
    Button localButton1 = (Button)this.screen.findViewById(R.id.headerBackground);
    if (paramBoolean)
      localButton1.setBackgroundResource(R.drawable.header_background_pressed);
    else
      localButton1.setBackgroundResource(R.drawable.header_background);
    Button localButton2 = (Button)this.screen.findViewById(R.id.headerButton);
    if (paramBoolean)
    {
      if (this.screen.headerMode == 0)
        localButton2.setBackgroundResource(ChapterHelper.getPressedHeaderResource(this.screen.currentSurah));
      else
        localButton2.setTextColor(-1);
    }
    else if (this.screen.headerMode == 0)
    {
      localButton2.setBackgroundResource(ChapterHelper.getHeaderResource(this.screen.currentSurah));
    }
    else
    {
      // -16777216 is opaque black, the unfocused text colour.
      localButton2.setTextColor(-16777216);
    }
  }
}
