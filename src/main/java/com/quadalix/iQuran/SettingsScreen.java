/*
 * Shows a settings screen with one checkbox that toggles Arabic surah labels. The choice is stored
 * as the boolean showArabicSurahLabels in the shared preferences file named by
 * ChapterHelper.getPrefsName(). onCreate loads the stored value into the checkbox, defaulting to
 * false when it is absent, then attaches a listener that writes every later change back to the
 * same key.
 */
package com.quadalix.iQuran;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

public class SettingsScreen extends Activity 
{
	/**
	 * Mode 0 is the private mode, and commit writes synchronously, so the value is stored before
	 * the handler returns.
	 */
	private CompoundButton.OnCheckedChangeListener checkChanged = new CompoundButton.OnCheckedChangeListener()
	{
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) 
		{
			SharedPreferences settings = getSharedPreferences(ChapterHelper.getPrefsName(), 0);
		    SharedPreferences.Editor editor = settings.edit();
		    editor.putBoolean("showArabicSurahLabels", isChecked);
		    editor.commit();
		}
	};

    @Override
	public void onCreate(Bundle savedInstanceState) 
	{
        super.onCreate(savedInstanceState);
        if (ChapterHelper.IsLowDensity)
        	getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
            WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // Window features have to be requested before setContentView, or Android throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.settingsscreen);
        TextView txtView2 = (TextView) findViewById(R.id.TextView02);
        txtView2.setText(getResources().getString(R.string.settings_title));
        TextView txtView1 = (TextView) findViewById(R.id.TextView01);
        txtView1.setText(getResources().getString(R.string.arabic_titles));
        TextView txtView3 = (TextView) findViewById(R.id.TextView03);
        txtView3.setText(getResources().getString(R.string.arabic_titles_explain));
        SharedPreferences settings = getSharedPreferences(ChapterHelper.getPrefsName(), 0);
        CheckBox chkArabicSurahs = (CheckBox) findViewById(R.id.ChkArabicTitles);
        // The saved state is set before the listener is attached, so loading it does not trigger a
        // redundant write.
        chkArabicSurahs.setChecked(settings.getBoolean("showArabicSurahLabels", false));
        chkArabicSurahs.setOnCheckedChangeListener(checkChanged);
	}

	@Override
	protected void onRestart() {
		super.onRestart();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onStop() {

		super.onStop();

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
}
