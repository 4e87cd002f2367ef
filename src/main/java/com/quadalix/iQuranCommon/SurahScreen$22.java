/*
 * Click handler shared by the tajweed section buttons. It maps the clicked button's id to a
 * section number from 0 to 4 and opens TajweedScreen with that number in the section extra.
 */
package com.quadalix.iQuranCommon;

import android.content.Intent;
import android.util.Log;
import android.view.View;

class SurahScreen$22
  implements View.OnClickListener
{
  private SurahScreen screen;

  SurahScreen$22(SurahScreen paramSurahScreen)
  {
    this.screen = paramSurahScreen;
  }

  @Override
  public void onClick(View paramView)
  {
    Log.d("iQuran Audio", "Tajweed Clicked");
    // Section 0 is the default, also used for an id that matches none of the five buttons.
    int i = 0;
    if (paramView.getId() != R.id.tajweedSection0Button)
    {
      if (paramView.getId() != R.id.tajweedSection1Button)
      {
        if (paramView.getId() != R.id.tajweedSection2Button)
        {
          if (paramView.getId() == R.id.tajweedSection3Button)
            i = 3;
          else if (paramView.getId() == R.id.tajweedSection4Button)
            i = 4;
        }
        else
          i = 2;
      }
      else
        i = 1;
    }
    Intent localIntent = new Intent(this.screen, TajweedScreen.class);
    localIntent.putExtra("section", i);
    // FLAG_ACTIVITY_CLEAR_TOP (67108864) closes the activities above an existing TajweedScreen in
    // the task instead of stacking another copy.
    localIntent.setFlags(67108864);
    this.screen.startActivity(localIntent);
  }
}
