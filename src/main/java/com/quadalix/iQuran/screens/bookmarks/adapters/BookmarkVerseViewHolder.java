/*
 * Holds the views of one bookmarked-verse row, stores itself as the root view's tag, and reports
 * taps to a BookmarkActionListener by passing itself, from which the listener reads the bookmark
 * via getBookmark. bind fills the row for one bookmark. With translation setting 0 it draws the
 * Arabic verse on a BookmarkVerseCanvas; otherwise it shows the translation text supplied by the
 * adapter. It also updates the note, tag, border and selection visuals. The translation setting is
 * read only once, at construction, so a recycled row keeps the mode it was built with.
 */
package com.quadalix.iQuran.screens.bookmarks.adapters;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quadalix.iQuran.R;
import com.quadalix.iQuran.data.model.Bookmark;
import com.quadalix.iQuran.icons.ArabicFontHelper;
import com.quadalix.iQuran.util.QuranUtils;
import com.quadalix.iQuran.widgets.BookmarkActionListener;
import com.quadalix.iQuran.widgets.BookmarkVerseCanvas;

public class BookmarkVerseViewHolder implements View.OnClickListener, View.OnLongClickListener {

    RelativeLayout frame;
    LinearLayout tagContainer;
    Button ayahButton;
    BookmarkVerseCanvas arabicView;
    TextView translationView;
    TextView surahNumberView;
    TextView surahNameView;
    View arabicFader;
    ImageView noteIcon;
    ImageView tagIcon;
    ImageView editNoteButton;
    ImageView editTagButton;
    FrameLayout editTagFrame;
    FrameLayout editNoteFrame;
    View bottomBorder;
    ImageView checkIcon;
    ArabicFontHelper textSource;
    private final Context context;
    /**
     * Overwritten in the constructor from the "currTranslation" preference; 0 selects Arabic
     * display in bind.
     */
    int translation = 3;
    /**
     * When true the row shows the surah number and name; adapters grouped by surah pass false.
     */
    boolean showSurahHeader;
    private Bookmark bookmark;
    BookmarkActionListener listener;

    public BookmarkVerseViewHolder(View rootView, ArabicFontHelper textSource, boolean showSurahHeader, BookmarkActionListener listener) {
        context = rootView.getContext();
        this.listener = listener;
        this.textSource = textSource;
        LinearLayout verseViewLayout = (LinearLayout) rootView.findViewById(R.id.BKRowLayout);
        frame = (RelativeLayout) rootView.findViewById(R.id.BookmarkVerseFrame);
        tagContainer = (LinearLayout) rootView.findViewById(R.id.BKTagVerseSurahNameContainer);
        ayahButton = (Button) rootView.findViewById(R.id.BKVerseAyah);
        arabicView = (BookmarkVerseCanvas) rootView.findViewById(R.id.BKVerseArabic);
        translationView = (TextView) rootView.findViewById(R.id.BKVerseTranslation);
        surahNumberView = (TextView) rootView.findViewById(R.id.BKTagVerseSurahNumber);
        surahNameView = (TextView) rootView.findViewById(R.id.BKTagVerseSurahName);
        arabicFader = rootView.findViewById(R.id.BKArabicVerseFader);
        noteIcon = (ImageView) rootView.findViewById(R.id.BKVerseNoteIcon);
        tagIcon = (ImageView) rootView.findViewById(R.id.BKVerseTagIcon);
        editNoteButton = (ImageView) rootView.findViewById(R.id.BKVerseEditNote);
        editTagButton = (ImageView) rootView.findViewById(R.id.BKVerseEditTag);
        LinearLayout tagsView = (LinearLayout) rootView.findViewById(R.id.BKVerseNoteContainer);
        editTagFrame = (FrameLayout) rootView.findViewById(R.id.BKVerseEditTagFrame);
        editNoteFrame = (FrameLayout) rootView.findViewById(R.id.BKVerseEditNoteFrame);
        bottomBorder = rootView.findViewById(R.id.BKVerseBottomBorder);
        checkIcon = (ImageView) rootView.findViewById(R.id.icon_checked);
        this.showSurahHeader = showSurahHeader;

        // Adapters recover this holder through getTag on recycled views, so it must be set before
        // the view is returned.
        rootView.setTag(this);

        translation = rootView.getContext().getSharedPreferences(QuranUtils.getPreferencesName(), 0).getInt("currTranslation", 3);

        if (this.showSurahHeader) {
            tagContainer.setVisibility(View.VISIBLE);
        } else {
            tagContainer.setVisibility(View.GONE);
        }

        ayahButton.setOnClickListener(this);
        // Long press is registered only on the frame; the verse button and edit frames react to
        // plain clicks.
        frame.setOnClickListener(this);
        frame.setOnLongClickListener(this);

        editNoteFrame.setOnClickListener(this);
        editTagFrame.setOnClickListener(this);
    }

