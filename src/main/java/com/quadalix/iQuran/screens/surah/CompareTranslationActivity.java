/*
 * Shows one verse in a translation chosen separately from the reader's main translation, and lets
 * the user switch translator from a dialog. onCreate reads the surah and verse from intent extras,
 * falling back to 1:1. It then restores the last choice saved under "compareTranslation" and calls
 * displayTranslation. Picking a translator updates translationIndex, redraws the text and saves
 * the choice. The id 1000 shows the user's bookmark note for the verse instead of a translation
 * text.
 */
package com.quadalix.iQuran.screens.surah;

import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.ui.DialogUtil;

import com.quadalix.iQuran.R;
import com.quadalix.iQuran.bookmarks.BookmarkStore;
import com.quadalix.iQuran.data.model.Bookmark;
import com.quadalix.iQuran.logging.Logger;
import com.quadalix.iQuran.util.QuranUtils;
import com.quadalix.iQuran.util.VerseHelper;

public class CompareTranslationActivity extends AppCompatActivity implements View.OnClickListener {

	private int translationIndex;
	private int surah, verse;

	private void showTranslatorPicker() {
		// The translator name list depends on the SDK level: below 11 it uses the basic array, and
		// from 11 on it uses the other variant.
		int idx = Build.VERSION.SDK_INT < 11 ? R.array.translators_list_basic : R.array.translators_list_basic_honey;

		DialogUtil.showSingleChoice(this, getResources().getString(R.string.select_trans), getResources().getStringArray(idx),
                QuranUtils.getTranslatorIndex(this.translationIndex),
                new DialogUtil.ChoiceListener() {

			@Override
			public void onSelect(int pos) {
				translationIndex = QuranUtils.getTranslatorId(pos);
	
				// Passing true saves the new choice, so it is restored the next time the screen
				// opens.
				displayTranslation(true);
			}

			@Override
			public void onCancel() {
			}

		});
	}

	@Override
	public void onClick(View view) {
		if (view.getId() == R.id.TranslatorContainer) {
			showTranslatorPicker();
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.screen_comparetranslations);

		// Used when the intent carries no extras.
		surah = 1;
		verse =  1;

		Bundle extras = getIntent().getExtras(); 
		if (extras != null) {
			surah = extras.getInt("surah");
			verse = extras.getInt("verse");
			// If either value is not positive, both are reset, so surah 5 with verse 0 becomes 1:1
			// rather than 5:1; a missing key reads as 0 and takes the same path.
			if (surah <= 0 || verse <= 0) {
				surah = 1;
				verse =  1;
			}
			if (surah <= 0)
				surah = 1;
			
			if (verse <= 0)
				verse = 1;
			
			Logger.debug("iQuran Bookmark", "Launching Notes Editor Surah: " + surah + " Verse: " + verse);
		}
		
		SharedPreferences settings = getSharedPreferences(QuranUtils.getPreferencesName(), 0);

		LinearLayout translatorContainer = (LinearLayout) findViewById(R.id.TranslatorContainer);
		translatorContainer.setOnClickListener(this);

		translationIndex = settings.getInt("compareTranslation", 3);

		TextView translationCtrl = (TextView) findViewById(R.id.TranslationTextView);
		// Lets a long translation scroll inside the TextView itself.
		translationCtrl.setMovementMethod(new ScrollingMovementMethod());

		displayTranslation(false);

	}

	private void displayTranslation(boolean save) {
		TextView translationCtrl = (TextView) findViewById(R.id.TranslationTextView);
		
		// A negative index leaves the text, the translator name and the saved preference all
		// unchanged.
		if (translationIndex >= 0) {
			String translation = "";
			// For id 1000 the verse's bookmark note is shown; without a bookmark the text stays
			// empty.
			if (translationIndex == 1000) {
				Bookmark bookmark = BookmarkStore.instance.findBookmark(surah, verse, true);
				if (bookmark != null)
					translation = bookmark.getNote();
			} else
				translation = VerseHelper.getVerseTranslation(surah, verse, translationIndex, this);
		
            // Translation 10 is rendered as HTML, but only for non-empty text and when the
            // translation database loaded; if parsing throws, the view is cleared.
            if (this.translationIndex == 10 && !VerseHelper.dbLoadFailed && translation != null && translation.length() > 0) {
            	try {
            		translationCtrl.setText(Html.fromHtml(translation));
            	} catch (Exception ex) {
            		translationCtrl.setText("");
            	}
            } else {
            	translationCtrl.setText(translation);
            }
			

			TextView translationNameCtrl = (TextView) findViewById(R.id.TranslationName);
			translationNameCtrl.setText(QuranUtils.getTranslatorName(translationIndex));

			// Saving only on an explicit pick keeps onCreate from rewriting the stored preference
			// with the value it just read.
			if (save) {
				SharedPreferences settings = getSharedPreferences(QuranUtils.getPreferencesName(), 0);
				SharedPreferences.Editor editor = settings.edit();
				editor.putInt("compareTranslation", translationIndex);
				editor.apply();
			}

		}


	}
}
