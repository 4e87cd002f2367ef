/*
 * Runnable posted by SurahScreen$14 that calls SurahScreen.access$5600 on the listener's screen.
 */
package com.quadalix.iQuranCommon;

class SurahScreen$14$1
  implements Runnable
{
  private SurahScreen$14 listener;

  SurahScreen$14$1(SurahScreen$14 param14)
  {
    this.listener = param14;
  }

  @Override
  public void run()
  {
    SurahScreen.access$5600(this.listener.screen);
  }
}
