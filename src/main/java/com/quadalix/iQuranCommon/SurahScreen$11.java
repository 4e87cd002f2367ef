/*
 * Click handler that checks the external storage state before acting. When storage is usable, it
 * calls SurahScreen.access$3500 with a flag that is true when no surah is playing. Otherwise it
 * calls access$4500 and shows dialog 5.
 */
package com.quadalix.iQuranCommon;

import android.os.Environment;
import android.view.View;

class SurahScreen$11
  implements View.OnClickListener
{
  private SurahScreen screen;

  SurahScreen$11(SurahScreen paramSurahScreen)
  {
    this.screen = paramSurahScreen;
  }

  @Override
  public void onClick(View paramView)
  {
    boolean bool = !this.screen.surahPlaying;
    String str = Environment.getExternalStorageState();
    // Only these four states count as unavailable, so any other state, such as mounted read-only,
    // takes the first branch.
    if ((!"removed".equals(str)) && (!"bad_removal".equals(str)) && (!"unmountable".equals(str)) && (!"unmounted".equals(str)))
    {
      SurahScreen.access$3500(this.screen, bool);
    }
    else
    {
      SurahScreen.access$4500(this.screen);
      this.screen.showDialog(5);
    }
  }
}
