/*
 * Runs a verse search for SearchScreen in three AsyncTask phases that share state through the
 * screen's fields. onPreExecute runs on the UI thread: it reads preferences, sets the header and
 * status views, and turns the raw query into searchTerm and a case-insensitive searchPattern.
 * doInBackground searches the Arabic text and falls back to the selected translation when that
 * finds nothing. It then highlights the first pattern match in each verse and totals resultCount.
 * onPostExecute binds the results to the expandable list and fills the status, summary and
 * limit-notice views, and both it and onCancelled hide the progress bar.
 */
package com.quadalix.iQuranCommon;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Paint;
import android.os.AsyncTask;
import android.text.SpannableStringBuilder;
import android.text.style.BackgroundColorSpan;
import android.util.Log;
import android.view.WindowManager;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.quadalix.iQuranCommon.ArabicEngine.ArabicFont;
import com.quadalix.iQuranCommon.Helpers.ChapterHelper;
import com.quadalix.iQuranCommon.Helpers.SurahVerse;
import com.quadalix.iQuranCommon.Helpers.SurahVerseHelper;

import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

class SearchScreen$SetupSearchAsyncTask extends AsyncTask {
  private Context context = null;
  private SearchScreen screen;
  
  public SearchScreen$SetupSearchAsyncTask(SearchScreen screen, Context context) {
    this.screen = screen;
    this.context = context;
  }
  
  /**
   * Expects execute to be given a Context array, since the first element is cast to Context. Runs
   * off the UI thread and leaves its output in screen.results, screen.resultTranslation and
   * screen.resultCount for onPostExecute.
   */
  protected Object doInBackground(Object[] params) {
    Context taskContext = ((Context[])params)[0];
    Log.d("iQuran", "doInBackground Search Loader: " + taskContext.toString() + "  Searching: " + screen.query + "  Trans: " + screen.translation + "  Surah: " + screen.surah);
    // Replaces the constructor's context, so the adapter built in onPostExecute uses the context
    // passed to execute.
    context = taskContext;
    screen.resultTranslation = 0;
    screen.results = SurahVerseHelper.search(context, screen.query, 0, screen.surah);
    // Translation 0 is the Arabic search. The translation search runs only when a translation is
    // configured and the Arabic search returned null or no groups, and resultTranslation records
    // which text the results came from.
    if (screen.translation != 0 && (screen.results == null || screen.results.size() == 0)) {
      Log.d("iQuran", "No results in arabic found, searching translation");
      screen.resultTranslation = screen.translation;
      screen.results = SurahVerseHelper.search(context, screen.query, screen.translation, screen.surah);
    }
    screen.resultCount = 0;
    if (screen.results != null) {
      // Display width in pixels: a match whose preceding text measures at least this wide would
      // begin off screen.
      int width = ((WindowManager)screen.getSystemService("window")).getDefaultDisplay().getWidth();
      int groupIndex = 0;
      while (groupIndex < screen.results.size()) {
        SearchResultGroup group = (SearchResultGroup)screen.results.get(groupIndex);
        int groupSize = group.results.size();
        if (groupSize != 0) {
          int verseIndex = 0;
          while(verseIndex < group.results.size()) {
            if (screen.query != null && screen.searchPattern != null) {
              SurahVerse verse = (SurahVerse)group.results.get(verseIndex);
              SpannableStringBuilder text = verse.text;
              String query = screen.query;
              Pattern pattern = screen.searchPattern;
              Paint paint = screen.paint;
              if (query != null && (pattern != null)) {
                Matcher matcher = pattern.matcher(text.toString());
                // Only the first match in each verse is highlighted. Verses without a match are
                // left unchanged but are still counted.
                if (matcher.find()) {
                  int start = matcher.start();
                  int end = matcher.end();
                  // Matches that run to the final character of the verse are not highlighted.
                  if (start >= 0 && (end < text.length())) {
                    if (paint.measureText(text, 0, start) >= width) {
                      // Match lies off screen: cut the text before it and mark the cut with an ellipsis
                      int cut = start - 10;
                      int spanStart;
                      int spanEnd;
                      if (cut < 0) {
                        spanStart = start + cut;
                        spanEnd = cut + end;
                        cut = 0;
                      }
                      else {
                        // Example: start 40 and end 45 give cut 30. Deleting 30 characters moves
                        // the match to 10..15, and the one-character ellipsis shifts it to 11..16,
                        // which equals spanStart 11 and spanEnd 45 - 40 + 11.
                        spanStart = 11;
                        spanEnd = end - start + 11;
                      }
                      text.delete(0, cut);
                      text.insert(0, "\u2026");
                      // Colour -1 has every ARGB bit set, which is opaque white.
                      text.setSpan(new BackgroundColorSpan(-1), spanStart, spanEnd, 0);
                    }
                    else {
                      text.setSpan(new BackgroundColorSpan(-1), start, end, 0);
                    }
                  }
                }
              }
            }
            ++verseIndex;
          }
          // Empty groups add nothing, so resultCount is the number of verses across all groups.
          screen.resultCount = screen.resultCount + groupSize;
        }
        ++groupIndex;
      }
    }
    return null;
  }
  
