/*
 * Lets the user pick playback options from a sectioned list, with one section for how playback
 * moves across surahs and one for how many verses are grouped. Each choice is a row index, saved
 * at once to the ChapterHelper preferences under currSurahBubble or currVerseRange. Both are read
 * back in onCreate, with 0 as the default. Taps go through selectItem, which unchecks the other
 * visible rows of the same section, checks the tapped one and keeps the two choices consistent.
 */
package com.quadalix.iQuranCommon.Activities;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.quadalix.iQuranCommon.Helpers.ChapterHelper;
import com.quadalix.iQuranCommon.IO.Log;
import com.quadalix.iQuranCommon.R;
import com.quadalix.iQuranCommon.Views.SectionedAdapter;
import com.quadalix.iQuranCommon.data.adapters.SectionedItemsArrayAdapter;

public class SurahRepeatBubbleScreen extends BaseQuranActivity {

    private ListView listView;
    private int currSurah = 0;
    private int currVerseRange = 0;

    /**
     * Supplies the section header rows. A recycled header view is reused, otherwise
     * sectionlistheader is inflated, and only the caption text changes.
     */
    private SectionedAdapter sectionedAdapter = new SectionedAdapter() {
        @Override
        protected View getHeaderView(String caption, int index, View convertView,
                                     ViewGroup parent) {
            TextView result;

            if (convertView != null)
                result = (TextView) convertView;
            else {
                result = (TextView) getLayoutInflater().inflate(R.layout.sectionlistheader, null);
            }

            result.setText(caption);
            return (result);
        }
    };

    @SuppressWarnings("deprecation")
    @Override
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);

        setContentView(R.layout.sectionlist);

        setActionBarTitle(getResources().getString(R.string.play_options));

        SharedPreferences prefs = getSharedPreferences(ChapterHelper.getPreferencesName(),
                Context.MODE_PRIVATE);
        // These are read before the adapters are built; when nothing is stored, both start at row
        // 0.
        currSurah = prefs.getInt("currSurahBubble", 0);
        currVerseRange = prefs.getInt("currVerseRange", 0);

        Log.log("iQuran",
                "Curr Surah Repeat: " + currSurah + "   Verse Range: "
                        + getCurrVerseRange());

        // Surah options section
        String[] items1 = {getResources().getString(R.string.stop_at_surah),
                getResources().getString(R.string.play_surah_by_surah),
                getResources().getString(R.string.repeat_current_surah_group),};

        SectionedItemsArrayAdapter itemsArrayAdapter = new SectionedItemsArrayAdapter(
                this, 1, items1);

        sectionedAdapter.addSection(
                getResources().getString(R.string.surah_options), itemsArrayAdapter);

        // Verse grouping section
        String[] items2 = {
                getResources().getString(R.string.play_verse_by_verse),
                getResources().getString(R.string.play_next_1_aya),
                getResources().getString(R.string.play_next_2_verse),
                getResources().getString(R.string.play_next_3_verse),
                getResources().getString(R.string.play_next_5_verse),
                getResources().getString(R.string.play_next_10_verse),
                getResources().getString(R.string.play_next_15_verse),
                getResources().getString(R.string.play_next_20_verse),
                getResources().getString(R.string.play_next_30_verse),
                getResources().getString(R.string.play_next_50_verse),};

        SectionedItemsArrayAdapter itemsArrayAdapter2 = new SectionedItemsArrayAdapter(
                this, 2, items2);

        sectionedAdapter.addSection(
                getResources().getString(R.string.grouped_verses),
                itemsArrayAdapter2);

        listView = (ListView) findViewById(R.id.List);

        listView.setAdapter(sectionedAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView parent, View view, int pos,
                                    long id) {

                // The row's ViewHolder comes from the view tag. Any exception thrown while
                // selecting is caught, and the tap is dropped.
                SectionedItemsArrayAdapter.ViewHolder holder = (SectionedItemsArrayAdapter.ViewHolder) view
                        .getTag();

                try {
                    selectItem(holder);
                } catch (Exception e) {
                }
            }
        });
    }

    private void selectItem(SectionedItemsArrayAdapter.ViewHolder holder) {
        // Deselect the visible items of the same group.
        int vis = listView.getLastVisiblePosition() + 1
                - listView.getFirstVisiblePosition();

        // Only attached rows are scanned, because getChildAt counts from the first visible row.
        // With rows 4 to 11 on screen, vis is 8 and children 0 to 7 are checked.
        for (int i = 0; i < vis; i++) {
            View v = listView.getChildAt(i);
            if (v != null) {
                SectionedItemsArrayAdapter.ViewHolder vh = (SectionedItemsArrayAdapter.ViewHolder) v
                        .getTag();
                if (vh != null) {
                    // Rows without a checkbox, or of the other mode, are left alone, so each
                    // section keeps its own single choice.
                    if (vh.checkBox != null && vh.mode == holder.mode) {
                        if (vh.checkBox.isChecked()) {
                            Log.log("iQuran", "   toggling position: " + vh.position);
                            vh.checkBox.setChecked(false);
                            vh.label.setTextColor(Color.WHITE);
                        }
                    }
                }

            }
        }

        // The tapped row is checked last, so it stays the only checked visible row of its section.
        if (holder != null && holder.checkBox != null) {
            holder.checkBox.setChecked(true);
            holder.label.setTextColor(Color.WHITE);
        }

        SharedPreferences prefs = getSharedPreferences(ChapterHelper.getPreferencesName(),
                Context.MODE_PRIVATE);

        // holder.mode picks the branch: 1 stores a surah choice and 2 a verse grouping. Any other
        // mode saves nothing.
        if (holder != null && holder.mode == 1) {
            boolean changed = false;
            // Change Sura
            currSurah = holder.position;
            Editor prefEdit = prefs.edit();
            prefEdit.putInt("currSurahBubble", currSurah);
            // Surah row 1 is never stored together with a grouping other than 0, so choosing it
            // resets the grouping to 0 in the same commit.
            if (currSurah == 1) {
                changed = true;
                currVerseRange = 0;
                prefEdit.putInt("currVerseRange", getCurrVerseRange());
            }
            prefEdit.commit();
            // Visible rows are redrawn only when the other setting was reset too.
            if (changed)
                listView.invalidateViews();
        } else if (holder != null
                && holder.mode == 2) {
            boolean changed = false;
            // Change verse grouping
            currVerseRange = holder.position;
            Editor prefEdit = prefs.edit();
            prefEdit.putInt("currVerseRange", getCurrVerseRange());
            // Any grouping other than row 0 moves a surah choice of row 1 back to row 0, in the
            // same commit.
            if (getCurrVerseRange() != 0 && currSurah == 1) {
                changed = true;
                currSurah = 0;
                prefEdit.putInt("currSurahBubble", currSurah);
            }
            // For example, with currSurah at 1, tapping grouping row 3 stores currVerseRange 3 and
            // currSurah 0 together, then redraws the list.
            prefEdit.commit();
            if (changed)
                listView.invalidateViews();
        }
    }

    /**
     * Returns currSurah, the surah row last chosen or loaded from preferences.
     */
    public int setupActionBar() {
        return currSurah;
    }

    /**
     * Returns the grouping row index kept in currVerseRange.
     */
    public int getCurrVerseRange() {
        return currVerseRange;
    }
}
