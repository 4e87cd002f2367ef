/*
 * Holds the views of a tag group header and stores itself as the root view's tag. bind shows the
 * tag name, a selection checkbox in selection mode, and an expand arrow that is hidden for tags
 * with no bookmarks.
 */
package com.quadalix.iQuran.screens.bookmarks.adapters;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.quadalix.iQuran.R;
import com.quadalix.iQuran.data.model.Tag;

public class TagGroupViewHolder {

    private TextView titleView;
    private ImageView checkIcon;
    private ImageView indicator;
    /**
     * Child count from the most recent bind or setExpanded call; it decides the arrow's
     * visibility.
     */
    private int childCount = 0;

    public TagGroupViewHolder(View rootView) {
        titleView = (TextView) rootView.findViewById(R.id.title);
        checkIcon = (ImageView) rootView.findViewById(R.id.icon_checked);
        indicator = (ImageView) rootView.findViewById(R.id.BKGroupIndicator);
        rootView.setTag(this);
    }

    /**
     * selected is null outside selection mode, which hides the checkbox while keeping its space.
     */
    public void bind(Tag t, Boolean selected, boolean isExpanded, int childCount) {
        titleView.setText(t.getName());

        if (selected == null) {
            checkIcon.setVisibility(View.INVISIBLE);
        } else {
            checkIcon.setVisibility(View.VISIBLE);
            checkIcon.setImageResource(selected ? R.drawable.btn_check_on_holo_dark : R.drawable.btn_check_off_holo_dark);
        }

        setExpanded(isExpanded, childCount);
    }

    /**
     * Besides the arrow direction, a count of 0 hides the arrow whatever the expanded state, so an
     * empty tag shows no arrow even when saved as expanded.
     */
    public void setExpanded(boolean isExpanded, int childCount) {

        this.childCount = childCount;

        if (isExpanded) {
            indicator.setImageResource(R.drawable.expand_arrow_down);
        } else {
            indicator.setImageResource(R.drawable.expand_arrow_right);
        }

        if (this.childCount == 0)
            indicator.setVisibility(View.INVISIBLE);
        else
            indicator.setVisibility(View.VISIBLE);
    }
}