  protected void onCancelled() {
    Log.d("iQuran", "OnCancelled Search Loader");
    // Cancellation only settles and hides the progress bar (8 is GONE). The list keeps the
    // placeholder adapter set in onPreExecute.
    ProgressBar progressBar = (ProgressBar)screen.findViewById(R.id.searchProgress);
    progressBar.setProgress(100);
    progressBar.setVisibility(8);
  }
  
  protected void onPostExecute(Object result) {
    Log.d("iQuran", "OnPostExecute Search Loader");
    screen.adapter = new SearchScreen$SearchExpandedListAdapter(context, screen.results);
    screen.resultsList.setAdapter(screen.adapter);
    // Every group is expanded, so all matching verses show without tapping a group.
    int groupCount = screen.adapter.getGroupCount();
    int i;
    for(i = 0; i < groupCount; ++i) {
        screen.resultsList.expandGroup(i);
    }
    TextView statusView = (TextView)screen.findViewById(R.id.searchStatus);
    statusView.setText(screen.getResources().getString(R.string.noResults));
    // The no-results text is always set but is visible (0) only for zero results. Otherwise
    // INVISIBLE (4) keeps its space in the layout.
    if (screen.resultCount == 0) {
      statusView.setVisibility(0);
    }
    else {
      statusView.setVisibility(4);
    }
    TextView summaryView = (TextView)screen.findViewById(R.id.resultSummary);
    TextView limitView = (TextView)screen.findViewById(R.id.resultLimitNotice);
    // Show the notice when the result count equals the edition's limit
    if (!ChapterHelper.fullVersion) {
      // Example: in a limited Arabic-edition build, exactly 50 verses shows the notice while 49
      // hides it. Other editions compare against 20.
      if (ChapterHelper.arabicEdition && (screen.resultCount == 50)) {
        limitView.setVisibility(0);
      }
      else if (!ChapterHelper.arabicEdition && (screen.resultCount == 20)) {
        limitView.setVisibility(0);
      }
      else {
        limitView.setVisibility(8);
      }
    }
    else {
      limitView.setVisibility(8);
    }
    // Zero results hide both the summary and the limit notice, overriding the choice made above.
    if (screen.resultCount == 0) {
      summaryView.setVisibility(8);
      limitView.setVisibility(8);
    }
    else {
      String summary;
      if (screen.resultCount == 1) {
        // The summary is the verse count and the singular or plural verse word, followed by the
        // group count and group word.
        summary = new StringBuilder(String.valueOf("")).append(screen.resultCount).append(" ").append(screen.getResources().getString(R.string.verseSingular)).append(" ").toString();
      }
      else {
        summary = new StringBuilder(String.valueOf("")).append(screen.resultCount).append(" ").append(screen.getResources().getString(R.string.versePlural)).append(" ").toString();
      }
      // No group part is appended when results is null or empty.
      if ((screen.results != null) && (screen.results.size() == 1)) {
        summary = new StringBuilder(String.valueOf(summary)).append(screen.results.size()).append(" ").append(screen.getResources().getString(R.string.groupSingular)).toString();
      }
      else if ((screen.results != null) && (screen.results.size() > 1)) {
        summary = new StringBuilder(String.valueOf(summary)).append(screen.results.size()).append(" ").append(screen.getResources().getString(R.string.groupPlural)).toString();
      }
    
      summaryView.setText(summary);
      summaryView.setVisibility(0);
    }
    ProgressBar progressBar = (ProgressBar)screen.findViewById(R.id.searchProgress);
    progressBar.setProgress(100);
    progressBar.setVisibility(8);
  }
  
