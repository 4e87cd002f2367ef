package com.quadalix.iQuranCommon.data.adapters.files;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.quadalix.iQuranCommon.R;
import com.quadalix.iQuranCommon.data.FileManager;

import eu.branebex.labs.android.robotools.ui.lists.RTListAdapter;
import eu.branebex.labs.android.robotools.ui.lists.RTListHolder;

import java.io.File;

/**
 * List row for one writable mount point, showing its absolute path and a marker on the current
 * one.
 */
class SDCardsMountPointListItemViewHolder extends RTListHolder
{
    private TextView folderNameView;
    private View        currentMarker;
    private File           folder;

    @Override
    public void set(final Object itemData, final int position, final RTListAdapter sourceAdapter)
    {
        bindFolder((File) itemData, position, sourceAdapter);
    }

    @Override
    public void inflateControlsFromView(final View convertView)
    {
        folderNameView = (TextView) convertView.findViewById(R.id.folder_name);
        currentMarker = (ImageView) convertView.findViewById(R.id.current_folder_marker);
    }

    public void bindFolder(final File folder, int position, RTListAdapter sourceAdapter)
    {
        this.folder = folder;

        folderNameView.setText(folder.getAbsolutePath());
        // The marker shows only when this folder is the parent of the base directory. Paths are
        // compared as strings, so the same folder reached by another path shows no marker.
        currentMarker.setVisibility(FileManager.getBaseDirectory(currentMarker.getContext()).getParentFile().getAbsolutePath()
                                               .equals(folder.getAbsolutePath()) ? View.VISIBLE : View.INVISIBLE);
    }
}
