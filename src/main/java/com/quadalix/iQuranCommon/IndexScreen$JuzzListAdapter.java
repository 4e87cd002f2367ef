/*
 * Supplies the thirty rows of the juzz list on the index screen, one number label per row. getView
 * inflates a row once and wires the shared touch, click and focus listeners to the label and to
 * its parent layout. When a row is reused, getView only rebinds the one-based juzz number as both
 * text and tag. The listeners read that tag back and share the pressed flag and the screen
 * reference held here to decide when a juzz opens.
 */
package com.quadalix.iQuranCommon;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quadalix.iQuranCommon.Helpers.ChapterHelper;

import java.util.StringTokenizer;

class IndexScreen$JuzzListAdapter extends BaseAdapter {

    private LayoutInflater inflater;
    /**
     * The context is cast to IndexScreen, so this adapter can only be built from that activity;
     * the listeners reach the screen's flags through this field.
     */
    IndexScreen screen;
    
    public IndexScreen$JuzzListAdapter(Context context) {
        inflater = LayoutInflater.from(context);
        screen = (IndexScreen) context;
    }

    /**
     * Launches SurahScreen with the surah, verse and playing=false extras; no check for downloaded
     * audio is made here.
     */
    static void openSurah(Context context, int surah, int verse) {
        Intent intent = new Intent(context, SurahScreen.class);
        intent.putExtra("surah", surah);
        intent.putExtra("verse", verse);
        intent.putExtra("playing", false);
        context.startActivity(intent);
    }

    public int getCount() {
        // A fixed count of one row per juzz, so positions run 0..29 and tags run 1..30.
        return 30;
    }

    public Object getItem(int pos) {
        return pos;
    }

    public long getItemId(int pos) {
        return pos;
    }

    private OnClickListener clickListener = new JuzzClickListener(this);
    /**
     * JuzzLongClickListener sets this on ACTION_DOWN and clears it on release or cancel. It is
     * shared by all rows, so only one press is tracked at a time.
     */
    boolean pressed = false;
    private OnTouchListener touchListener = new JuzzLongClickListener(this);
    private OnFocusChangeListener focusListener = new IndexScreen$JuzzListAdapter$NumberFocusListener(this);
    private OnFocusChangeListener containerFocusListener = new IndexScreen$JuzzListAdapter$RowFocusListener(this);

    
    /**
     * Make a view to hold each row.
     * 
     * @see android.widget.ListAdapter#getView(int, android.view.View,
     *      android.view.ViewGroup)
     */
    public View getView(int pos, View convertView, ViewGroup parent) {

        // A ViewHolder keeps references to children views to avoid unneccessary
        // calls
        IndexScreen$JuzzListAdapter$ViewHolder holder;

        if (convertView == null) {
            convertView = inflater.inflate(R.layout.f, null);
            
            holder = new IndexScreen$JuzzListAdapter$ViewHolder();

            holder.numberView = (TextView) convertView.findViewById(R.id.bQ);
            holder.numberView.setOnTouchListener(touchListener);
            holder.numberView.setOnClickListener(clickListener);
            holder.numberView.setOnFocusChangeListener(focusListener);

            LinearLayout mainLayout = (LinearLayout) holder.numberView.getParent();
            mainLayout.setOnFocusChangeListener(containerFocusListener);
            
            convertView.setTag(holder);

        } else {
            holder = (IndexScreen$JuzzListAdapter$ViewHolder) convertView.getTag();
        }

        // now bind the data to the view's children views
        holder.numberView.setTag(pos + 1);
        // The text and the tag both use pos+1, e.g. position 0 shows and tags 1.
        holder.numberView.setText("" + (pos + 1));

        String juzzStart = ChapterHelper.getJuzzStart(pos + 1);
		StringTokenizer tok = new StringTokenizer(juzzStart, ":");
		int surah = new Integer(tok.nextToken().toString());

        // Reset to black on every bind, so a recycled row never keeps a white pressed or focused
        // colour.
        holder.numberView.setTextColor(Color.BLACK);

        return convertView;

    }

}
