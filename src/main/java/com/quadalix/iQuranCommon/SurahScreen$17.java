/*
 * Touch listener that applies SurahScreen$15's focus styling to finger presses. On ACTION_DOWN
 * (0), the header background and header button take their pressed look. On ACTION_UP (1) or
 * ACTION_CANCEL (3), they return to normal. As with focus, headerMode 0 swaps the button's surah
 * header image, while other modes switch its text between white and black.
 */
package com.quadalix.iQuranCommon;

import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;

import com.quadalix.iQuranCommon.Helpers.ChapterHelper;

class SurahScreen$17
  implements View.OnTouchListener
{
  private SurahScreen screen;

  SurahScreen$17(SurahScreen paramSurahScreen)
  {
    this.screen = paramSurahScreen;
  }

  @Override
  public boolean onTouch(View paramView, MotionEvent paramMotionEvent)
  {
    Button localButton1 = (Button)this.screen.findViewById(R.id.headerBackground);
    if (paramMotionEvent.getAction() == 0)
      localButton1.setBackgroundResource(R.drawable.header_background_pressed);
    else if ((paramMotionEvent.getAction() == 1) || (paramMotionEvent.getAction() == 3))
      localButton1.setBackgroundResource(R.drawable.header_background);
    Button localButton2 = (Button)this.screen.findViewById(R.id.headerButton);
    if (paramMotionEvent.getAction() == 0)
    {
      if (this.screen.headerMode == 0)
        localButton2.setBackgroundResource(ChapterHelper.getPressedHeaderResource(this.screen.currentSurah));
      else
        localButton2.setTextColor(-1);
    }
    else if ((paramMotionEvent.getAction() == 1) || (paramMotionEvent.getAction() == 3))
    {
      if (this.screen.headerMode == 0)
        localButton2.setBackgroundResource(ChapterHelper.getHeaderResource(this.screen.currentSurah));
      else
        localButton2.setTextColor(-16777216);
    }
    // Returning false leaves the event unconsumed, so the button's click handling still fires.
    return false;
  }
}
