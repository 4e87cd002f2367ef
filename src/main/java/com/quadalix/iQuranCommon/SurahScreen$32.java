/*
 * Dialog click listener with an empty body, so clicks trigger nothing beyond the dialog's own
 * handling.
 */
package com.quadalix.iQuranCommon;

import android.content.DialogInterface;

class SurahScreen$32
  implements DialogInterface.OnClickListener
{
  private SurahScreen screen;

  SurahScreen$32(SurahScreen paramSurahScreen)
  {
    this.screen = paramSurahScreen;
  }

  @Override
  public void onClick(DialogInterface paramDialogInterface, int paramInt)
  {
  }
}
