/*
 * Dialog button handler. For the positive button (-1), it posts a SurahScreen$14$1 runnable so
 * that access$5600 runs on a later pass of the message loop rather than inside the click callback.
 * Other buttons are ignored.
 */
package com.quadalix.iQuranCommon;

import android.content.DialogInterface;
import android.os.Handler;

class SurahScreen$14
  implements DialogInterface.OnClickListener
{
  final SurahScreen screen;

  SurahScreen$14(SurahScreen paramSurahScreen)
  {
    this.screen = paramSurahScreen;
  }

  @Override
  public void onClick(DialogInterface paramDialogInterface, int paramInt)
  {
    switch (paramInt)
    {
    case -1:
      new Handler().post(new SurahScreen$14$1(this));
      break;
    default:
      break;
    }
  }
}
