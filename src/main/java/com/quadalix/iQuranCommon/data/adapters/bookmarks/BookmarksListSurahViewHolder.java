/*
 * Caches the widgets of one surah group row and stores itself as the row view's tag, which is how
 * the list adapter finds it on recycled views. bind fills in the name and number, the expand arrow
 * and the check icon.
 */
package com.quadalix.iQuranCommon.data.adapters.bookmarks;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.quadalix.iQuranCommon.Helpers.ChapterHelper;
import com.quadalix.iQuranCommon.R;

public class BookmarksListSurahViewHolder {

    private TextView nameView, numberView;
    private ImageView arabicNameView, indicator, checkIcon;

    public BookmarksListSurahViewHolder(View v) {

        nameView = (TextView) v.findViewById(R.id.BKGroupName);
        numberView = (TextView) v.findViewById(R.id.BKGroupNumber);
        indicator = (ImageView) v.findViewById(R.id.BKGroupIndicator);
        checkIcon = (ImageView) v.findViewById(R.id.icon_checked);
        arabicNameView = (ImageView) v.findViewById(R.id.BKGroupArabicName);
        v.setTag(this);
    }

    public void setExpanded(boolean expanded)
    {
        // Down arrow when expanded, right arrow when collapsed.
        if (expanded)
            indicator.setImageResource(R.drawable.expand_arrow_down);
        else
            indicator.setImageResource(R.drawable.expand_arrow_right);
    }

    public void bind(int groupNumber, Boolean selected, boolean expanded) {

        setExpanded(expanded);
        nameView.setText(ChapterHelper.getSurahName(groupNumber));
        numberView.setText("" +groupNumber);

        // Null means the list is not in selection mode, and hides the icon while keeping its
        // space. True or false shows the checked or unchecked image.
        if (selected == null) {
            checkIcon.setVisibility(View.INVISIBLE);
        } else {
            checkIcon.setVisibility(View.VISIBLE);
            checkIcon.setImageResource( selected ? R.drawable.btn_check_on_holo_dark : R.drawable.btn_check_off_holo_dark);
        }
    }
}
