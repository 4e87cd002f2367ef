/*
 * Resolves the app's folders on external storage, caches them, and moves them when the storage
 * root changes. The root comes from the storage-location preference and falls back to the external
 * storage directory. The iQuran base folder sits under that root, and each subfolder getter builds
 * on getBaseDirectory and caches its File in a static field. migrateStorage moves the old tree
 * under a new root, saves that root and clears all seven cached fields so later getters resolve
 * against it. The copy, move and delete helpers recurse through folder trees, and extractTar
 * unpacks plain or gzip tar archives, rejecting entries that resolve outside the target folder.
 */
package com.quadalix.iQuranCommon.data;

import android.content.Context;
import android.os.Environment;

import com.quadalix.iQuranCommon.Helpers.SurahVerseHelper;
import com.quadalix.iQuranCommon.Helpers.TarEntry;
import com.quadalix.iQuranCommon.Helpers.TarInputStream;
import com.quadalix.iQuranCommon.IO.Log;
import com.quadalix.iQuranCommon.R;

import eu.branebex.labs.android.robotools.settings.RTPrefs;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.GZIPInputStream;

public class FileManager
{
    final public static class GeneralConstants
    {
        public static final String appFolderName = "iQuran";
    }

    public final static class AudioConstants
    {
        public static final String audioFolderName = "audio";
        public static final String audioV2FolderName = "audio_v2";
    }

    public final static class TextConstants
    {
        public static final String meta3FolderName = "meta3";
        public static final String metaFolderName = "meta";
        public static final String transFolderName = "trans";
        public static final String bookmarksFolderName = "bookmarks";
    }

    /**
     * Caches stay null until their getter first runs and are set back to null by migrateStorage;
     * until then a changed storage preference does not affect them.
     */
    private static File audioDirectory;
    private static File audioV2Directory;
    private static File meta3Directory;
    private static File metaDirectory;
    private static File transDirectory;
    private static File bookmarksDirectory;
    private static File appDirectory;

    public static final boolean isStorageAvailable()
    {
        return isExternalStorageUsable();
    }

    public static final boolean isExternalStorageUsable()
    {
        String state = Environment.getExternalStorageState();

        // Only the removed, bad-removal, unmountable and unmounted states count as unusable; any
        // other state, such as read-only or shared, returns true.
        if (Environment.MEDIA_REMOVED.equals(state) || Environment.MEDIA_BAD_REMOVAL.equals(state) ||
                Environment.MEDIA_UNMOUNTABLE.equals(state) || Environment.MEDIA_UNMOUNTED.equals(state))
            return false;

        return true;
    }

    public static final synchronized boolean isMigrationNeeded(Context context)
    {
        File storageRoot = getStorageLocation(context);

        // The new location is iQuran under the preferred root, and the old one is iQuran directly
        // under the external storage directory.
        File newStorageLocation = new File(storageRoot, GeneralConstants.appFolderName);

        File oldStorageLocation = new File(Environment.getExternalStorageDirectory(), GeneralConstants.appFolderName);

        // Migration is considered only when the old folder exists, is a directory, and differs
        // from the new path when compared ignoring case.
        if (oldStorageLocation != null && oldStorageLocation.exists()
                && oldStorageLocation.isDirectory()
                && ! oldStorageLocation.getAbsolutePath().equalsIgnoreCase(newStorageLocation.getAbsolutePath()))
        {
            // Example: with the root preference set to /storage/ext, old is /sdcard/iQuran and new
            // is /storage/ext/iQuran; if the new folder already exists this returns true without
            // trying a rename, and otherwise the rename is attempted here, as a side effect.
            if ((newStorageLocation != null && newStorageLocation.exists()))
                return true;

            // A failed rename still needs a migration
            return ! oldStorageLocation.renameTo(newStorageLocation);
        }

        return false;
    }

