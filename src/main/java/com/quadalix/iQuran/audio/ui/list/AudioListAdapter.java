/*
 * Drives a two-level list of downloaded audio. With no reciter chosen it shows one Reciter row per
 * reciter that has at least one downloaded surah; after selectReciter it shows one Surah row per
 * downloaded surah of that reciter, and clearReciterSelection goes back. Both switches call
 * refresh(), and loadDataInBackgroundThread builds the rows from selectedReciter. Rows carry
 * checked flags that its own holders flip, and the adapter counts and collects them and tells a
 * SelectionListener after every change.
 */
package com.quadalix.iQuran.audio.ui.list;

import android.content.Context;
import android.view.View;

import com.quadalix.iQuran.R;
import com.quadalix.iQuran.util.AudioFiles;
import com.quadalix.iQuran.util.QuranUtils;

import app.ui.list.DataListAdapter;
import app.ui.list.DataListHolder;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class AudioListAdapter extends DataListAdapter<AudioListItem> implements AudioItemViewHolder.ItemCheckListener {
    /**
     * Null means the reciter level is shown; loadDataInBackgroundThread reads it to choose which
     * level to build.
     */
    private AudioListItem selectedReciter;
    private SelectionListener listener;
    private boolean selectionMode;

    public AudioListAdapter(Context context) {
        super(context);
    }

    public void setSelectionListener(SelectionListener listener) {
        this.listener = listener;
    }

    public void selectReciter(AudioListItem item) {
        // Surah items are ignored, so only a reciter row can open the surah level.
        if (item.getType() == ItemType.Reciter) {
            selectedReciter = item;
            refresh();
        }
    }

    public void toggleItem(int position) {
        // An out-of-range position changes no flag but still redraws and notifies the listener.
        if (getCount() > 0 && position >= 0 && position < getCount()) {
            AudioListItem item = getItem(position);
            item.setChecked(!item.isChecked());
        }
        notifyDataSetChanged();
        if (listener!=null)
            listener.onSelectionChanged();
    }


    public boolean clearReciterSelection() {
        if (selectedReciter != null) {
            selectedReciter = null;
            refresh();
            return true;
        } else
            return false;
    }

    public AudioListItem getSelectedReciter() {
        return selectedReciter;
    }

    public List<AudioListItem> getCheckedItems() {
        List<AudioListItem> checkedList = new ArrayList<AudioListItem>();
        for (AudioListItem item : items) {
            if (item.isChecked())
                checkedList.add(item);
        }
        return checkedList;
    }

    public int getCheckedCount() {
        int count = 0;
        for (AudioListItem item : items) {
            if (item.isChecked())
                count ++;
        }
        return count;
    }

    public boolean isSelectionMode() {
        return selectionMode;
    }

    public void setSelectionMode(boolean selectionMode) {
        this.selectionMode = selectionMode;
        // Leaving selection mode unchecks every row, so getCheckedCount() then returns 0.
        if (!selectionMode) { // Clear selections
             for (AudioListItem item : items)
                 item.setChecked(false);
        }
        notifyDataSetChanged();
    }

    @Override
    protected DataListHolder<AudioListItem> createListHolder(int layoutId) {
        return new AudioItemViewHolder(this);
    }

    @Override
    protected View createListItemView(int layoutId) {
        return null;
    }

    @Override
    protected int getListItemLayoutResource(int row) {
        return R.layout.view_audiomanager_list_item;
    }

    @Override
    protected Collection<AudioListItem> loadDataInBackgroundThread() {
        List<AudioListItem> items = new ArrayList<AudioListItem>();

        if (selectedReciter == null) {
            for (int reciterNumber = 0; reciterNumber < QuranUtils.getReciterCount(); reciterNumber++) {

                // usesAlternateFolder returns true for 1 unconditionally, so reciter 1 never gets
                // a row at this level.
                if (reciterNumber == 1) {
                    if (AudioFiles.usesAlternateFolder(reciterNumber))
                        continue;
                }

                // Stops at the first downloaded surah, so each reciter is added at most once; an
                // exception for one surah just moves on to the next.
                for (int surahNumber = 1; surahNumber <= 114; surahNumber++) {
                    try {
                        if (AudioFiles.isVerseDownloaded(reciterNumber, surahNumber, context)) {
                            items.add(new AudioListItem(ItemType.Reciter, reciterNumber));
                            break;
                        }
                    } catch (Exception e) {

                    }
                }

            }
        } else {
            // Surahs 1 to 114 are checked in order, so rows come out in surah order.
            for (int surahNumber = 1; surahNumber <= 114; surahNumber++) {
                if (AudioFiles.isVerseDownloaded(selectedReciter.getNumber(), surahNumber, context)) {
                    items.add(new AudioListItem(ItemType.Surah, surahNumber));
                }
            }
        }
        return items;
    }

    @Override
    public void onItemChecked(AudioListItem item) {
        notifyDataSetChanged();
        if (listener!=null)
            listener.onSelectionChanged();
    }

    public interface SelectionListener {
        public void onSelectionChanged();
    }
}
