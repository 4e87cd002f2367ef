/*
 * Edits the note attached to one verse, with the verse's translation shown above the editor.
 * onCreate reads surah, verse and the existing note from the extras, falls back to 1:1 for
 * non-positive numbers, and shows the delete frame only for non-blank note text. returnResult
 * packs the current editor text, surah and verse into the result intent. It runs after every text
 * change, on back and on pause, so the caller gets the latest text however the editor closes.
 * Deleting clears the editor after a yes/no confirmation.
 */
package com.quadalix.iQuranCommon.Activities;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;

import com.quadalix.iQuranCommon.Helpers.ChapterHelper;
import com.quadalix.iQuranCommon.Helpers.SurahVerseHelper;
import com.quadalix.iQuranCommon.IO.Log;
import com.quadalix.iQuranCommon.R;

import eu.branebex.labs.android.robotools.ui.RTDialogs.RTYesNoDialogResultListener;

public class NotesEditorActivity extends BaseQuranDialogActivity {
	private int surahNumber;
	private int verseNumber;
	private String noteText;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.fragment_notes);
		surahNumber = 1;
		verseNumber = 1;
		noteText = null;
		Bundle intentBundle = getIntent().getExtras();
		if (intentBundle != null) {
			surahNumber = intentBundle.getInt("surah");
			verseNumber = intentBundle.getInt("verse");
			noteText = intentBundle.getString("note");
			if (surahNumber <= 0 || verseNumber <= 0) {
				surahNumber = 1;
				verseNumber = 1;
				if (surahNumber <= 0)
					surahNumber = 1;
				if (verseNumber <= 0)
					verseNumber = 1;
			}
			Log.debug("iQuran Bookmark", "Launching Notes Editor Surah: "
					+ surahNumber + " Verse: " + verseNumber + "  Note: "
					+ noteText);
		}

		final FrameLayout deleteFrame = (FrameLayout) findViewById(R.id.DeleteFrame);

		Button deleteButton = (Button) findViewById(R.id.TopDeleteButtonNote);
		deleteButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				confirmDeleteNote();
			}
		});

		Button h = (Button) findViewById(R.id.SurahVerseAyahNote);
		h.setText(verseNumber + "");
		SharedPreferences preferences = getSharedPreferences(
				ChapterHelper.getPreferencesName(), MODE_PRIVATE);
		// The preview uses the reader's "currTranslation" preference, defaulting to 3.
		int currTranslation = preferences.getInt("currTranslation",
				3);

		EditText e = (EditText) findViewById(R.id.PreviewText);
		e.setText(SurahVerseHelper.getVerseTranslation(surahNumber, verseNumber,
				currTranslation, this));

		final EditText edit = (EditText) findViewById(R.id.NotesEditView);
		// Whitespace-only notes are treated like no note, so the editor starts empty and the
		// delete frame hidden.
		if (noteText != null && noteText.trim().length() > 0) {
			edit.setText(noteText);
			deleteFrame.setVisibility(View.VISIBLE);
		} else {
			edit.setText("");
			deleteFrame.setVisibility(View.INVISIBLE);
		}
		edit.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Any edit marks the note as changed and reveals the delete frame.
				noteEdited = true;
				deleteFrame.setVisibility(View.VISIBLE);
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Refreshes the result after each change so it always matches the editor text.
				returnResult();
			}
		});
		showKeyboard(edit);
	}

	@Override
	protected void onPause() {
		Log.info("iQuran", "ON PAUSE NOTES");
		returnResult();
		// Losing the foreground closes the editor after its result has been set.
		finish();
		super.onPause();
	}

	boolean noteEdited;

	final void returnResult() {
		EditText edit = (EditText) findViewById(R.id.NotesEditView);
		Log.debug("iQuran Bookmark", "Returning NOTE: " + edit.getText()
				+ "  Surah: " + surahNumber + " Verse: " + verseNumber);
		Intent returnIntent = new Intent();
		// These extra keys are how the caller reads back the note, verse and surah.
		returnIntent.putExtra("noteseditor.note", edit.getText().toString());
		returnIntent.putExtra("noteseditor.verse", verseNumber);
		returnIntent.putExtra("noteseditor.surah", surahNumber);
		setResult(RESULT_OK, returnIntent);
	}

	final void confirmDeleteNote() {
		showYesNoDialog(getString(R.string.delete_note),
				new RTYesNoDialogResultListener() {
					@Override
					public void onYes() {

						EditText edit = (EditText) findViewById(R.id.NotesEditView);
						// Clearing the text fires the text watcher, which reports the empty note
						// and shows the delete frame; hiding the frame afterwards is what leaves
						// it invisible.
						edit.setText("");
						FrameLayout deleteFrame = (FrameLayout) findViewById(R.id.DeleteFrame);
						deleteFrame.setVisibility(View.INVISIBLE);
					}

					@Override
					public void onNo() {
					}

				});
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back sets the result and finishes directly, returning true so the default back handling
		// does not also run.
		if ((keyCode == KeyEvent.KEYCODE_BACK)) {
			returnResult();
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
