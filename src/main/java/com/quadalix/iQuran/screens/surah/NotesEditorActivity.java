/*
 * Lets the user edit the note for one verse and hands the text back to the caller as an activity
 * result. onCreate reads the surah, verse and existing note from intent extras, shows the verse
 * translation as a preview and fills in the editor. Every text change, the back key and onPause
 * each call returnNoteResult, so the result holds the latest text. The delete button clears the
 * text after the user confirms, and that change goes through the same watcher and result update.
 */
package com.quadalix.iQuran.screens.surah;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;

import app.ui.DialogUtil;

import com.quadalix.iQuran.R;
import com.quadalix.iQuran.iQuran;
import com.quadalix.iQuran.logging.Logger;
import com.quadalix.iQuran.util.QuranUtils;
import com.quadalix.iQuran.util.VerseHelper;

public class NotesEditorActivity extends FragmentActivity {
	
	private int surah, verse;
	/**
	 * Null when the intent carries no extras or no "note" entry.
	 */
	private String originalNote;
	/**
	 * Set to true on the first text change made after the watcher is attached, and never reset in
	 * this class.
	 */
	private boolean noteEdited;
	
	
	private void confirmDeleteNote() {

		DialogUtil.showConfirm(this, R.drawable.icon, QuranUtils.getAppTitle(iQuran.getInstance()),
			getString(R.string.delete_note),
			getString(R.string.yes),
			getString(R.string.no),
			new DialogUtil.ConfirmListener() {
				
				@Override
				public void onPositive() {
					EditText notesView = (EditText) findViewById(R.id.NotesEditView);
					notesView.setText("");
					// Hidden after setText because clearing the text fires the watcher's
					// onTextChanged, which makes the frame visible again.
					findViewById(R.id.DeleteFrame).setVisibility(View.INVISIBLE);
				}
				
				@Override
				public void onNegative() {
					
					
				}
			});
	}
	
	/**
	 * Only sets the result, under the "noteseditor.*" keys together with surah and verse; the
	 * caller receives it once this activity finishes.
	 */
	private void returnNoteResult() {
		EditText notesView = (EditText) findViewById(R.id.NotesEditView);
		Logger.debug("iQuran Bookmark", "Returning NOTE: " + notesView.getText() + "  Surah: " + surah + " Verse: " + verse);
		Intent intent = new Intent();
		intent.putExtra("noteseditor.note", notesView.getText().toString());
		intent.putExtra("noteseditor.verse", verse);
		intent.putExtra("noteseditor.surah", surah);
		setResult(RESULT_OK, intent);
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.screen_notes);

		surah = 1;
		verse =  1;
		originalNote = null;
		
		Bundle extras = getIntent().getExtras(); 
		if (extras != null) {
			surah = extras.getInt("surah");
			verse = extras.getInt("verse");
			originalNote = extras.getString("note");
			// If either value is not positive, both fall back to 1:1, for example verse 0 of surah
			// 4 becomes 1:1.
			if (surah <= 0 || verse <= 0) {
				surah = 1;
				verse =  1;
			}
			if (surah <= 0)
				surah = 1;
			
			if (verse <= 0)
				verse = 1;
			
			Logger.debug("iQuran Bookmark", "Launching Notes Editor Surah: " + 
					surah + " Verse: " + verse + "  Note: " + originalNote);
		}
		
		final FrameLayout deleteFrame = (FrameLayout) findViewById(R.id.DeleteFrame);
		Button deleteButton = (Button) findViewById(R.id.TopDeleteButtonNote);
		deleteButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				confirmDeleteNote();
				
			}
		});
		
		Button ayahButton = (Button) findViewById(R.id.SurahVerseAyahNote);
		ayahButton.setText("" + verse);
		
		SharedPreferences settings = getSharedPreferences(QuranUtils.getPreferencesName(), 0);
		// The preview uses the reader's main translation preference, with 3 as the default.
		int translation = settings.getInt("currTranslation", 3);

		EditText notesPreviewCtrl = (EditText) findViewById(R.id.PreviewText);
		notesPreviewCtrl.setText(VerseHelper.getVerseTranslation(surah, verse, translation, this));
		
		EditText notesView = (EditText) findViewById(R.id.NotesEditView);
		
		// A note made only of whitespace counts as empty: the editor starts blank and the delete
		// button is hidden.
		if (originalNote != null && originalNote.trim().length() > 0) {
			notesView.setText(originalNote);
			deleteFrame.setVisibility(View.VISIBLE);
		}
		else {
			notesView.setText("");
			deleteFrame.setVisibility(View.INVISIBLE);
		}
		
		// The watcher is attached after the editor is filled, so the initial text neither marks
		// the note as edited nor changes the delete button.
		notesView.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				noteEdited = true;
				deleteFrame.setVisibility(View.VISIBLE);
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				returnNoteResult();
				
			}
		});

	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
	    if (keyCode == KeyEvent.KEYCODE_BACK) {
	        // The result is set before finish so the caller receives the current text.
	        returnNoteResult();
	        finish();
	        return true;
	    }
	    return super.onKeyDown(keyCode, event);
	}
	
	@Override
	protected void onPause() {
		Logger.info("iQuran", "ON PAUSE NOTES");
		returnNoteResult();
		finish();
		super.onPause();
	}

}
