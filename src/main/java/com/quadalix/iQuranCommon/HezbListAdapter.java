/*
 * Adapter for the 240 hezb-quarter buttons of the index. Each row is a single button whose 1-based
 * position is stored as its tag, so the shared click, touch and focus listeners can map it back to
 * a location through ChapterHelper.getHezbLocation. The first row of each group of four shows a
 * number on one background, and the other three show 1/4, 1/2 or 3/4 on another. Rows are reused
 * through ViewHolder.
 */
package com.quadalix.iQuranCommon;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;

import com.quadalix.iQuranCommon.Helpers.ChapterHelper;

import java.util.StringTokenizer;

class HezbListAdapter extends BaseAdapter
{
    /**
     * Package-visible so the click listener can read and set IndexScreen flags through the
     * adapter.
     */
    IndexScreen screen;
    private LayoutInflater      inflater;
    /**
     * One instance of each listener is shared by all rows, and they tell buttons apart by tag.
     */
    private View.OnFocusChangeListener focusListener = new FocusColorListener(this);
    private View.OnTouchListener touchListener = new TouchColorListener(this);
    private View.OnClickListener clickListener = new HezbClickListener(this);

    public HezbListAdapter(Context context)
    {
        inflater = LayoutInflater.from(context);
        // The context must be the IndexScreen itself; any other Context fails this cast.
        screen = (IndexScreen) context;
    }

    @Override
    public int getCount() {
        return 240;
    }

    @Override
    public Object getItem(int position) {
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(
            int            position,
            View        convertView,
            ViewGroup    parent
    )
    {
        ViewHolder holder;
        int my_position = position+1;

        // A recycled row already has its listeners attached, so only its text, background and tag
        // are refreshed below.
        if (convertView == null)
        {
            convertView = inflater.inflate(R.layout.e,null);

            holder = new ViewHolder();
            holder.button = (Button) convertView.findViewById(R.id.aa);
            holder.button.setOnClickListener(clickListener);
            holder.button.setOnTouchListener(touchListener);
            holder.button.setOnFocusChangeListener(focusListener);

            convertView.setTag(holder);
        }
        else
            holder = (ViewHolder) convertView.getTag();

        // Only rows with n % 4 == 1 display this number, and for them it equals (n-1)/4 + 1. For
        // n=1, (int)0.5+1 = 1; for n=5, (int)1.5+1 = 2; for n=237, (int)59.5+1 = 60.
        int juzz = (int)(0.25 + (double)((0.0+my_position)/4.0)) + 1 ;

        int resId = 0;
        String hezb_q = "";

        // Every fourth entry starts a new hezb; the others are its quarters
        {
            // Remainder 1 leaves hezb_q empty, but those rows take the number branch below
            // instead.
            int quarter = my_position % 4;

            if (quarter == 0)
                hezb_q = "3/4";
            else if (quarter == 2)
                hezb_q = "1/4";
            else if (quarter == 3)
                hezb_q = "1/2";
        }

        // (n-1) % 4 == 0 selects the same rows as quarter == 1: 1, 5, 9 and so on.
        if (((my_position-1) % 4) == 0)
        {
            resId = R.drawable.v;
            holder.button.setBackgroundResource(resId);

            String text = (juzz)+"";

            holder.button.setText(text);
        }
        else
        {
            resId = R.drawable.u;
            holder.button.setBackgroundResource(resId);
            holder.button.setText(hezb_q);
        }

        // Stores the 1-based position that every listener reads back with v.getTag().
        holder.button.setTag(my_position);

        String value = ChapterHelper.getHezbLocation(my_position);

        StringTokenizer tokenizer = new StringTokenizer(value,":");
        int the_surah = new Integer(tokenizer.nextToken().toString()).intValue();

        holder.button.setTextColor(Color.BLACK);
        holder.button.setHighlightColor(Color.BLACK);

        return convertView;
    }
}
