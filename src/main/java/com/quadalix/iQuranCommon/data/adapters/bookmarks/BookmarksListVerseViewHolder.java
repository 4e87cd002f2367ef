/*
 * Holds the views of one bookmarked-verse row and fills them from a Bookmark. The constructor
 * looks up each child view once and stores itself as the row view's tag so an adapter can reuse it
 * for recycled views. It also reads the current translation id from shared preferences and wires
 * the clickable areas to this object. bind is called for every bookmark shown in the row: it
 * chooses between the Arabic canvas and translation text, and sets the note, tag, border and
 * selection indicators. Clicks and long clicks go to the IBookmarkRowListener with this holder as
 * argument, so the listener can read the bound bookmark through getBookmark.
 */
package com.quadalix.iQuranCommon.data.adapters.bookmarks;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quadalix.iQuranCommon.ArabicEngine.ArabicFont;
import com.quadalix.iQuranCommon.Helpers.ChapterHelper;
import com.quadalix.iQuranCommon.R;
import com.quadalix.iQuranCommon.Views.BookmarkVerseCanvas;
import com.quadalix.iQuranCommon.Views.IBookmarkRowListener;
import com.quadalix.iQuranCommon.data.model.Bookmark;

public class BookmarksListVerseViewHolder implements OnClickListener, OnLongClickListener
{
    Button noteButton;
    BookmarkVerseCanvas arabicCanvas;
    TextView translationText;
    TextView surahNumberText;
    TextView surahNameText;
    ArabicFont arabicFont;
    ImageView tagIcon;
    ImageView noteIcon;
    ImageView editNoteButton;
    View arabicFader;
    ImageView editTagButton;
    ImageView checkedIcon;
    LinearLayout surahNameContainer;
    /**
     * Overwritten in the constructor from the "currTranslation" preference, which also defaults to
     * 3. It is read once per holder, so a recycled row keeps the value it had when it was created.
     */
    int translationId = 3;
    boolean showSurah;
    FrameLayout editTagFrame;
    FrameLayout editNoteFrame;
    Button ayahButton;
    RelativeLayout verseFrame;
    LinearLayout rowLayout;
    View bottomBorder;
    LinearLayout noteContainer;
    /**
     * Set on every bind and returned by getBookmark, so the listener can tell which bookmark a
     * click belongs to.
     */
    private Bookmark bookmark;

    IBookmarkRowListener listener;

    public BookmarksListVerseViewHolder(View view, ArabicFont arabicFont, boolean showSurah, IBookmarkRowListener listener)
    {
        this.listener = listener;
        this.arabicFont = arabicFont;
        rowLayout = (LinearLayout)view.findViewById(R.id.BKRowLayout);
		verseFrame = (RelativeLayout)view.findViewById(R.id.BookmarkVerseFrame);
		surahNameContainer = (LinearLayout)view.findViewById(R.id.BKTagVerseSurahNameContainer);
        ayahButton = ((Button) view.findViewById(R.id.BKVerseAyah));
        arabicCanvas = (BookmarkVerseCanvas) view.findViewById(R.id.BKVerseArabic);
        translationText = ((TextView) view.findViewById(R.id.BKVerseTranslation));
        surahNumberText = ((TextView) view.findViewById(R.id.BKTagVerseSurahNumber));
        surahNameText = (TextView) view.findViewById(R.id.BKTagVerseSurahName);
        arabicFader = (View)view.findViewById(R.id.BKArabicVerseFader);
        noteIcon = (ImageView)view.findViewById(R.id.BKVerseNoteIcon);
        tagIcon = (ImageView)view.findViewById(R.id.BKVerseTagIcon);
        editNoteButton = (ImageView)view.findViewById(R.id.BKVerseEditNote);
        editTagButton = (ImageView)view.findViewById(R.id.BKVerseEditTag);
        noteContainer = (LinearLayout)view.findViewById(R.id.BKVerseNoteContainer);
        editTagFrame = (FrameLayout)view.findViewById(R.id.BKVerseEditTagFrame);
        editNoteFrame = (FrameLayout)view.findViewById(R.id.BKVerseEditNoteFrame);
        bottomBorder = (View)view.findViewById(R.id.BKVerseBottomBorder);
        checkedIcon = (ImageView)view.findViewById(R.id.icon_checked);

        this.showSurah = showSurah;

        // Adapters create the holder only for a new view and afterwards fetch it with getTag, so
        // this line is what lets recycled rows find their holder.
        view.setTag(this);

        Context ctx = view.getContext();
        SharedPreferences sh = ctx.getSharedPreferences(ChapterHelper.getPreferencesName(), 0);
        translationId = sh.getInt("currTranslation", 3);

        // Surah visibility is fixed per holder here; bind fills the surah texts only when
        // showSurah is set.
        if (showSurah)
        	surahNameContainer.setVisibility(View.VISIBLE);
        else
        	surahNameContainer.setVisibility(View.GONE);

        // Only the ayah button and the three frames handle clicks, and the verse frame alone also
        // reports long clicks.
        ayahButton.setOnClickListener(this);
        verseFrame.setOnClickListener(this);
        verseFrame.setOnLongClickListener(this);
        editNoteFrame.setOnClickListener(this);
        editTagFrame.setOnClickListener(this);
    }

