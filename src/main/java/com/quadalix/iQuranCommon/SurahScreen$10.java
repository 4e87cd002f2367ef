/*
 * Touch listener that ignores every touch. Returning false leaves the event unconsumed, so the
 * view's own handling still runs.
 */
package com.quadalix.iQuranCommon;

import android.view.MotionEvent;
import android.view.View;

class SurahScreen$10
  implements View.OnTouchListener
{
  private SurahScreen screen;

  SurahScreen$10(SurahScreen paramSurahScreen)
  {
    this.screen = paramSurahScreen;
  }

  @Override
  public boolean onTouch(View paramView, MotionEvent paramMotionEvent)
  {
    return false;
  }
}
