/*
 * Fills one row of the mount point list with a folder: the row shows the folder's absolute path,
 * and shows a marker only when that path equals the parent of the app's storage root, so the
 * folder now holding the data stands out.
 */
package com.quadalix.iQuran.screens.settings.sdcard;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.quadalix.iQuran.R;
import com.quadalix.iQuran.bookmarks.StorageManager;

import app.ui.list.DataListAdapter;
import app.ui.list.DataListHolder;

import java.io.File;

class SDCardsMountPointListItemViewHolder extends DataListHolder
{
    private TextView folderNameView;
    private View        currentMarker;
    private File           folder;

    @Override
    public void set(final Object itemData, final int position, final DataListAdapter sourceAdapter)
    {
        bindFolder((File) itemData, position, sourceAdapter);
    }

    @Override
    public void inflateControlsFromView(final View convertView)
    {
        folderNameView = (TextView) convertView.findViewById(R.id.folder_name);
        currentMarker = (ImageView) convertView.findViewById(R.id.current_folder_marker);
    }

    public void bindFolder(final File folder, int position, DataListAdapter sourceAdapter)
    {
        this.folder = folder;

        folderNameView.setText(folder.getAbsolutePath());
        // For example, a root dir of /mnt/sdcard/data has parent /mnt/sdcard, so only the row for
        // /mnt/sdcard is marked; every other row is set to INVISIBLE, so a reused row keeps no
        // stale marker.
        currentMarker.setVisibility(StorageManager.getRootDir(currentMarker.getContext()).getParentFile().getAbsolutePath()
                                               .equals(folder.getAbsolutePath()) ? View.VISIBLE : View.INVISIBLE);
    }
}