  protected void onPreExecute() {
    // Font mode is 1 unless native Arabic rendering is both supported and enabled, in which case
    // it is 0.
    int fontMode = 1;
    Log.d("iQuran", "OnPreExecute Search View: " + context);
    // A placeholder adapter replaces the list's previous adapter before the search starts.
    screen.resultsList.setAdapter(new SearchScreen$SetupSearchAsyncTask$1(this));
    SharedPreferences preferences = screen.getSharedPreferences(ChapterHelper.getPreferencesName(), 0);
    // Defaults differ by edition. Arabic editions show Arabic surah labels and default to
    // translation 0, which turns off the translation fallback in doInBackground. Other editions
    // default to no Arabic labels and translation 3.
    if (ChapterHelper.arabicEdition) {
      screen.showArabicSurahLabels = preferences.getBoolean("showArabicSurahLabels", true);
    }
    else {
      screen.showArabicSurahLabels = preferences.getBoolean("showArabicSurahLabels", false);
    }
    if (ChapterHelper.arabicEdition) {
      screen.translation = preferences.getInt("currTranslation", 0);
    }
    else {
      screen.translation = preferences.getInt("currTranslation", 3);
    }
    if (ChapterHelper.nativeArabicSupported && ChapterHelper.nativeArabicEnabled) {
      fontMode = 0;
    }
    screen.arabicFont = new ArabicFont(context, fontMode, false);
    TextView headerView = (TextView)screen.findViewById(R.id.surahHeader);
    // A surah of -1 means the search spans all surahs. Otherwise the header shows that surah's
    // image with no text.
    if (screen.surah == -1) {
      headerView.setBackgroundResource(R.drawable.allSurahsHeader);
      headerView.setText(screen.getResources().getString(R.string.allSurahs));
    }
    else {
      headerView.setBackgroundResource(ChapterHelper.getSurahHeaderResource(screen.surah));
      headerView.setText("");
    }
    TextView statusView = (TextView)screen.findViewById(R.id.searchStatus);
    statusView.setText(screen.getResources().getString(R.string.searching));
    statusView.setVisibility(0);
    if (screen.query != null) {
      // A quoted query is searched as a phrase, otherwise only its first word is used
      screen.searchTerm = screen.query.trim();
      if (screen.searchTerm == null) {
        screen.searchTerm = null;
      }
      else if ((!screen.searchTerm.startsWith("\"")) || (!screen.searchTerm.endsWith("\""))) {
        // Example: hello world becomes hello. A quoted "mercy of" becomes mercy\s+of, so any run
        // of whitespace between the words matches.
        screen.searchTerm = screen.searchTerm.replace("\"", "").split(" ")[0];
      }
      else {
        screen.searchTerm = screen.searchTerm.replace("\"", "").replace(" ", "\\s+");
      }
      if ((screen.searchTerm != null) && (screen.searchTerm.length() > 0)) {
        try {
          // Flag 2 is Pattern.CASE_INSENSITIVE. A trailing * strips every * from the term and
          // appends \w*, so merc* becomes merc\w* and matches the word as a prefix.
          if (screen.query.endsWith("*")) {
            screen.searchPattern = Pattern.compile(new StringBuilder(String.valueOf(screen.searchTerm.replace("*", ""))).append("\\w*").toString(), 2);
          }
          else {
            screen.searchPattern = Pattern.compile(screen.searchTerm, 2);
          }
        }
        catch (PatternSyntaxException e) {
          // A term that is not a valid pattern is searched without highlighting.
          screen.searchPattern = null;
        }
      }
    }
    ProgressBar progressBar = (ProgressBar)screen.findViewById(R.id.searchProgress);
    // Progress shows at 50 while the search runs. Both completion paths set it to 100 and hide it.
    progressBar.setProgress(50);
    progressBar.setVisibility(0);
  }
}
