/*
 * Touch listener that reads the view's context without using it and returns false, so every touch
 * passes on to the view's normal handling.
 */
package com.quadalix.iQuranCommon;

import android.view.MotionEvent;
import android.view.View;

class SurahScreen$28
  implements View.OnTouchListener
{
  private SurahScreen screen;

  SurahScreen$28(SurahScreen paramSurahScreen)
  {
    this.screen = paramSurahScreen;
  }

  @Override
  public boolean onTouch(View paramView, MotionEvent paramMotionEvent)
  {
    paramView.getContext();
    return false;
  }
}