    public static final synchronized boolean migrateStorage(Context context, String oldRoot, String newRootPath)
    {

        // oldRoot is the full folder to move and is created if missing, while newRootPath is the
        // parent root that iQuran gets appended to.
        final File oldRootDir = new File (oldRoot);
        if (oldRootDir != null) oldRootDir.mkdirs();

        // This root, not the full iQuran path, is what gets saved as the storage-location
        // preference.
        final String absolutePath = String.format("%s", newRootPath);

        final File newRootNewDir = new File(newRootPath, GeneralConstants.appFolderName);
        final String fullAbsolutePath = newRootNewDir.getAbsolutePath();

        final File newRootDir = new File(fullAbsolutePath);
        if (newRootDir != null) newRootDir.mkdirs();

        Log.debug("iQuran", "NEW SD ROOT: " + absolutePath + ", Full Path: " + fullAbsolutePath);

        // When either folder is missing, nothing is copied and the preference stays unchanged, yet
        // the caches are still cleared and true is returned.
        if (newRootDir != null && newRootDir.exists() && newRootDir.isDirectory() && oldRootDir != null && oldRootDir.exists())
        {
            // Any exception in this block, including from the cache and database resets, returns
            // false before the cached folders are cleared.
            try
            {
                SurahVerseHelper.clearCache();
                QuranController.getInstance(context).resetDatabase();
                Log.info("iQuran", "Copying " + oldRootDir.getAbsolutePath() + " To: " + newRootDir.getAbsolutePath());

                // With delete set, each file is copied and then removed, so only empty source
                // folders remain for deleteRecursively to remove.
                FileManager.transferDirectory(oldRootDir, newRootDir, true);

                // Delete old directory.
                if (! FileManager.deleteRecursively(oldRootDir)) {
                    Log.error("iQuran", "Could NOT delete the source directory after migration!");
                }

                // The new root is saved only after the transfer finished without an exception, so
                // a failed copy leaves the old root in effect.
                RTPrefs.setString(context, R.string.prefs_storage_location, absolutePath);

            } catch (Exception e)
            {
                e.printStackTrace();

                Log.error("iQuran", "Copy FAILED: " + e.toString());

                return false;

            }
        }

        // Clearing the caches makes each getter rebuild its folder from the preference just
        // written.
        appDirectory = null;
        audioDirectory = null;
        audioV2Directory = null;
        meta3Directory = null;
        metaDirectory = null;
        transDirectory = null;
        bookmarksDirectory = null;

        try
        {
            // Exceptions while fetching the controller again are only printed and do not change
            // the result.
            QuranController.getInstance(context);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        Log.info("iQuran", "Copying done");

        return true;

    }

    /**
     * Creates the iQuran folder under the storage root on first use; mkdirs failing is not
     * checked, so the returned folder may not exist.
     */
    public static final synchronized File getBaseDirectory(Context context)
    {
        if (appDirectory == null)
        {
            appDirectory = new File(getStorageLocation(context), GeneralConstants.appFolderName);

            if (appDirectory != null) appDirectory.mkdirs();
        }

        return appDirectory;
    }

    public static final synchronized File getAudioV2Directory(Context context)
    {
        if (audioV2Directory == null)
        {
            audioV2Directory = new File(getBaseDirectory(context), AudioConstants.audioV2FolderName);

            if (audioV2Directory != null) audioV2Directory.mkdirs();
        }

        return audioV2Directory;
    }

    /**
     * Unlike the audio_v2, meta3 and trans getters, this one does not create its folder.
     */
    public static final synchronized File getAudioDirectory(Context context)
    {
        if (audioDirectory == null)
        {
            audioDirectory = new File(getBaseDirectory(context), AudioConstants.audioFolderName);
        }

        return audioDirectory;
    }

    public static final synchronized File getMeta3Directory(Context context)
    {
        if (meta3Directory == null)
        {
            meta3Directory = new File(getBaseDirectory(context), TextConstants.meta3FolderName);

            if (meta3Directory != null) meta3Directory.mkdirs();
        }

        return meta3Directory;
    }

    /**
     * Like the audio getter, this does not create the folder on disk.
     */
    public static final synchronized File getMetaDirectory(Context context)
    {
        if (metaDirectory == null)
        {
            metaDirectory = new File(getBaseDirectory(context), TextConstants.metaFolderName);
        }

        return metaDirectory;
    }

    public static final synchronized File getTransDirectory(Context context)
    {
        if (transDirectory == null)
        {
            transDirectory = new File(getBaseDirectory(context), TextConstants.transFolderName);

            if (transDirectory != null) transDirectory.mkdirs();
        }

        return transDirectory;
    }

    /**
     * The bookmarks folder is not created here either.
     */
    public static final synchronized File getBookmarksDirectory(Context context)
    {
        if (bookmarksDirectory == null)
        {
            bookmarksDirectory = new File(getBaseDirectory(context), TextConstants.bookmarksFolderName);
        }

        return bookmarksDirectory;
    }

    /**
     * Example: with the root preference set to /sdcard, the base folder is /sdcard/iQuran, whose
     * parent /sdcard equals the default root, so this returns true.
     */
    public static boolean isDataOnDefaultLocation(Context context)
    {
        File defLocation = Environment.getExternalStorageDirectory();
        if (defLocation != null && ! defLocation.exists()) defLocation.mkdirs();

        File storageRoot = getBaseDirectory(context).getParentFile();

        Log.debug("iQuran", "isDataOnDefaultLocationNow, root: " + storageRoot.getAbsolutePath() + "  Default: " + defLocation.getAbsolutePath());

        return (defLocation.getAbsolutePath().equals(storageRoot.getAbsolutePath()));
    }

    /**
     * The source is deleted only when copyFile returned without throwing, and a failed delete is
     * only logged.
     */
    public static void moveFile(File inputPath, File outputFile) throws IOException
    {
        copyFile(inputPath, outputFile);

        // Delete the source.
        if (! FileManager.deleteRecursively(inputPath)) {
            Log.error("iQuran", "Could NOT delete the directory after move: " + inputPath.getAbsolutePath());
        }
    }

    public static void copyFile(File inputPath, File outputFile) throws IOException
    {
        InputStream fis = null;
        OutputStream fos = null;

        try
        {
            // When the target is an existing directory, nothing is copied and the method returns
            // silently; errors from this check are ignored.
            if (outputFile.exists() && outputFile.isDirectory()) return;
        }
        catch (Exception ex) {}

        if (! outputFile.exists())
        {
            outputFile.createNewFile();
        }

        try
        {
            fis = new FileInputStream(inputPath);
            fos = new FileOutputStream(outputFile);

            int size = 0;

            byte[] buffer = new byte[1024];

            // Copies 1024 bytes at a time until read returns -1 at the end of the stream.
            while((size = fis.read(buffer)) > 0)
            {
                fos.write(buffer, 0 , size);
            }

        }
        catch (Exception e)
        {
            e.printStackTrace();
            // Every failure, checked or not, reaches callers as an IOException, and the finally
            // block closes whichever streams were opened.
            throw new IOException(e);
        }
        finally
        {
            if (fis != null) fis.close();
            if (fos != null) fos.close();
        }
    }

    /**
     * Each target folder is made with a single-level mkdir before its contents are written, so
     * only outputDir's parent must already exist. With delete set, files are moved, but the source
     * folders themselves are left in place.
     */
    public static void transferDirectory(File inputPath, File outputDir, boolean delete) throws IOException
    {
        if (! outputDir.exists()) outputDir.mkdir();

        for (File inputFile : inputPath.listFiles())
        {
            String name = inputFile.getName();
            File outputFile = new File(outputDir, name);

            if (inputFile.isDirectory())
            {
                transferDirectory(inputFile, outputFile, delete);
            }
            else
            {
                if (delete)
                    moveFile(inputFile, outputFile);
                else
                    copyFile(inputFile, outputFile);
            }
        }
    }

    /**
     * Children are deleted first because File.delete fails on a non-empty directory. The result
     * reflects only the top entry, so a child that could not be deleted shows up as that entry
     * failing.
     */
    public static boolean deleteRecursively(File directory)
    {
        if (directory.isDirectory())
        {
            for (File child : directory.listFiles())
                deleteRecursively(child);
        }

        return directory.delete();
    }

    public static void extractTar(File tarFile, File outputDir, boolean uncompressed) throws IOException
    {
        if (tarFile == null || tarFile.isDirectory())
        {
            throw new IllegalArgumentException("Input file object must be not null and be a file, not a directory");
        }

        // Both a missing file and an empty file are rejected before any output is written.
        if (!tarFile.exists() || tarFile.length() == 0)
        {
            throw new IllegalArgumentException("Input tar file not exists or zero-length.");
        }

        outputDir.mkdirs();

        TarInputStream in;
        if (uncompressed)
        {
            in = new TarInputStream(new FileInputStream(tarFile));
        } else
        {
            in = new TarInputStream(new GZIPInputStream(new FileInputStream(tarFile)));
        }

        TarEntry entry;
        while ((entry = in.getNextEntry()) != null)
        {
            String name = entry.getName();

            // Such names are lower-cased and every "mp3" in them becomes "dat", so "Sura1.MP3" is
            // written as "sura1.dat".
            if (name.toLowerCase().endsWith("mp3"))
            {
                name = name.toLowerCase().replaceAll("mp3", "dat");
            }

            File outFile = new File(outputDir, name);

            // The check runs before anything is written for the entry, and the stream is closed
            // before the exception is thrown.
            if (!isInsideDirectory(outputDir, outFile))
            {
                in.close();
                throw new IOException("Tar entry is outside of the target directory: " + entry.getName());
            }

            if (entry.isDirectory())
            {
                outFile.mkdir();
                continue;
            } else
            {
                // Writing the file needs its parent folder to exist already, either from an
                // earlier directory entry or from outputDir.mkdirs above.
                FileOutputStream fos = new FileOutputStream(outFile);
                in.copyEntryContents(fos);
                fos.close();
            }
        }

        in.close();
    }

    /**
     * Canonical paths resolve ".." and links. Example: with base /sd/iQuran/audio, the entry
     * "../x" resolves to /sd/iQuran/x and is rejected. The appended separator keeps
     * /sd/iQuran/audio2 from counting as inside /sd/iQuran/audio.
     */
    private static boolean isInsideDirectory(File directory, File file) throws IOException
    {
        String base = directory.getCanonicalPath();
        String path = file.getCanonicalPath();
        String prefix = base.endsWith(File.separator) ? base : base + File.separator;
        return path.equals(base) || path.startsWith(prefix);
    }

    public static File getStorageLocation(Context context)
    {
        // Returns the saved root preference, or the external storage directory when none is
        // stored, without the iQuran folder appended.
        return new File(RTPrefs.getString(context, R.string.prefs_storage_location, Environment.getExternalStorageDirectory().getAbsolutePath()));
    }


}
