/*
 * Animation listener that hides the secondary overlay panel when its animation ends.
 * setVisibility(4) is View.INVISIBLE, so the panel keeps its space but is not drawn. The other
 * callbacks are empty.
 */
package com.quadalix.iQuranCommon;

import android.view.animation.Animation;
import android.widget.LinearLayout;

class SurahScreen$19
  implements Animation.AnimationListener
{
  private SurahScreen screen;

  SurahScreen$19(SurahScreen paramSurahScreen)
  {
    this.screen = paramSurahScreen;
  }

  @Override
  public void onAnimationEnd(Animation paramAnimation)
  {
    ((LinearLayout)this.screen.findViewById(R.id.secondaryOverlayPanel)).setVisibility(4);
  }

  @Override
  public void onAnimationRepeat(Animation paramAnimation)
  {
  }

  @Override
  public void onAnimationStart(Animation paramAnimation)
  {
  }
}
