/*
 * Click handler that cycles headerMode through 0..4 and then asks the screen to redraw the header
 * button for the new mode.
 */
package com.quadalix.iQuranCommon;

import android.view.View;

class SurahScreen$16
  implements View.OnClickListener
{
  private SurahScreen screen;

  SurahScreen$16(SurahScreen paramSurahScreen)
  {
    this.screen = paramSurahScreen;
  }

  @Override
  public void onClick(View paramView)
  {
    SurahScreen localSurahScreen1 = this.screen;
    int i = 1 + localSurahScreen1.headerMode;
    localSurahScreen1.headerMode = i;
    // Example: 4 becomes 5 and is reset to 0.
    if (this.screen.headerMode > 4)
      this.screen.headerMode = 0;
    this.screen.updateHeaderButton();
  }
}
