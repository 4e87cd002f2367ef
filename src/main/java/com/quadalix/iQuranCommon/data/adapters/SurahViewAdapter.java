/*
 * Feeds a ListView with one row per verse of the surah shown by the owning SurahViewFragment,
 * reading surah number, translations, selection, playback and bookmark state from that fragment on
 * each getView call. For surahs other than 1 and 9, list position 0 is a header row and position n
 * is verse n; for surahs 1 and 9 there is no header, and getView shifts position n to verse n+1.
 * Each row stores its verse number as a tag on its clickable children, so the shared click
 * listener can read it back and update the fragment's selection and playback. Both listeners then
 * post a recount of visible rows to the fragment. Recycled rows keep their ViewHolder in the row
 * tag and have visibilities, paddings and colors set again on each bind.
 */
package com.quadalix.iQuranCommon.data.adapters;

import android.content.res.Configuration;
import android.graphics.Color;
import android.text.Html;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.quadalix.iQuranCommon.Activities.Fragments.SurahViewFragment;
import com.quadalix.iQuranCommon.Helpers.ChapterHelper;
import com.quadalix.iQuranCommon.Helpers.SurahVerseHelper;
import com.quadalix.iQuranCommon.R;
import com.quadalix.iQuranCommon.Views.ArabicVerseCanvas;

public class SurahViewAdapter extends BaseAdapter {