    public void bind(Bookmark bookmark, Boolean checked, String translation, boolean isLast)
    {
        this.bookmark = bookmark;

        ayahButton.setText("" + bookmark.getVerse());

        if (showSurah) {
            surahNumberText.setText("" + bookmark.getSurah());
            surahNameText.setText(ChapterHelper.getSurahName(bookmark.getSurah()));
        }

        // A translation id of 0 draws the verse on the Arabic canvas. Any other id shows the
        // passed translation string and hides the canvas and its fader.
        if (translationId == 0) {
            int screenWidth = ayahButton.getContext().getResources().getDisplayMetrics().widthPixels;
            // The canvas width is the screen width minus 17 dp. For example, on a 1080 px screen
            // where 17 dp comes to 51 px, the width is 1029.
            int defaultMarginNoSurah = (int) (screenWidth - ChapterHelper.dpToPixels(17));

            if (showSurah) {
                // The container is measured with unspecified specs so its width is known before
                // layout. The canvas then reserves that width plus 25 dp on the right; for
                // example, 120 px plus 75 px gives 195.
                surahNameContainer.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
                int linePadding = (int) ChapterHelper.dpToPixels(25);
                arabicCanvas.setExtraRightGap((int) (surahNameContainer.getMeasuredWidth() + linePadding));
            } else {
                // Without the surah label the gap is negative, which lets the text reach 10 dp
                // further right.
                arabicCanvas.setExtraRightGap(-(int) ChapterHelper.dpToPixels(10));
            }

            translationText.setVisibility(View.GONE);
            arabicFader.setVisibility(View.VISIBLE);
            arabicCanvas.setVisibility(View.VISIBLE);

            // The canvas gets the font, width and verse position, and invalidate redraws it with
            // the newly bound verse.
            arabicCanvas.bind(arabicFont, defaultMarginNoSurah, bookmark.getSurah(), bookmark.getVerse());
            arabicCanvas.invalidate();
        } else {
        	translationText.setVisibility(View.VISIBLE);
        	translationText.setTextColor(Color.BLACK);
        	translationText.setText(translation);
        	arabicCanvas.setVisibility(View.GONE);
        	arabicFader.setVisibility(View.GONE);
        }

        // INVISIBLE rather than GONE hides the divider under the last row but keeps its space, so
        // row heights stay equal.
        if (isLast)
        	bottomBorder.setVisibility(View.INVISIBLE);
        else
        	bottomBorder.setVisibility(View.VISIBLE);

        // Each branch sets both the note icon and the edit-note background, so a recycled row
        // never keeps the images of its previous bookmark.
        if (bookmark.doesHaveNote()) {
        	noteIcon.setVisibility(View.VISIBLE);
        	editNoteButton.setBackgroundResource(R.drawable.iq_bookmark_row_noteicon_edit);
        }
        else {
        	noteIcon.setVisibility(View.GONE);
        	editNoteButton.setBackgroundResource(R.drawable.iq_bookmark_row_noteicon);
        }

        // The small tag icon appears only when surah info is hidden, while the edit-tag button
        // below reflects tags in both modes.
        if (!showSurah && bookmark.doesHaveTags()) {
        	tagIcon.setVisibility(View.VISIBLE);
        }
        else {
        	tagIcon.setVisibility(View.GONE);
        }

        if (bookmark.doesHaveTags()) {
        	editTagButton.setBackgroundResource(R.drawable.iq_bookmark_row_tagicon_set);
        }
        else {
        	editTagButton.setBackgroundResource(R.drawable.iq_bookmark_row_tagicon);
        }

        // A null checked means no selection mode, so the ayah number is shown. Otherwise the ayah
        // button becomes INVISIBLE, keeping its place, and the check icon shows on or off.
        if (checked == null) {
        	checkedIcon.setVisibility(View.GONE);
        	ayahButton.setVisibility(View.VISIBLE);
        }
        else {
        	ayahButton.setVisibility(View.INVISIBLE);
        	checkedIcon.setVisibility(View.VISIBLE);
        	checkedIcon.setImageResource(checked ? R.drawable.btn_check_on_holo_dark : R.drawable.btn_check_off_holo_dark);
        }
    }


	@Override
	public void onClick(View v)
	{
		// Views are compared by identity with the ones wired in the constructor, and a click from
		// any other view is ignored.
		if (v == ayahButton)
		{
			listener.onAyahClicked(this);
		}
		else
		if (v == verseFrame)
		{
			listener.onVerseClicked(this);
		}
		else
		if (v == editNoteFrame)
		{
			listener.onEditNoteClicked(this);
		}
		else
		if (v == editTagFrame)
		{
			listener.onEditTagClicked(this);
		}
	}


	@Override
	public boolean onLongClick(View v)
	{
		// Returning true consumes the long press, so the verse frame does not also deliver a
		// normal click.
		listener.onVerseLongClicked(this);
		return true;
	}

    public Bookmark getBookmark()
    {
        return bookmark;
    }
}
