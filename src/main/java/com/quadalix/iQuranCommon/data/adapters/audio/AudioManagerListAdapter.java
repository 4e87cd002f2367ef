/*
 * Lists audio on two levels. With no reciter chosen, it lists reciters that have audio for at
 * least one surah; after selectReciter, it lists that reciter's surahs that have audio, and
 * clearReciter goes back. Rows carry their own selected flag, so counting and collecting
 * selections walk the loaded data. Both checkbox clicks and toggleItem end in notifyDataSetChanged
 * plus onSelectionChanged.
 */
package com.quadalix.iQuranCommon.data.adapters.audio;

import android.content.Context;
import android.view.View;

import com.quadalix.iQuranCommon.Helpers.AudioHelper;
import com.quadalix.iQuranCommon.Helpers.ChapterHelper;
import com.quadalix.iQuranCommon.R;

import eu.branebex.labs.android.robotools.ui.lists.RTListAdapter;
import eu.branebex.labs.android.robotools.ui.lists.RTListHolder;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class AudioManagerListAdapter extends RTListAdapter implements AudioItemListItemHolder$AudioItemListItemHolderEventListener {

    private boolean selectionMode;

    /**
     * Null means the reciter level is shown; otherwise the surahs of this reciter are shown.
     */
    private AudioItem reciter;

    private AudioManagerListAdapter$AudioManagerListAdapterEventsListener listener;

    private Context context;

    public AudioManagerListAdapter$AudioManagerListAdapterEventsListener getListener() {
        return listener;
    }

    public void setListener(AudioManagerListAdapter$AudioManagerListAdapterEventsListener eventsListener) {
        this.listener = eventsListener;
    }

    public AudioManagerListAdapter(Context context) {
        super(context);
        this.context = context;
    }

    public boolean clearReciter()
    {
        if (reciter != null)
        {
            reciter = null;
            refresh();
            // True tells the caller a level was left; false means the reciter list was already
            // showing.
            return true;
        }

        return false;
    }

    public boolean hasReciter()
    {
        return reciter != null;
    }

    public boolean getSelectionMode() {
        return selectionMode;
    }

    public void setSelectionMode(boolean selectionMode) {

        this.selectionMode = selectionMode;

        // Leaving selection mode clears every item's flag; entering it keeps existing flags.
        if (!selectionMode)
        {
            for (AudioItem item : (List<AudioItem>)data)
            {
                item.setSelected(false);
            }
        }

        notifyDataSetChanged();
    }

    @Override
    protected RTListHolder createListHolder() {
        return new AudioItemListItemHolder(this);
    }

    @Override
    protected Collection loadDataInBackgroundThread() {

        List list = new ArrayList();

        if (reciter == null)
        {
            // Reciters that have audio for at least one surah
            for (int i = 0; i < ChapterHelper.getReciterCount(); i++) {

                // Only reciter index 1 is checked against the exclusion, and only while the filter
                // flag is on.
                if ( i == 1 && ChapterHelper.filterReciters) {
                    if (AudioHelper.isReciterExcluded(i)) {
                        continue;
                    }
                }



                // Surahs are scanned from 1 to 114 until the first one with audio, so each reciter
                // is added at most once. For example, a reciter whose only audio is surah 36 is
                // found on the 36th check.
                for (int s = 1; s <= 114; s++)
                {
                    try
                    {
                        // An exception from this check is swallowed, so that surah counts as
                        // having no audio and the scan goes on.
                        if (AudioHelper.hasSurahAudio(i, s, ctx))
                        {
                            list.add(new AudioItem(ItemType.Reciter, i));
                            break;
                        }

                    }
                    catch (Exception ex)
                    {

                    }

                }
            }
        }
        else
        {
            // Surahs of the chosen reciter that have audio
            for (int s = 1; s <= 114; s++)
            {
                // Unlike the reciter scan, exceptions here are not caught in this method.
                if (AudioHelper.hasSurahAudio(reciter.getNumber(), s, ctx))
                {
                    list.add(new AudioItem(ItemType.Surah, s));
                }
            }
        }

        return list;
    }

    @Override
    protected int getListItemLayoutResource(int i) {
        return R.layout.view_audiomanager_list_item;
    }

    @Override
    protected View createListItemView(int i) {
        return null;
    }

    public void selectReciter(AudioItem audioItem) {
        // Surah items are ignored, so passing one neither changes the level nor refreshes.
        if (audioItem.getType() == ItemType.Reciter)
        {
            reciter = audioItem;
            refresh();
        }
    }

    public int countSelected() {
        int count = 0;

        for (AudioItem item : (List<AudioItem>)data)
            if (item.getSelected())
                count++;

        return count;
    }

    public void toggleItem(int position) {

        // An out-of-range position changes nothing, but the list is still redrawn and the listener
        // is still notified.
        if ((getCount() > 0) && (position >= 0) && (position < getCount()))
        {
            AudioItem item = (AudioItem) getItem(position);
            item.setSelected(!item.getSelected());
        }

        notifyDataSetChanged();

        if (listener != null)
            listener.onSelectionChanged();
    }

    @Override
    public void onItemClicked(AudioItem item) {
        // The holder has already flipped the item's flag; this only redraws rows and forwards the
        // change.
        notifyDataSetChanged();

        if (listener != null)
            listener.onSelectionChanged();
    }

    public AudioItem getReciter() {
        return reciter;
    }

    public List getSelectedItems() {

        List list = new ArrayList();

        for (AudioItem item : (List<AudioItem>)data)
            if (item.getSelected())
            {
                list.add(item);
            }

        return list;
    }
}
