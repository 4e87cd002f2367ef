/*
 * Supplies a ListView with one row per verse of the current surah, and reads all of its state
 * (surah number, translator id, translation lines, selection, bookmarks, playback) from the
 * SurahViewFragment it is given. getCount and getView use the same row-to-verse mapping. For
 * surahs other than 1 and 9 an extra row 0 comes first and is drawn without markers, so row n
 * shows verse n; for surahs 1 and 9, row n shows verse n + 1. getView stores that verse number as
 * the tag of each clickable child view, and handleVerseClick reads it back to change the
 * fragment's selection. Clicks and focus changes both post a refresh of the visible rows back to
 * the fragment.
 */
package com.quadalix.iQuran.screens.surah.s;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.text.Html;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.quadalix.iQuran.R;
import com.quadalix.iQuran.logging.Logger;
import com.quadalix.iQuran.screens.surah.SurahViewFragment;
import com.quadalix.iQuran.util.QuranUtils;
import com.quadalix.iQuran.util.VerseHelper;
import com.quadalix.iQuran.widgets.ArabicVerseCanvas;

public class VerseAdapter extends BaseAdapter {
    /**
     * Created from the fragment's activity and used only when the ListView hands getView no
     * recycled row.
     */
    private LayoutInflater inflater;

    /**
     * The adapter keeps no verse data of its own; every bind asks the fragment, so a refresh picks
     * up its latest selection, bookmarks and playback state.
     */
    private SurahViewFragment fragment;

    public VerseAdapter(SurahViewFragment context) {
        inflater = LayoutInflater.from(context.getActivity());
        fragment = context;
    }

    /**
     * Example: a surah with 7 verses other than 1 or 9 yields 8 rows (0 to 7, with row 0 as the
     * header row). Surah 1 yields exactly its verse count, since its rows start at verse 1.
     */
    public int getCount() {
        if ((fragment.getSurahNumber() != 1) && (fragment.getSurahNumber() != 9))
            return QuranUtils.getVerseCount(fragment.getSurahNumber()) + 1;
        else
            return QuranUtils.getVerseCount(fragment.getSurahNumber());
    }

    /**
     * Position doubles as item and id; getView works out the verse from the position instead of
     * fetching an item object.
     */
    public Object getItem(int position) {
        return position;
    }

    public long getItemId(int position) {
        return position;
    }

    /**
     * Caches child lookups so that findViewById runs only once per inflated row. The holder is
     * kept as the row view's tag and recovered when the row is recycled.
     */
    static class ViewHolder {

        ViewGroup verseLayout;
        ArabicVerseCanvas arabicCanvas;
        ViewGroup markerLayout;

        FrameLayout container;
        TextView translationView;
        View bottomBorder;
        Button ayahButton;
        Button juzButton;
        Button hezbButton;

        ImageView sajdahIcon;
        ImageView noteIcon;
        ImageView tagIcon;
    }

