/*
 * Runnable that calls SurahScreen.access$1800 and discards any Exception it throws, so such
 * failures never reach the running thread.
 */
package com.quadalix.iQuranCommon;

class SurahScreen$30
  implements Runnable
{
  private SurahScreen screen;

  SurahScreen$30(SurahScreen paramSurahScreen)
  {
    this.screen = paramSurahScreen;
  }

  @Override
  public void run()
  {
    try
    {
      SurahScreen.access$1800(this.screen);
    }
    catch (Exception localException)
    {
    }
  }
}