    /**
     * selected is null outside selection mode; otherwise it picks the checked or unchecked
     * checkbox drawable. isBottom hides the divider under the last row of a group.
     */
    public void bind(Bookmark bookmark, Boolean selected, String translationText, boolean isBottom) {
        this.bookmark = bookmark;
        ayahButton.setText("" + bookmark.getVerse());

        if (showSurahHeader) {
            surahNumberView.setText("" + bookmark.getSurah());
            surahNameView.setText(QuranUtils.getSurahName(bookmark.getSurah()));
        }

        // Translation 0 shows the Arabic text instead of a translation
        if (translation == 0) {
            // Canvas width is the screen width less 17dp; if dpToPx(17) gave 51 on a 1080-pixel
            // screen, the width would be 1029.
            int width = ayahButton.getContext().getResources().getDisplayMetrics().widthPixels - QuranUtils.dpToPx(context, 17);

            if (showSurahHeader) {
                // measure to get the width of taggroup linear layout.
                tagContainer.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View
                        .MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
                ((BookmarkVerseCanvas) arabicView).setExtraRightGap(tagContainer.getMeasuredWidth() + QuranUtils
                        .dpToPx(context, 25));
            } else {
                ((BookmarkVerseCanvas) arabicView).setExtraRightGap(-QuranUtils.dpToPx(context, 10));
            }

            translationView.setVisibility(View.GONE);
            arabicFader.setVisibility(View.VISIBLE);
            arabicView.setVisibility(View.VISIBLE);

            ((BookmarkVerseCanvas) arabicView).setMetaData(textSource, width, bookmark.getSurah(), bookmark
                    .getVerse());
            ((BookmarkVerseCanvas) arabicView).invalidate();


        } else {

            translationView.setVisibility(View.VISIBLE);
            // Color and text are set on every bind because a recycled row may carry another
            // bookmark's state.
            translationView.setTextColor(Color.BLACK);
            translationView.setText(translationText);

            arabicView.setVisibility(View.GONE);
            arabicFader.setVisibility(View.GONE);
        }

        if (isBottom) {
            // INVISIBLE keeps the border's space, so row height does not change for the last row.
            bottomBorder.setVisibility(View.INVISIBLE);
        } else {
            bottomBorder.setVisibility(View.VISIBLE);
        }

        // A note shows the note icon and switches the edit button to its "edit" drawable.
        if (bookmark.doesHaveNote()) {
            noteIcon.setVisibility(View.VISIBLE);
            editNoteButton.setBackgroundResource(R.drawable.iq_bookmark_row_noteicon_edit);
        } else {
            noteIcon.setVisibility(View.GONE);
            editNoteButton.setBackgroundResource(R.drawable.iq_bookmark_row_noteicon);
        }

        // The small tag icon appears only in rows without the surah header; the edit-tag button
        // still reflects tags in both cases.
        if (!showSurahHeader && bookmark.doesHaveTags()) {
            tagIcon.setVisibility(View.VISIBLE);
        } else {
            tagIcon.setVisibility(View.GONE);
        }


        if (bookmark.doesHaveTags()) {
            editTagButton.setBackgroundResource(R.drawable.iq_bookmark_row_tagicon_set);
        } else {
            editTagButton.setBackgroundResource(R.drawable.iq_bookmark_row_tagicon);
        }

        // The checkbox replaces the verse button; INVISIBLE keeps the button's space so row layout
        // does not shift.
        if (selected == null) {
            checkIcon.setVisibility(View.GONE);
            ayahButton.setVisibility(View.VISIBLE);
        } else {
            ayahButton.setVisibility(View.INVISIBLE);
            checkIcon.setVisibility(View.VISIBLE);
            checkIcon.setImageResource(selected ? R.drawable.btn_check_on_holo_dark : R.drawable.btn_check_off_holo_dark);
        }
    }

    @Override
    public void onClick(View v) {
        // Dispatches by view identity to one of four listener callbacks.
        if (v == ayahButton) {
            listener.onBookmarkOpened(this);
        } else if (v == frame) {
            listener.onBookmarkClicked(this);
        } else if (v == editNoteFrame) {
            listener.onNoteRequested(this);
        } else if (v == editTagFrame) {
            listener.onTagsRequested(this);
        }
    }

    @Override
    public boolean onLongClick(View v) {
        listener.onBookmarkLongPressed(this);
        // Returning true consumes the long press, so no click follows it.
        return true;
    }

    public Bookmark getBookmark() {
        return bookmark;
    }
}
