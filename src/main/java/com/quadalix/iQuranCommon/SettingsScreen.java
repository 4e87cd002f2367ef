/*
 * Shows the settings page: a title, version text, a build line, an upgrade note and three check
 * boxes for Arabic surah labels, tajweed and the tajweed bar. onCreate reads each box's state from
 * the preferences file named by ChapterHelper, then attaches one shared listener. That listener
 * writes the toggled box back under its key in the same file and commits at once. The remaining
 * lifecycle overrides only call through to the superclass.
 */
package com.quadalix.iQuranCommon;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.quadalix.iQuranCommon.Helpers.ChapterHelper;

public class SettingsScreen extends Activity {
    /**
     * One listener serves all three boxes and picks the preference key by view id; an id that
     * matches none still commits an empty edit.
     */
    private CompoundButton.OnCheckedChangeListener checkListener = new CompoundButton.OnCheckedChangeListener() {
	@Override
	public void onCheckedChanged(CompoundButton checkBox,
		boolean isChecked) {
	    SharedPreferences.Editor editor = getSharedPreferences(ChapterHelper.getPreferencesName(),
		    SettingsScreen.MODE_PRIVATE).edit();
	    if (checkBox.getId() == R.id.z) {
		editor
			.putBoolean("showArabicSurahLabels",
				isChecked);
	    } else if (checkBox.getId() == R.id.B) {
		editor.putBoolean("tajweed", isChecked);
	    } else if (checkBox.getId() == R.id.A) {
		editor.putBoolean("tajweedbar", isChecked);
	    }
	    // commit writes synchronously, so the value is stored before the handler returns.
	    editor.commit();
	}
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);

	// Platform versions below 4 drop the title bar, and version 1 also sets window flag 0x400.
	if (ChapterHelper.platformVersion < 4) {
	    getResources().getConfiguration();
	    if (ChapterHelper.platformVersion == 1) {
		getWindow().setFlags(0x400, 0x400);
	    }
	    // requestWindowFeature must run before setContentView, which is why this block comes
	    // first.
	    this.requestWindowFeature(Window.FEATURE_NO_TITLE);
	}

	setContentView(R.layout.o);

	TextView settingsTitle = (TextView) findViewById(R.id.by);
	settingsTitle.setText(getResources().getString(R.string.dl));

	TextView versionText = (TextView) findViewById(R.id.bw);
	versionText.setText(getResources().getString(R.string.bP));

	TextView buildText = (TextView) findViewById(R.id.bx);
	// Example: a full version shows string b followed by " v2.3.2 (78432)"; any other edition uses
	// string a instead.
	buildText.setText((ChapterHelper.isFullVersion ? getResources().getString(
		R.string.b) : getResources().getString(R.string.a))
		+ " " + "v2.3.2" + " " + "(78432)");

	TextView explain = (TextView) findViewById(R.id.bz);
	TextView upgradeDesc = (TextView) findViewById(R.id.bt);
	// The upgrade description shows only when the edition is neither full nor Arabic.
	if (ChapterHelper.isFullVersion || ChapterHelper.isArabicEdition) {
	    upgradeDesc.setVisibility(View.GONE);
	} else {
	    upgradeDesc.setVisibility(View.VISIBLE);
	}
	explain.setText(getResources().getString(R.string.d));

	SharedPreferences uiPrefs = getSharedPreferences(ChapterHelper.getPreferencesName(),
		MODE_PRIVATE);

	CheckBox arabicLabels = (CheckBox) findViewById(R.id.z);
	CheckBox tajweed = (CheckBox) findViewById(R.id.B);
	CheckBox tajweedBar = (CheckBox) findViewById(R.id.A);

	arabicLabels.setText(getResources().getString(R.string.c));
	tajweed.setText(getResources().getString(R.string.du));
	tajweedBar.setText(getResources().getString(R.string.bV));

	// With nothing stored, the Arabic edition starts with Arabic labels checked and other editions
	// start with them unchecked; both tajweed boxes default to checked.
	if (ChapterHelper.isArabicEdition) {
	    arabicLabels.setChecked(uiPrefs.getBoolean(
		    "showArabicSurahLabels", true));
	} else {
	    arabicLabels.setChecked(uiPrefs.getBoolean(
		    "showArabicSurahLabels", false));
	}
	tajweed.setChecked(uiPrefs.getBoolean("tajweed", true));
	tajweedBar.setChecked(uiPrefs.getBoolean("tajweedbar",
		true));

	// Listeners are attached after the initial setChecked calls, so loading the stored values does
	// not write them back.
	arabicLabels.setOnCheckedChangeListener(checkListener);
	tajweed.setOnCheckedChangeListener(checkListener);
	tajweedBar.setOnCheckedChangeListener(checkListener);
    }

    @Override
    protected void onDestroy() {
	super.onDestroy();
    }

    @Override
    protected void onPause() {
	super.onPause();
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
    protected void onStop() {
	super.onStop();
    }
}