    /**
     * Source of all state read by the listeners and by getView; it is set once in the constructor
     * and never replaced.
     */
    SurahViewFragment fragment        = null;
    private LayoutInflater inflater = null;
    /**
     * Shared by the verse layout, Arabic canvas and translation view of every row. Any focus
     * change triggers a recount of visible rows; the focus value itself is ignored.
     */
    private View.OnFocusChangeListener focusListener = new View.OnFocusChangeListener() {
        @Override
        public void onFocusChange(View view, boolean b) {
            final ListView listView = fragment.getVerseListView();
            // A zero delay queues the recount to run after the focus event has been handled rather
            // than inside it. The count is last visible position + 1 - first, e.g. first 3 and
            // last 7 give 5. Any exception thrown while recounting is discarded.
            listView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    try {
                        fragment.setVisibleVerseCount((listView.getLastVisiblePosition()+1 - listView.getFirstVisiblePosition()));
                        fragment.updateVisibleVerses(listView.getLastVisiblePosition()+1 - listView.getFirstVisiblePosition());
                    } catch (Exception e) { }
                }
            },0);
        }
    };

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // A view without a tag, or a fragment without a list, ends the click with no change.
            if (view == null || view.getTag() == null || fragment == null || fragment.getVerseListView() == null)
                return;

            int index = 0;

            // The row container carries no verse number itself, so the number is read from the tag
            // of its inner VerseLayout.
            if (view instanceof FrameLayout) {
                // Get value from inner verse layout.
                index = new Integer(((FrameLayout)view).findViewById(R.id.VerseLayout).getTag().toString());
            }
            else {
                // The tag is parsed through its string form, so a tag that is not an integer
                // throws a NumberFormatException here, which is not caught.
                index = new Integer(view.getTag().toString());
            }

            if (index >= 0) {
                // A quick second tap on the selected verse toggles playback.
                if ((fragment.getSelectedVerse() == index) && (!fragment.isPlaying()) && System.currentTimeMillis() <= (fragment.getLastClickTime() + 160L)) {
                    fragment.setPlaying(!fragment.isPlaying());
                }

                // Selection and click time are stored only after the double-tap test, which must
                // still see the previous values.
                fragment.setSelectedVerse(index);
                fragment.setLastClickTime(System.currentTimeMillis());

                if (fragment.getSurahNumber() == 1 || fragment.getSurahNumber() == 9) {
                    int verseIndex = index - 1;
                }

                // Same recount as the focus listener, queued after the selection change.
                fragment.getVerseListView().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            fragment.setVisibleVerseCount(fragment.getVerseListView().getLastVisiblePosition()+1 - fragment.getVerseListView().getFirstVisiblePosition());
                            fragment.updateVisibleVerses(fragment.getVerseListView().getLastVisiblePosition()+1 - fragment.getVerseListView().getFirstVisiblePosition());
                        } catch (Exception e) { }
                    }
                },0);
            }

        }
    };

    public SurahViewAdapter(SurahViewFragment fragment) {
        super();

        // The inflater comes from the fragment's activity, so the fragment must already be
        // attached when the adapter is built.
        this.inflater = LayoutInflater.from(fragment.getSherlockActivity());
        this.fragment = fragment;
    }

    @Override
    public int getCount() {
        // The extra row is the header at position 0. For example, a surah with 286 verses gives
        // 287 rows, while surah 1 gives just its verse count.
        if (fragment.getSurahNumber() != 1 && fragment.getSurahNumber() != 9) {
            return ChapterHelper.getVerseCount(fragment.getSurahNumber()) + 1;
        } else {
            return ChapterHelper.getVerseCount(fragment.getSurahNumber());
        }
    }

    @Override
    public Object getItem(int i) {
        // Rows have no backing data object; the position itself is returned, boxed.
        return i;
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        ViewHolder holder = null;

        // Child lookups and listener wiring happen only when a row is first inflated. Recycled
        // rows reuse the holder, and the listeners read the verse number from tags at click time,
        // so they stay correct after rebinding.
        if (view == null) {
            view = inflater.inflate(R.layout.surah_verse_row, null);
            holder = new ViewHolder();
            holder.verseContainer = (FrameLayout)view.findViewById(R.id.VerseContainer);
            holder.markerLayout = (LinearLayout)view.findViewById(R.id.MarkerLayout);
            holder.verseLayout =  (LinearLayout) view.findViewById(R.id.VerseLayout);
            holder.arabicCanvas =        (ArabicVerseCanvas) view.findViewById(R.id.VerseArabic);
            holder.translationView = (TextView)view.findViewById(R.id.VerseTranslation);
            holder.bottomBorder = (View)view.findViewById(R.id.VerseBottomBorder);
            holder.ayahButton = (Button)view.findViewById(R.id.SurahVerseAyah);
            holder.juzzButton = (Button) view.findViewById(R.id.SurahVerseJuzz);
            holder.hezbButton = (Button) view.findViewById(R.id.SurahVerseHezb);
            holder.sajdahIcon = (ImageView)view.findViewById(R.id.SurahVerseSajdah);
            holder.noteIcon = (ImageView)view.findViewById(R.id.SurahVerseNoteIcon);
            holder.tagIcon =  (ImageView)view.findViewById(R.id.SurahVerseTagIcon);
            holder.verseLayout.setOnFocusChangeListener(focusListener);
            holder.arabicCanvas.setOnFocusChangeListener(focusListener);
            holder.translationView.setOnFocusChangeListener(focusListener);
            holder.verseLayout.setOnClickListener(clickListener);
            holder.arabicCanvas.setOnClickListener(clickListener);
            holder.translationView.setOnClickListener(clickListener);
            // Passing reference to Surah Object.
            holder.arabicCanvas.setSurahObj(SurahViewFragment.getSurah());
            view.setTag(holder);
        }
        else {
            holder = (ViewHolder)view.getTag();
        }

        // From here on, i is the verse number, with 0 meaning the header row. For surahs 1 and 9,
        // position 0 becomes verse 1, since those lists have no header.
        if (fragment.getSurahNumber() == 1 || fragment.getSurahNumber() == 9)
            i++;

        // These tags are what the click listener parses to find which verse was tapped.
        holder.verseLayout.setTag(i);
        holder.markerLayout.setTag(i);
        holder.translationView.setTag(i);
        holder.arabicCanvas.setTag(i);

        if (fragment.translationId == 0) {
            // Hide translation & adjust padding
            holder.translationView.setVisibility(View.GONE);
            // With no translation, the Arabic canvas gets 20dp top and 14dp bottom padding instead
            // of the 12dp and 5dp used when a translation is shown.
            holder.arabicCanvas.setPadding((int) ChapterHelper.dpToPx(2), (int) ChapterHelper.dpToPx(20), (int) ChapterHelper.dpToPx(-2), (int) ChapterHelper.dpToPx(14));
        }
        else {
            // Adjust translation color and alignment.

            if (fragment.translationId == 15 || fragment.translationId == 16) {
                // Translation ids 15 and 16 are drawn right-aligned at 18sp in rgb(55, 69, 103);
                // all others are left-aligned, black, at 16sp.
                holder.translationView.setTextColor(Color.rgb(45+10, 59+10, 93+10));
                holder.translationView.setGravity(Gravity.RIGHT);
                holder.translationView.setTextSize(18);

            }
            else {
                holder.translationView.setGravity(Gravity.LEFT);
                holder.translationView.setTextColor(Color.rgb(0, 0, 0));
                holder.translationView.setTextSize(16);
            }

            // Translations are indexed from zero, so verse i uses entry i-1. For id 1000, a null
            // or empty entry hides the translation instead of showing a blank line.
            if (i != 0 && fragment.getTranslations() != null &&
                    (!(fragment.translationId == 1000 && (fragment.getTranslations()[i-1] == null || fragment.getTranslations()[i-1].length() == 0)))) {
                holder.translationView.setVisibility(View.VISIBLE);
                holder.arabicCanvas.setPadding((int) ChapterHelper.dpToPx(2), (int) ChapterHelper.dpToPx(12), (int) ChapterHelper.dpToPx(-2), (int) ChapterHelper.dpToPx(5));

                // Only id 10 is parsed as HTML, and only while
                // SurahVerseHelper.disableHtmlTranslations is false.
                if (fragment.translationId == 10 && !SurahVerseHelper.disableHtmlTranslations) {
                    if (fragment.getTranslations().length > 0) {
                        try {
                            holder.translationView.setText(Html.fromHtml(fragment.getTranslations()[i - 1]));
                        }
                        catch (Exception e) {
                            // A failed lookup or parse, such as an index past the array's end,
                            // leaves the row with empty text rather than stale text from a
                            // recycled row.
                            holder.translationView.setText("");
                        }
                    }
                }
                else {
                    if (fragment.getTranslations().length > 0) {
                        try {
                            holder.translationView.setText(fragment.getTranslations()[i - 1]);
                        }
                        catch (Exception e) {
                            holder.translationView.setText("");
                        }
                    }
                }
            }
            else if (i == 0){
                // Show translation & adjust padding
                holder.translationView.setVisibility(View.VISIBLE);
                // For the header row, the translation made visible here is hidden again by the
                // header handling below; only this padding remains.
                holder.arabicCanvas.setPadding((int) ChapterHelper.dpToPx(2), (int) ChapterHelper.dpToPx(12), (int) ChapterHelper.dpToPx(-2), (int) ChapterHelper.dpToPx(5));
            }
            else {
                // Hide translation & adjust padding
                holder.translationView.setVisibility(View.GONE);
                holder.arabicCanvas.setPadding((int) ChapterHelper.dpToPx(2), (int) ChapterHelper.dpToPx(20), (int) ChapterHelper.dpToPx(-2), (int) ChapterHelper.dpToPx(14));
            }
        }

        // A recycled header row may have hidden the ayah button, so it is made visible again
        // before the header check.
        holder.ayahButton.setVisibility(View.VISIBLE);

        boolean headerFlag = false;
        // headerFlag is true only for position 0 of surahs that have a header row; it selects the
        // header branch below.
        if (i == 0 && (fragment.getSurahNumber() != 1 && fragment.getSurahNumber() != 9)) {
            holder.translationView.setVisibility(View.GONE);
            if (holder.ayahButton.getVisibility() != View.GONE)
                holder.ayahButton.setVisibility(View.GONE);
            if (holder.hezbButton.getVisibility() != View.GONE)
                holder.hezbButton.setVisibility(View.GONE);
            if (holder.juzzButton.getVisibility() != View.GONE)
                holder.juzzButton.setVisibility(View.GONE);
            headerFlag = true;
        }

        // The base color is applied first; the alternate, selected, bookmarked and playing colors
        // below overwrite it in that order, so the last matching rule wins.
        holder.verseLayout.setBackgroundColor(fragment.getResources().getColor(R.color.surah_verse_color));

        // Width available to the Arabic canvas for laying out the verse: the fragment view's
        // measured width less 6dp.
        int maxWidth = fragment.getView().getMeasuredWidth() - (int)ChapterHelper.dpToPx(6);
        // Verse

        if (!headerFlag) {
            holder.markerLayout.setVisibility(View.VISIBLE);
            holder.arabicCanvas.showVerse(fragment.getSherlockActivity(), i, maxWidth, false);
            // Bottom-border
            holder.bottomBorder.setVisibility(View.VISIBLE);

            // Even verse numbers get the alternate color, e.g. verses 2 and 4 while 1 and 3 keep
            // the base color.
            if (fragment.getSurahNumber() == 1 || fragment.getSurahNumber() == 9) {
                if (i % 2 == 0) {
                    holder.verseLayout.setBackgroundColor(fragment.getResources().getColor(R.color.surah_verse_color_alt));
                }
            } else {
                if (i > 0 && i % 2 == 0) {
                    holder.verseLayout.setBackgroundColor(fragment.getResources().getColor(R.color.surah_verse_color_alt));
                }
            }
            // Aya
            holder.ayahButton.setText("" + i);
            holder.ayahButton.setTextColor(Color.BLACK);
            // Visibility is set in both branches because recycled rows may still show the icon
            // from another verse.
            if (ChapterHelper.isSajdahVerse(fragment.getSurahNumber(), i)) {
                holder.sajdahIcon.setVisibility(View.VISIBLE);
            } else {
                holder.sajdahIcon.setVisibility(View.GONE);
            }

            // A verse that starts a juz shows the juz number and hides the hezb marker, so at most
            // one of the two markers appears.
            if (ChapterHelper.isJuzStart(fragment.getSurahNumber(), i)) {
                holder.hezbButton.setVisibility(View.GONE);
                holder.juzzButton.setVisibility(View.VISIBLE);
                holder.juzzButton.setText("" + ChapterHelper.getJuzNumber(fragment.getSurahNumber(), i));
                holder.juzzButton.setTextColor(Color.BLACK);
            } else {
                holder.juzzButton.setVisibility(View.GONE);
                holder.juzzButton.setVisibility(View.GONE);
                if (ChapterHelper.isHezbStart(fragment.getSurahNumber(), i) && !headerFlag) {
                    // Hezbs.
                    int hezbIndex = ChapterHelper.getHezbIndex(fragment.getSurahNumber(), i);
                    // The remainder of the hezb index modulo 4 picks one of four marker drawables.
                    int hezbResidual = hezbIndex % 4;

                    if (hezbResidual == 0) {
                        holder.hezbButton.setBackgroundResource(R.drawable.sura_marks_34);
                    } else if (hezbResidual == 1) {
                        holder.hezbButton.setBackgroundResource(R.drawable.sura_marks_hezb);
                    } else if (hezbResidual == 2) {
                        holder.hezbButton.setBackgroundResource(R.drawable.sura_marks_14);
                    } else if (hezbResidual == 3) {
                        holder.hezbButton.setBackgroundResource(R.drawable.sura_marks_12);
                    }

                    holder.hezbButton.setVisibility(View.VISIBLE);
                    holder.hezbButton.setTextColor(Color.BLACK);

                    int hezbMarker;

                    // Indices are grouped in fours: 1 to 4 give 1, 5 to 8 give 2, e.g. index 8
                    // gives (7 / 4.) = 1.75, truncated to 1, plus 1 = 2. Indices 0 and 1 both give
                    // 1.
                    if (hezbIndex - 1 <= 0)
                        hezbMarker = 1;
                    else
                        hezbMarker = (int) ((hezbIndex - 1) / 4.) + 1;

                    holder.hezbButton.setText("" + hezbMarker);
                } else {
                    holder.hezbButton.setVisibility(View.GONE);
                }
            }

            // same color for selected row, while bkkgrnd is bookmarked/playing color.

            if (i == fragment.getSelectedVerse()) {
                holder.verseLayout.setBackgroundColor(fragment.getResources().getColor(R.color.surah_verse_color_selected));
            }

            // Note and tag icons appear only on bookmarked verses and are hidden on every other
            // row.
            if (fragment.isBookmarked(i)) {
                if (fragment.hasNote(i)) {
                    holder.noteIcon.setVisibility(View.VISIBLE);
                } else {
                    holder.noteIcon.setVisibility(View.GONE);
                }

                if (fragment.hasTags(i)) {
                    holder.tagIcon.setVisibility(View.VISIBLE);
                } else {
                    holder.tagIcon.setVisibility(View.GONE);
                }

                // A bookmarked row gets a bookmark color unless it is both selected and playing.
                // The selected bookmark uses its own color so it stays distinct from the plain
                // selected color.
                if (!fragment.isPlaying() || i != fragment.getSelectedVerse()) {
                    if (i != fragment.getSelectedVerse()) {
                        holder.verseLayout.setBackgroundColor(fragment.getResources().getColor(R.color.surah_verse_color_bookmarked));
                    } else {
                        holder.verseLayout.setBackgroundColor(fragment.getResources().getColor(R.color.surah_verse_color_bookmarked_selected));
                    }
                }

                holder.ayahButton.setBackgroundResource(R.drawable.sura_aya_bookmark);

                // For bookmarked rows the playing color follows the selected verse, whereas the
                // non-bookmarked branch below follows getPlayingVerse.
                if (fragment.isPlaying() && i == fragment.getSelectedVerse()) {
                    holder.verseLayout.setBackgroundColor(fragment.getResources().getColor(R.color.surah_verse_color_playing));
                }
            } else {
                holder.noteIcon.setVisibility(View.GONE);
                holder.tagIcon.setVisibility(View.GONE);
                try {
                    holder.ayahButton.setBackgroundResource(R.drawable.ayah);
                } catch (Exception e) {

                }

                if (fragment.isPlaying() && i == fragment.getPlayingVerse()) {
                    holder.verseLayout.setBackgroundColor(fragment.getResources().getColor(R.color.surah_verse_color_playing));
                }
            }
            holder.verseLayout.setPadding(0, 0, 0, 0);
            // Surahs 1 and 9 have no header row, so in portrait their first verse gets the same
            // 46dp top offset the header row gets; all other rows are reset to 0 because rows are
            // recycled.
            holder.verseContainer.setPadding(0, (fragment.getSurahNumber() == 1 || fragment.getSurahNumber() == 9) && i==1 && fragment.getResources().getConfiguration().orientation != Configuration.ORIENTATION_LANDSCAPE ? (int)ChapterHelper.dpToPx(46) : 0, 0, 0);

        } else {

            // Draw header row
            holder.arabicCanvas.showVerse(fragment.getSherlockActivity(), i, maxWidth, false);


            // The header row shows only the canvas output for position 0, without markers or
            // border.
            holder.markerLayout.setVisibility(View.GONE);

            // Bottom-border
            holder.bottomBorder.setVisibility(View.GONE);
            holder.verseLayout.setPadding(0, 0, 0, 0);
            // In landscape the header has no top offset; in portrait it is 46dp.
            holder.verseContainer.setPadding(0, fragment.getResources().getConfiguration().orientation != Configuration.ORIENTATION_LANDSCAPE ? (int)ChapterHelper.dpToPx(46) : 0, 0, 0);
        }

        return view;
    }

    /**
     * Caches the row's child views so rebinding a recycled row needs no findViewById calls;
     * getView stores it as the row's tag.
     */
    static class ViewHolder {
        FrameLayout verseContainer;

        LinearLayout markerLayout;
                    Button ayahButton;
                    Button hezbButton;
                    Button juzzButton;
                    ImageView sajdahIcon;
                    ImageView noteIcon;
                    ImageView tagIcon;

        LinearLayout verseLayout;
                    ArabicVerseCanvas arabicCanvas;
                TextView translationView;

        View bottomBorder;

    }
}
