/*
 * Backs a single-choice list with one row per string in the given array, each row holding a label
 * and a radio button. Only the row whose index equals the screen's current value is checked, read
 * from getSurahBubble() in mode 1 or getVerseRange() in mode 2. Rows are recycled through a
 * ViewHolder kept in the view's tag, so every bind rewrites both the label and the radio state.
 */
package com.quadalix.iQuran.audio.ui;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RadioButton;
import android.widget.TextView;

import com.quadalix.iQuran.R;
import com.quadalix.iQuran.logging.Logger;
import com.quadalix.iQuran.screens.surah.SurahRepeatBubbleScreen;

public class SurahRepeatAdapter extends BaseAdapter {

    /**
     * Row labels; getCount() reads its length, so the array must be non-null before the list
     * binds.
     */
    private String[] items = null;
    private LayoutInflater inflater;
    private SurahRepeatBubbleScreen screen;
    private int mode;
    /**
     * Cached row controls plus the position and mode last bound, reachable through both the row's
     * tag and the label's tag.
     */
    public static class ViewHolder {
        public TextView label;
        public RadioButton radioButton;
        public int position;
        public int mode;
    }


    public SurahRepeatAdapter(SurahRepeatBubbleScreen screen, int mode, String[] list){
        super();
        this.items = list;
        this.mode = mode;
        this.screen = screen;
    }

    @Override
    public int getCount() {
        return items.length;
    }

    @Override
    public Object getItem(int position) {
        // Returns the boxed position, not the label string.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Created lazily from the screen, which serves as the Context.
        if (inflater == null)
            inflater = LayoutInflater.from(screen);

        ViewHolder holder;
        Logger.debug("iQuran Audio", "Position: " + position);;
        final View view;
        if (convertView == null) {
            view = inflater.inflate(R.layout.single_checkbox_row, null);
            holder = new ViewHolder();
            holder.label = view.findViewById(R.id.TextViewCheck);
            holder.radioButton = view.findViewById(R.id.RadioButton);
            view.setTag(holder);
        } else {
            view = convertView;
            holder = (ViewHolder) view.getTag();
        }
        holder.mode = this.mode;
        holder.position = position;
        holder.label.setText(items[position]);
        holder.label.setTag(holder);
        // A recycled row may still be checked from an earlier position; clearing it first keeps
        // rows unchecked in any mode other than 1 or 2.
        if (holder.radioButton.isChecked())
            holder.radioButton.setChecked(false);

        if (this.mode == 1) {
            if (position == screen.getSurahBubble()) {
                Logger.debug("iQuran Audio", "     Found position: " + position + " for Surah Repeat, checked: " + holder.radioButton.isChecked());
                holder.radioButton.setChecked(true);
                Logger.debug("iQuran Audio", " and now: " + holder.radioButton.isChecked());
            } else {
                holder.radioButton.setChecked(false);
            }
        } else if (this.mode == 2) {
            if (position == screen.getVerseRange()) {
                Logger.debug("iQuran Audio", "     Found position: " + position + " for Verse Range, checked: " + holder.radioButton.isChecked());
                holder.radioButton.setChecked(true);
                Logger.debug("iQuran Audio", "          and now: " + holder.radioButton.isChecked());
            } else {
                holder.radioButton.setChecked(false);
            }
        }
        return view;
    }

}
