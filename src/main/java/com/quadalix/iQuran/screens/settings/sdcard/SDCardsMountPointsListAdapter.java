/*
 * Builds, in a background load, the list of folders the user can pick as storage. It takes
 * writable, visible directories directly under /mnt, and, when primary storage is not removable,
 * adds readable and writable mount points parsed from the output of the mount command. Each row is
 * bound by SDCardsMountPointListItemViewHolder from one layout.
 */
package com.quadalix.iQuran.screens.settings.sdcard;

import android.content.Context;
import android.os.Environment;
import android.view.View;

import com.quadalix.iQuran.R;

import app.ui.list.DataListAdapter;
import app.ui.list.DataListHolder;

import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;

public class SDCardsMountPointsListAdapter extends DataListAdapter
{
    public SDCardsMountPointsListAdapter(final Context context)
    {
        super(context);
        refresh();
    }

    @Override
    protected int getListItemLayoutResource(final int i)
    {
        return R.layout.view_mountpointmanager_list_item;
    }

    @Override
    protected DataListHolder createListHolder(int layoutId)
    {
        return new SDCardsMountPointListItemViewHolder();
    }

    @Override
    protected View createListItemView(int position) { return null; }

    @Override
    protected Collection loadDataInBackgroundThread()
    {
        List<File> folders = new ArrayList<File>();

        File mnt = new File("/mnt");
        File[] files = mnt.listFiles();
        // listFiles returns null when /mnt cannot be listed, so the list then holds only mount
        // point candidates.
        if (files != null)
        {
            for (File file : files)
            {
                if (isWritableDirectory(file)) folders.add(file);
            }
        }

        // With non-removable primary storage, look for additional cards among the mount points
        if (!Environment.isExternalStorageRemovable())
        {
            HashSet<String> mountPoints = readMountPoints();
            for(String path : mountPoints)
            {
                File folder = new File(path);
                // File equality compares paths, so a mount point already found under /mnt is not
                // added twice; the other checks are those of isWritableDirectory plus a read
                // check.
                if (folder.exists()
                    && !folders.contains(folder) // Dup
                    && !folder.isHidden()
                    && folder.isDirectory()
                    && folder.canRead()
                    && folder.canWrite()) folders.add(folder);
            }
        }
        return folders;
    }

    static public HashSet readMountPoints()
    {
        HashSet<String> mountPoints = new HashSet<String>();
        String mountPointsLog = "";

        try
        {
            ProcessBuilder pBuilde = new ProcessBuilder();
            pBuilde.command("mount");

            pBuilde.redirectErrorStream(true);
            Process process = pBuilde.start();

            // The output is read only after the process has exited; any exception leaves the log
            // empty, and an empty set is then returned.
            process.waitFor();
            InputStream in = process.getInputStream();
            byte[] re = new byte[1024];
            int count;
            while ((count = in.read(re)) != -1)
            {
                mountPointsLog = mountPointsLog + new String(re, 0, count);
            }
            in.close();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        // Keep read-write vold mounts with a common card filesystem, skipping app containers (asec)
        String[] lines = mountPointsLog.split("\n");
        for (String log : lines)
        {
            // The regex must match the whole line, case-insensitively, with a filesystem name
            // followed later by rw. For a line such as "/dev/block/vold/179:1 /mnt/sdcard vfat
            // rw,dirsync 0 0", the columns starting with / are the device and /mnt/sdcard; the
            // device contains vold and is dropped, so only /mnt/sdcard is kept.
            if (!log.toLowerCase(Locale.US).contains("asec") && log.matches("(?i).*vold.*(vfat|ntfs|exfat|fat32|ext3|ext4).*rw.*"))
            {
                String columns[] = log.split(" ");
                for (String column : columns)
                {
                    if (column.startsWith("/") && !column.toLowerCase(Locale.US).contains("vold")) mountPoints.add(column);
                }
            }
        }

        return mountPoints;
    }


    private boolean isWritableDirectory(File file)
    {
        return file != null && file.exists() && file.isDirectory() && file.canWrite() && !file.isHidden();
}
}
