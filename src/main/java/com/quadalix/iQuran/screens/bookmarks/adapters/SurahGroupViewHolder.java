/*
 * Holds the views of a surah group header and stores itself as the root view's tag. bind shows the
 * surah's name and number, the expand arrow, and a selection checkbox when selection mode is on.
 */
package com.quadalix.iQuran.screens.bookmarks.adapters;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.quadalix.iQuran.R;
import com.quadalix.iQuran.util.QuranUtils;

public class SurahGroupViewHolder {
    private TextView nameView;
    private TextView numberView;
    private ImageView indicator;
    private ImageView checkIcon;

    public SurahGroupViewHolder(View rootView) {
        nameView = (TextView) rootView.findViewById(R.id.BKGroupName);
        numberView = (TextView) rootView.findViewById(R.id.BKGroupNumber);
        indicator = (ImageView) rootView.findViewById(R.id.BKGroupIndicator);
        checkIcon = (ImageView) rootView.findViewById(R.id.icon_checked);
        ImageView arabicSurahName = (ImageView) rootView.findViewById(R.id.BKGroupArabicName);

        rootView.setTag(this);
    }

    /**
     * selected is null outside selection mode; the arrow is set first so the header is fully
     * redrawn on recycled views.
     */
    public void bind(int surah, Boolean selected, boolean isExpanded) {
        setExpanded(isExpanded);

        nameView.setText(QuranUtils.getSurahName(surah));

        numberView.setText("" + surah);

        if (selected == null) {
            // INVISIBLE rather than GONE keeps the checkbox's space, so the header text does not
            // shift when selection mode toggles.
            checkIcon.setVisibility(View.INVISIBLE);
        } else {
            checkIcon.setVisibility(View.VISIBLE);
            checkIcon.setImageResource(selected ? R.drawable.btn_check_on_holo_dark : R.drawable.btn_check_off_holo_dark);
        }
    }

    /**
     * Arrow points down when expanded and right when collapsed; the adapter also calls this
     * directly when applying the saved state.
     */
    public void setExpanded(boolean isExpanded) {
        if (isExpanded) {
            indicator.setImageResource(R.drawable.expand_arrow_down);
        } else {
            indicator.setImageResource(R.drawable.expand_arrow_right);
        }
    }
}
