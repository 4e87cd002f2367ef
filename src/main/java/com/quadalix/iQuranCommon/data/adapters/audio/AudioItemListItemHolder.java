/*
 * Binds one audio manager row to an AudioItem. Widgets are cached once; each bind then shows
 * either a checkbox (selection mode) or a folder icon, and fills the name and number by item type.
 * A checkbox click flips the model's selected flag itself before calling the listener, which in
 * this package is the AudioManagerListAdapter.
 */
package com.quadalix.iQuranCommon.data.adapters.audio;

import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.quadalix.iQuranCommon.Helpers.ChapterHelper;
import com.quadalix.iQuranCommon.R;

import eu.branebex.labs.android.robotools.ui.lists.RTListAdapter;
import eu.branebex.labs.android.robotools.ui.lists.RTListHolder;

public class AudioItemListItemHolder extends RTListHolder implements View.OnClickListener {

    private TextView numberView;

    private TextView nameView;

    private CheckBox checkBox;

    private AudioItem item;

    private AudioItemListItemHolder$AudioItemListItemHolderEventListener listener;

    private ImageView folderIcon;


    @Override
    public void set(Object object, int i, RTListAdapter adapter) {
        // The adapter hands rows over as Object, so anything that is not an AudioItem fails this
        // cast.
        bind((AudioItem) object, i, adapter);
    }

    public AudioItemListItemHolder(AudioItemListItemHolder$AudioItemListItemHolderEventListener l)
    {
        listener = l;
    }

    @Override
    public void inflateControlsFromView(View view) {

        numberView = (TextView) view.findViewById(R.id.surahnumber);
        nameView = (TextView) view.findViewById(R.id.surahname);
        checkBox = (CheckBox) view.findViewById(R.id.checkmark);
        folderIcon = (ImageView) view.findViewById(R.id.folder_icon);

        // Only the checkbox is wired to onClick in this holder.
        checkBox.setOnClickListener(this);
    }

    public void bind(AudioItem audioItem, int i, RTListAdapter adapter) {
        item = audioItem;

        checkBox.setChecked(audioItem.getSelected());
        // The adapter must be an AudioManagerListAdapter; exactly one of the checkbox and the
        // folder icon is visible, depending on its selection mode.
        checkBox.setVisibility(((AudioManagerListAdapter)adapter).getSelectionMode() ? View.VISIBLE : View.INVISIBLE);
        folderIcon.setVisibility(!((AudioManagerListAdapter)adapter).getSelectionMode() ? View.VISIBLE : View.INVISIBLE);

        switch (audioItem.getType())
        {
            case Reciter:

                // GONE rather than INVISIBLE, so the hidden number takes no layout space.
                numberView.setVisibility(View.GONE);

                nameView.setText(ChapterHelper.getReciterName(audioItem.getNumber()));

                folderIcon.setBackgroundResource(R.drawable.folder_icon);

                break;

            case Surah:

                numberView.setVisibility(View.VISIBLE);
                numberView.setText(""+audioItem.getNumber());

                nameView.setText(ChapterHelper.getSurahName(audioItem.getNumber()));

                folderIcon.setBackgroundResource(R.drawable.audio_downloaded_icon);

                break;
        }
    }

    @Override
    public void onClick(View v) {

        // Relies on bind having set item first; the flag is flipped before the listener runs, so
        // the listener already sees the new state.
        item.setSelected(!item.getSelected());

        if (listener != null)
            listener.onItemClicked(item);
    }
}
