/*
 * Binds one AudioListItem into a list row and turns taps on the row's checkbox into toggles of
 * that item's checked flag, which are then reported to an ItemCheckListener; the owning
 * AudioListAdapter passes itself. The adapter's selection mode decides which control shows: the
 * checkbox in selection mode, the folder icon otherwise.
 */
package com.quadalix.iQuran.audio.ui.list;

import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.quadalix.iQuran.R;
import com.quadalix.iQuran.util.QuranUtils;

import app.ui.list.DataListAdapter;
import app.ui.list.DataListHolder;

public class AudioItemViewHolder extends DataListHolder<AudioListItem> implements View.OnClickListener {
    private TextView numberView;
    private ImageView folderIcon;
    private TextView nameView;
    private CheckBox checkBox;
    private AudioListItem item;
    private ItemCheckListener listener;

    public AudioItemViewHolder(ItemCheckListener listener) {
        super();
        this.listener = listener;
    }


    @Override
    public void inflateControlsFromView(View cellView) {
        numberView = cellView.findViewById(R.id.surahnumber);
        nameView = cellView.findViewById(R.id.surahname);
        checkBox = cellView.findViewById(R.id.checkmark);
        folderIcon = cellView.findViewById(R.id.folder_icon);
        // The holder itself handles clicks, acting on whichever item the latest set call stored,
        // so a recycled row toggles its current item.
        checkBox.setOnClickListener(this);
    }

    @Override
    public void set(AudioListItem rowItem, int position, DataListAdapter<AudioListItem> tableViewAdapter) {
        item = rowItem;
        checkBox.setChecked(rowItem.isChecked());
        // Casts the adapter, so set only works when the holder is driven by an AudioListAdapter.
        checkBox.setVisibility(((AudioListAdapter)tableViewAdapter).isSelectionMode()? View.VISIBLE : View.INVISIBLE);
        folderIcon.setVisibility(((AudioListAdapter)tableViewAdapter).isSelectionMode()? View.INVISIBLE : View.VISIBLE);
        switch (rowItem.getType()) {

            // Reciter rows hide the number and show the reciter name; here the number is the
            // reciter index.
            case Reciter:
                numberView.setVisibility(View.GONE);
                nameView.setText(QuranUtils.getReciterName(rowItem.getNumber()));
                folderIcon.setBackgroundResource(R.drawable.folder_icon);
                break;

            case Surah:
                numberView.setVisibility(View.VISIBLE);
                // Concatenation turns the number into text; passing the int straight to setText
                // would be taken as a resource id.
                numberView.setText(""+rowItem.getNumber());
                nameView.setText(QuranUtils.getSurahName(rowItem.getNumber()));
                folderIcon.setBackgroundResource(R.drawable.audio_downloaded_icon);
                break;
        }
    }

    @Override
    public void onClick(View view) {
        boolean newState = !item.isChecked();
        item.setChecked(newState);
        if (listener!=null)
            listener.onItemChecked(item);
    }

    public interface ItemCheckListener {
        public void onItemChecked(AudioListItem item);
    }


}
