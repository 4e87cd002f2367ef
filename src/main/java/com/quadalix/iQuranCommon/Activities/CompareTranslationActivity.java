/*
 * Shows one translation of a single verse in a dialog-styled screen and lets the user switch which
 * translation is shown. onCreate reads the surah and verse from the intent extras, falling back to
 * 1:1, and loads the last chosen translation index from shared preferences. It then renders that
 * index through displayTranslation without saving it. Tapping the translator container opens an
 * options dialog whose list depends on ChapterHelper.isPro. A selection is mapped from its option
 * position back to a translation index, re-rendered and saved under "compareTranslation".
 * translationIndex is the state that all these paths read and write.
 */
package com.quadalix.iQuranCommon.Activities;

import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quadalix.iQuranCommon.Helpers.ChapterHelper;
import com.quadalix.iQuranCommon.Helpers.SurahVerseHelper;
import com.quadalix.iQuranCommon.IO.Log;
import com.quadalix.iQuranCommon.R;
import com.quadalix.iQuranCommon.data.QuranController;
import com.quadalix.iQuranCommon.data.model.Bookmark;

import eu.branebex.labs.android.robotools.ui.RTDialogs;
import eu.branebex.labs.android.robotools.ui.RTDialogs.RTOptionsDialogResultListener;

public class CompareTranslationActivity extends BaseQuranDialogActivity implements
        View.OnClickListener {
    private int surahNumber;
    private int verseNumber;
    int translationIndex;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.fragment_comparetranslations);
        // Defaults used when the activity is started without extras.
        surahNumber = 1;
        verseNumber = 1;
        Bundle intentBundle = getIntent().getExtras();
        if (intentBundle != null) {
            surahNumber = intentBundle.getInt("surah");
            verseNumber = intentBundle.getInt("verse");
            // getInt returns 0 for a missing key, so a missing or non-positive value for either
            // number resets both to 1:1; for example surah 5, verse 0 becomes surah 1, verse 1.
            if (surahNumber <= 0 || verseNumber <= 0) {
                surahNumber = 1;
                verseNumber = 1;
                if (surahNumber <= 0)
                    surahNumber = 1;
                if (verseNumber <= 0)
                    verseNumber = 1;
            }
            Log.debug("iQuran Bookmark", "Launching Notes Editor Surah: "
                    + surahNumber + " Verse: " + verseNumber);
        }

        SharedPreferences preferences = getSharedPreferences(
                ChapterHelper.getPreferencesName(), MODE_PRIVATE);
        LinearLayout translatorContainer = (LinearLayout) findViewById(R.id.TranslatorContainer);
        translatorContainer.setOnClickListener(this);
        // When nothing has been saved yet, the starting translation is index 2 for pro builds and
        // 3 otherwise.
        translationIndex = preferences.getInt("compareTranslation", (ChapterHelper.isPro ? 2
                : 3));
        TextView t = (TextView) findViewById(R.id.TranslationTextView);
        // Lets long translations scroll inside the TextView instead of being cut off.
        t.setMovementMethod(new ScrollingMovementMethod());
        // false keeps the mere opening of the screen from rewriting the stored choice.
        displayTranslation(false);
    }

    private void showBasicTranslatorDialog() {
        // Below API level 11 a different string array is used; the highlighted option is derived
        // from translationIndex, and the chosen position is mapped back to an index through
        // ChapterHelper.
        RTDialogs.showOptionsDialog(this, getResources().getString(
                R.string.select_trans), getResources().getStringArray(
                Build.VERSION.SDK_INT < 11 ? R.array.translators_list_basic
                        : R.array.translators_list_basic_honey),
                ChapterHelper.getOptionForTranslation(translationIndex),
                new RTOptionsDialogResultListener() {
                    @Override
                    public void optionSelected(int which) {
                        translationIndex = ChapterHelper.getTranslationForOption(which);
                        displayTranslation(true);
                    }

                    @Override
                    public void selectionCancelled() {
                    }
                });
    }

    private void showProTranslatorDialog() {
        // Same flow as the basic dialog, but with the pro translator list.
        String[] translationlist = getResources().getStringArray(
                Build.VERSION.SDK_INT < 11 ? R.array.translators_list_pro
                        : R.array.translators_list_pro_honey);
        RTDialogs.showOptionsDialog(this, getResources().getString(
                R.string.select_trans), translationlist,
                ChapterHelper.getOptionForTranslation(translationIndex),
                new RTOptionsDialogResultListener() {
                    @Override
                    public void optionSelected(int which) {
                        translationIndex = ChapterHelper.getTranslationForOption(which);
                        displayTranslation(true);
                    }

                    @Override
                    public void selectionCancelled() {
                    }
                });
    }

    /**
     * Renders translationIndex for the current verse into the text view and sets the translator
     * name label; with writeToPrefs true the index is also persisted. A negative index leaves both
     * views unchanged.
     */
    private void displayTranslation(boolean writeToPrefs) {
        TextView verseView = (TextView) findViewById(R.id.TranslationTextView);
        if (translationIndex >= 0) {
            String translationText;
            // 1000 shows the bookmark note of this verse instead of a translation
            if (translationIndex == 1000) {
                Bookmark bookmark = QuranController.getInstance(this).findBookmark(surahNumber,verseNumber,true);
                // With no bookmark for the verse, empty text is shown.
                translationText = bookmark != null ? bookmark.getNote() : "";
            } else {
                translationText = SurahVerseHelper.getVerseTranslation(surahNumber,
                        verseNumber, translationIndex, this);
            }
            // Translation 10 is rendered as HTML
            if (translationIndex == 10 && !SurahVerseHelper.plainTextOnly
                    && translationText != null && translationText.length() > 0) {

                // Any exception while converting the HTML clears the view rather than leaving the
                // previous verse's text.
                try {
                    verseView.setText(Html.fromHtml(translationText));
                } catch (Exception e) {
                    verseView.setText("");
                }
            } else
                verseView.setText(translationText);

            TextView translatorName = (TextView) findViewById(R.id.TranslationName);
            translatorName.setText(ChapterHelper
                    .getTranslationName(translationIndex));

            if (writeToPrefs) {
                final SharedPreferences preferences = getSharedPreferences(
                        ChapterHelper.getPreferencesName(), MODE_PRIVATE);
                SharedPreferences.Editor editor = preferences.edit();
                editor.putInt("compareTranslation", translationIndex);
                // commit writes the preference synchronously before returning.
                editor.commit();
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Only the translator container registers this activity as its click listener.
        if (v.getId() == R.id.TranslatorContainer) {
            if (!ChapterHelper.isPro) {
                showBasicTranslatorDialog();
            } else {
                showProTranslatorDialog();
            }
        }
    }
}