    /**
     * Fires on both gaining and losing focus in any row's layout, canvas or translation. It posts
     * a redraw of as many rows as are on screen.
     */
    private OnFocusChangeListener focusListener = new OnFocusChangeListener() {

        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            final ListView pager = fragment.getVerseList();

            Runnable runnable = new Runnable() {
                public void run() {
                    try {
                        // The visible row count is last minus first plus one. For example, first 3
                        // and last 9 gives 7 rows. Any exception during the refresh is swallowed.
                        fragment.refreshRows(pager.getLastVisiblePosition() + 1 - pager.getFirstVisiblePosition());
                        fragment.updateVerseMarkers(pager.getLastVisiblePosition() + 1 - pager.getFirstVisiblePosition());
                    } catch (Exception e) { }
                }
            };

            // A zero delay still queues the runnable on the list's message loop, so the refresh
            // runs after the focus dispatch returns instead of inside it.
            pager.postDelayed(runnable, 0);
        }
    };
    
    /**
     * A single shared instance is attached to the verse layout, the Arabic canvas and the
     * translation view of every row.
     */
    private OnClickListener clickListener = new OnClickListener() {
        public void onClick(View view) {
            handleVerseClick(view);
        }
    };

  /**
   * Every visibility, padding and background is set again on each call, because a recycled row
   * still carries the previous verse's state. Later steps override earlier ones: translation setup
   * first, then the header-row override, then markers and background colours.
   */
  @SuppressWarnings("deprecation")
  public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder holder;

        if (convertView == null) {
            // Inflated with a null parent. Listeners and the surah object are attached only here,
            // once per new row, because they do not depend on position.
            convertView = inflater.inflate(R.layout.surah_verse_row, null);

            holder = new ViewHolder();

            holder.container = (FrameLayout) convertView.findViewById(R.id.VerseContainer);

            holder.markerLayout = (ViewGroup) convertView.findViewById(R.id.MarkerLayout);
            holder.verseLayout = (ViewGroup) convertView.findViewById(R.id.VerseLayout);
            holder.arabicCanvas = (ArabicVerseCanvas) convertView.findViewById(R.id.VerseArabic);
            holder.translationView = (TextView) convertView.findViewById(R.id.VerseTranslation);
            holder.bottomBorder = convertView.findViewById(R.id.VerseBottomBorder);
            holder.ayahButton = (Button) convertView.findViewById(R.id.SurahVerseAyah);
            holder.juzButton = (Button) convertView.findViewById(R.id.SurahVerseJuzz);
            holder.hezbButton = (Button) convertView.findViewById(R.id.SurahVerseHezb);

            holder.sajdahIcon = (ImageView) convertView.findViewById(R.id.SurahVerseSajdah);
            holder.noteIcon = (ImageView) convertView.findViewById(R.id.SurahVerseNoteIcon);
            holder.tagIcon = (ImageView) convertView.findViewById(R.id.SurahVerseTagIcon);

	        holder.verseLayout.setOnFocusChangeListener(focusListener);
	        holder.arabicCanvas.setOnFocusChangeListener(focusListener);
	        holder.arabicCanvas.setOnClickListener(clickListener);
	        holder.translationView.setOnFocusChangeListener(focusListener);

	        holder.verseLayout.setOnClickListener(clickListener);
	        holder.translationView.setOnClickListener(clickListener);

	        // Assigned only at inflation, so a recycled row keeps the surah object it was given
	        // when it was created.
	        holder.arabicCanvas.setSurahObj(SurahViewFragment.getCurrentSurah());

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        int verse = position;

        // Surahs 1 and 9 have no separate Bismillah row on top, so their rows start at verse 1
        if ((fragment.getSurahNumber() == 1) || (fragment.getSurahNumber() == 9))
        	verse = position + 1;
        else
        	verse = position;
        
        // The same verse number goes on all four tagged views, so a click on any of them resolves
        // to this verse in handleVerseClick.
        holder.verseLayout.setTag(verse);
        holder.markerLayout.setTag(verse);
        holder.translationView.setTag(verse);
        holder.arabicCanvas.setTag(verse);

        // Translator id 0 shows no translation. The canvas then gets 20dp top and 14dp bottom
        // padding, against 12dp and 5dp when a translation line sits below it.
        if (fragment.translatorId == 0) {
            holder.translationView.setVisibility(View.GONE);
            holder.arabicCanvas.setPadding(QuranUtils.dpToPx(getContext(), 2.0f), QuranUtils.dpToPx(getContext(), 20f), QuranUtils.dpToPx(getContext(), -2.0f), QuranUtils.dpToPx(getContext(), 14));
        } else {
            // Translator ids 15 and 16 get right-aligned 18sp text in a custom colour; all other
            // translators get left-aligned black 16sp text.
            if ((fragment.translatorId == 15) || (fragment.translatorId == 16)) {
                holder.translationView.setTextColor(Color.rgb(55, 69, 103));
                holder.translationView.setGravity(Gravity.RIGHT);
            	holder.translationView.setTextSize(18);
            }
            else {
                holder.translationView.setGravity(Gravity.LEFT);
                holder.translationView.setTextColor(Color.rgb(0, 0, 0));
            	holder.translationView.setTextSize(16);
            }

            // The translation line for verse v sits at index v - 1 (verse 1 is index 0), which is
            // why verse 0 is excluded first. For translator 1000 the line must also be non-empty;
            // otherwise the else branch below hides the translation view.
            if ((verse != 0) && (fragment.getTranslationLines() != null) && ((fragment.translatorId != 1000) || ((fragment.getTranslationLines()[verse - 1] != null) && (fragment.getTranslationLines()[verse - 1].length() > 0)))) {
                holder.translationView.setVisibility(View.VISIBLE);
                holder.arabicCanvas.setPadding(QuranUtils.dpToPx(getContext(), 2.0f), QuranUtils.dpToPx(getContext(), 12f), QuranUtils.dpToPx(getContext(), -2.0f), QuranUtils.dpToPx(getContext(), 5));
                
                // Translator 10 text is parsed as HTML unless the verse database failed to load.
                // Both branches catch any exception, including an index past the end of the array,
                // and show empty text instead.
                if (fragment.translatorId == 10 && !VerseHelper.dbLoadFailed) {
	                if (fragment.getTranslationLines().length > 0) {
	                	try {
		                	holder.translationView.setText(Html.fromHtml(fragment.getTranslationLines()[verse - 1]));
	                	} catch (Exception e) {
		                	holder.translationView.setText("");
	                	}
	                }
                }
                else
                	if (fragment.getTranslationLines().length > 0) {
	                	try {
		                	holder.translationView.setText(fragment.getTranslationLines()[verse - 1]);
	                	} catch (Exception e) {
		                	holder.translationView.setText("");
	                	}
	                }
            }
            else {
                // Verse 0 only occurs for surahs other than 1 and 9, and the header-row block
                // below sets the translation view back to GONE. Only the padding chosen here stays
                // in effect for it.
                if (verse == 0)
                {
                    holder.translationView.setVisibility(View.VISIBLE);
                    holder.arabicCanvas.setPadding(QuranUtils.dpToPx(getContext(), 2.0f), QuranUtils.dpToPx(getContext(), 12f), QuranUtils.dpToPx(getContext(), -2.0f), QuranUtils.dpToPx(getContext(), 5));
                }
                else {
                    holder.translationView.setVisibility(View.GONE);
                    holder.arabicCanvas.setPadding(QuranUtils.dpToPx(getContext(), 2.0f), QuranUtils.dpToPx(getContext(), 20f), QuranUtils.dpToPx(getContext(), -2.0f), QuranUtils.dpToPx(getContext(), 14));
                }
            }
        }
        
        // Reset on every bind, because a recycled header row arrives with this button hidden.
        holder.ayahButton.setVisibility(View.VISIBLE);

        boolean noMarkers = false;

        // The header row hides the translation and all three marker buttons. noMarkers then sends
        // it to the final else branch, which hides the whole marker layout.
        if ((verse == 0) && ! ((fragment.getSurahNumber() == 1) || (fragment.getSurahNumber() == 9))) {
            noMarkers = true;
            holder.translationView.setVisibility(View.GONE);
            if (holder.ayahButton.getVisibility() != View.GONE)
                holder.ayahButton.setVisibility(View.GONE);
            if (holder.hezbButton.getVisibility() != View.GONE)
                holder.hezbButton.setVisibility(View.GONE);
            if (holder.juzButton.getVisibility() != View.GONE)
                holder.juzButton.setVisibility(View.GONE);
        }

        // Base colour first. The alternate, selected, bookmarked and playing colours may overwrite
        // it in that order, and the last write wins.
        holder.verseLayout.setBackgroundColor(fragment.getResources().getColor(R.color.surah_verse_color));

        // The usable width depends on the fragment's view already having been measured; 6dp is
        // subtracted before the canvas lays out the verse.
        int viewWidth = fragment.getView().getMeasuredWidth() - QuranUtils.dpToPx(getContext(), 6f);

        if (!noMarkers) {
            holder.markerLayout.setVisibility(View.VISIBLE);
        	holder.arabicCanvas.setVerse(fragment.getActivity(), verse, viewWidth, false);
            holder.bottomBorder.setVisibility(View.VISIBLE);

            // Both branches shade even verse numbers. The extra verse > 0 test keeps the header
            // row at the base colour.
            if ((fragment.getSurahNumber() == 1) || (fragment.getSurahNumber() == 9)) {
                if ((verse % 2 == 0))
                    holder.verseLayout.setBackgroundColor(fragment.getResources().getColor(R.color.surah_verse_color_alt));
            } else {
                if ((verse > 0) && (verse % 2 == 0)) {
                    holder.verseLayout.setBackgroundColor(fragment.getResources().getColor(R.color.surah_verse_color_alt));
                }
            }

            holder.ayahButton.setText(verse + "");
            holder.ayahButton.setTextColor(Color.BLACK);

            if (QuranUtils.isSajdah(fragment.getSurahNumber(), verse)) {
                holder.sajdahIcon.setVisibility(View.VISIBLE);
            } else {
                holder.sajdahIcon.setVisibility(View.GONE);
            }

            // A juz start takes precedence: the hezb button is shown only on verses where no juz
            // begins.
            if (QuranUtils.isJuzStart(fragment.getSurahNumber(), verse)) {
                holder.hezbButton.setVisibility(View.GONE);
                holder.juzButton.setVisibility(View.VISIBLE);
                holder.juzButton.setText(QuranUtils.getJuzNumber(fragment.getSurahNumber(), verse) + "");
                holder.juzButton.setTextColor(Color.BLACK);
            } else {
                holder.juzButton.setVisibility(View.GONE);

                if (QuranUtils.isHezbStart(fragment.getSurahNumber(), verse) && !noMarkers) {
                    int hezbNumber = QuranUtils.getHezbNumber(fragment.getSurahNumber(), verse);

                    // hezbNumber % 4 picks one of four marker backgrounds, so consecutive hezb
                    // starts cycle through them.
                    if (hezbNumber % 4 == 0)
                        holder.hezbButton.setBackgroundResource(R.drawable.sura_marks_34);
                    else if (hezbNumber % 4 == 1)
                        holder.hezbButton.setBackgroundResource(R.drawable.sura_marks_hezb);
                    else if (hezbNumber % 4 == 2)
                        holder.hezbButton.setBackgroundResource(R.drawable.sura_marks_14);
                    else if (hezbNumber % 4 == 3)
                        holder.hezbButton.setBackgroundResource(R.drawable.sura_marks_12);

                    holder.hezbButton.setVisibility(View.VISIBLE);
                    holder.hezbButton.setTextColor(Color.BLACK);

                    // Groups hezb numbers in fours. For example, hezbNumber 6 gives (int)(5 / 4.0)
                    // + 1 = 2, and hezbNumbers 1 to 4 all give 1 (1 takes the else branch). Values
                    // of 1 or below always label as 1.
                    int hezbLabel;
                    
                    if (hezbNumber - 1 > 0)
                    	hezbLabel = ((int)((hezbNumber - 1) / 4.0)) + 1;
                    else
                    	hezbLabel = 1;
                    
                    holder.hezbButton.setText(hezbLabel + "");
                } else
                    holder.hezbButton.setVisibility(View.GONE);
            }

            // Selection overrides the alternate shading, but a bookmark or playback colour below
            // can still replace it.
            if (verse == fragment.getSelectedVerse()) {
                holder.verseLayout.setBackgroundColor(fragment.getResources().getColor(R.color.surah_verse_color_selected));
            }

            // For a bookmarked verse: when it is not selected, the bookmark colour is used; when
            // it is selected and not playing, the bookmarked-selected colour; when it is selected
            // and playing, the playing colour set just below. The ayah button also switches to the
            // bookmark drawable.
            if (fragment.isBookmarked(verse)) {

                if (fragment.hasNote(verse)) {
                    holder.noteIcon.setVisibility(View.VISIBLE);
                } else {
                    holder.noteIcon.setVisibility(View.GONE);
                }

                if (fragment.hasTags(verse)) {
                    holder.tagIcon.setVisibility(View.VISIBLE);
                } else {
                    holder.tagIcon.setVisibility(View.GONE);
                }

                if ((!fragment.isPlayingSurah()) || (verse != fragment.getSelectedVerse())) {
                    if (verse != fragment.getSelectedVerse()) {
                        holder.verseLayout.setBackgroundColor(fragment.getResources().getColor(R.color.surah_verse_color_bookmarked));
                    } else {
                        holder.verseLayout.setBackgroundColor(fragment.getResources().getColor(R.color.surah_verse_color_bookmarked_selected));
                    }
                }

                holder.ayahButton.setBackgroundResource(R.drawable.sura_aya_bookmark);

                if ((fragment.isPlayingSurah()) && (verse == fragment.getSelectedVerse())) {
                    holder.verseLayout.setBackgroundColor(fragment.getResources().getColor(R.color.surah_verse_color_playing));
                }
            } else {
                // Non-bookmarked rows hide both icons. Their playing highlight compares against
                // getCurrentVerse, whereas the bookmarked branch compares against
                // getSelectedVerse.
                holder.noteIcon.setVisibility(View.GONE);
                holder.tagIcon.setVisibility(View.GONE);

                try {
                    holder.ayahButton.setBackgroundResource(R.drawable.ayah);
                } catch (Exception e) {
                }

                if ((fragment.isPlayingSurah()) && (verse == fragment.getCurrentVerse())) {
                    holder.verseLayout.setBackgroundColor(fragment.getResources().getColor(R.color.surah_verse_color_playing));
                }
            }

            holder.verseLayout.setPadding(0, 0, 0, 0);

            int markerPadding = 0;

            // In portrait, the first row of surahs 1 and 9 gets a 46dp top offset. The header row
            // of other surahs gets the same offset below, so the topmost row of every surah is
            // offset alike.
            if (((fragment.getSurahNumber() == 1) || (fragment.getSurahNumber() == 9)) && (verse == 1)) {
            	if (fragment.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE)
            		markerPadding = 0;
            	else
                	markerPadding = QuranUtils.dpToPx(getContext(), 46.0f);
            }

            holder.container.setPadding(0, markerPadding, 0, 0);
        } else {
        	// The header row still draws verse 0 on the canvas, but hides the marker layout and
        	// bottom border.
        	holder.arabicCanvas.setVerse(fragment.getActivity(), verse, viewWidth, false);
            holder.markerLayout.setVisibility(View.GONE);
            holder.bottomBorder.setVisibility(View.GONE);
            holder.verseLayout.setPadding(0, 0, 0, 0);

            int markerPadding = 0;

        	if (fragment.getResources().getConfiguration().orientation != Configuration.ORIENTATION_LANDSCAPE)
            	markerPadding = QuranUtils.dpToPx(getContext(), 46.0f);

            holder.container.setPadding(0, markerPadding, 0, 0);
        }

        return convertView;
    }

    /**
     * Supplies the context for dp-to-pixel conversions and is the same activity the inflater was
     * built from.
     */
    public Context getContext() {
        return fragment.getActivity();
    }

    /**
     * Ignores views without a tag and calls made when the fragment or its list is unavailable.
     * Otherwise it selects the tapped verse and posts a redraw of the visible rows.
     */
    private void handleVerseClick(View view) {
        if ((view == null) ||  ( view.getTag() == null ) || ((fragment == null ) || (fragment.getVerseList() == null))) {
            return;
        }

        int verse;

        // A FrameLayout click takes its verse from the VerseLayout child's tag; other views carry
        // the verse in their own tag. A tag that does not parse as an integer throws from here.
        if (view instanceof FrameLayout) {
            verse = new Integer(view.findViewById(R.id.VerseLayout).getTag().toString());
        } else {
        	verse = new Integer(view.getTag().toString());
        }

        if (verse >= 0) { 
	        // Logged before setSelectedVerse runs, so it reports the previous selection.
	        Logger.debug("iQuran", "Setting currSelectedVerse after verseClicked: " + fragment.getSelectedVerse());
	        
		    fragment.setSelectedVerse(verse);
	
	    	// Passes the fragment the current time in milliseconds immediately after the selection
	    	// change.
	    	fragment.onIdleTick(System.currentTimeMillis());
	
	        if (fragment.getSurahNumber() != 1) {
	            fragment.getSurahNumber();
	        }
	        
	        Runnable r = new Runnable() {
				
				@Override
				public void run() {
                    try {
		                fragment.refreshRows(fragment.getVerseList().getLastVisiblePosition() + 1 - fragment.getVerseList().getFirstVisiblePosition());
		                fragment.updateVerseMarkers(fragment.getVerseList().getLastVisiblePosition() + 1 - fragment.getVerseList().getFirstVisiblePosition());
		            } catch (Exception e) { }
				}
			};
	
		    // Queued with zero delay so the redraw runs after the click dispatch returns, using
		    // the visible count computed at run time.
		    fragment.getVerseList().postDelayed(r, 0);
        }
    }
}
