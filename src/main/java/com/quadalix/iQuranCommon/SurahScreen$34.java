/*
 * Dialog item handler for translations. Item 0 sets translation 0, item 1 sets 1000 and item 2
 * sets 3. Any other value below 24, including negative button codes, opens dialog 10, and values
 * of 24 and above do nothing.
 */
package com.quadalix.iQuranCommon;

import android.content.DialogInterface;

class SurahScreen$34
  implements DialogInterface.OnClickListener
{
  private SurahScreen screen;

  SurahScreen$34(SurahScreen paramSurahScreen)
  {
    this.screen = paramSurahScreen;
  }

  @Override
  public void onClick(DialogInterface paramDialogInterface, int paramInt)
  {
    if (paramInt == 0)
      this.screen.setTranslation(0);
    else if (paramInt == 1)
      this.screen.setTranslation(1000);
    else if (paramInt == 2)
      this.screen.setTranslation(3);
    else if (paramInt < 24)
      this.screen.showDialog(10);
  }
}
