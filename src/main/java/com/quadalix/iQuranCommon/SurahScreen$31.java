/*
 * Dialog item handler: item 0 opens dialog 2 and item 1 opens dialog 3, or dialogs 8 and 9 when
 * ChapterHelper.useAlternateDialogs is set. Other items do nothing.
 */
package com.quadalix.iQuranCommon;

import android.content.DialogInterface;

import com.quadalix.iQuranCommon.Helpers.ChapterHelper;

class SurahScreen$31
  implements DialogInterface.OnClickListener
{
  private SurahScreen screen;

  SurahScreen$31(SurahScreen paramSurahScreen)
  {
    this.screen = paramSurahScreen;
  }

  @Override
  public void onClick(DialogInterface paramDialogInterface, int paramInt)
  {
    if (!ChapterHelper.useAlternateDialogs)
    {
      if (paramInt == 0)
        this.screen.showDialog(2);
      // The while acts as an if: any item other than 1 returns here, so item 0 stops after opening
      // dialog 2.
      while (paramInt != 1)
        return;
      this.screen.showDialog(3);
      return;
    }
    if (paramInt == 0)
    {
      this.screen.showDialog(8);
      return;
    }
    if (paramInt == 1)
      this.screen.showDialog(9);
  }
}
