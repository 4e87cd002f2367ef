/*
 * Caches the widgets of one tag group row and stores itself as the view's tag. bind fills in the
 * tag name, the check icon and the expand arrow.
 */
package com.quadalix.iQuranCommon.data.adapters.bookmarks;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.quadalix.iQuranCommon.R;
import com.quadalix.iQuranCommon.data.model.Tag;

public class BookmarksListTagViewHolder {

    private TextView titleView;

    private ImageView indicator, checkIcon;

    private int childCount = 0;

    private Tag tag;

    public BookmarksListTagViewHolder(View layout) {
        titleView = (TextView) layout.findViewById(R.id.title);
        checkIcon = (ImageView) layout.findViewById(R.id.icon_checked);
        indicator = (ImageView) layout.findViewById(R.id.BKGroupIndicator);
        layout.setTag(this);
    }

    public void bind(Tag tag, Boolean selected, boolean expanded, int childrenCount)
    {
        this.tag = tag;
        titleView.setText(tag.getName());
        // Null hides the check icon for rows outside selection mode; otherwise the icon shows
        // checked or unchecked.
        if (selected == null) {
            checkIcon.setVisibility(View.INVISIBLE);
        } else {
            checkIcon.setVisibility(View.VISIBLE);
            checkIcon.setImageResource( selected ? R.drawable.btn_check_on_holo_dark : R.drawable.btn_check_off_holo_dark);
        }
        setExpanded(expanded, childrenCount);
    }

    public void setExpanded(boolean expanded, int childrenCount)
    {
        // Stored so the holder keeps the child count it last drew with.
        this.childCount = childrenCount;

        if (expanded)
            indicator.setImageResource(R.drawable.expand_arrow_down);
        else
            indicator.setImageResource(R.drawable.expand_arrow_right);

        // A tag with no children shows no arrow: a count of 0 hides it and a count of 1 shows it.
        if (childCount == 0)
        {
            indicator.setVisibility(View.INVISIBLE);
        }
        else
        {
            indicator.setVisibility(View.VISIBLE);
        }
    }
}
