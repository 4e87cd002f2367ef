/*
 * Resolves and caches the app's folder tree on device storage and moves that tree when a new
 * storage root is chosen. The root is an iQuran folder under the path saved in preferences, which
 * falls back to the external storage directory. Each subfolder getter builds on getRootDir and
 * caches its File in a static field under the class lock. changeStorageLocation closes the verse
 * database, resets the bookmark store, copies the tree, deletes the old one, saves the new root
 * and clears every cached folder, so the next getter calls rebuild paths from the new preference.
 * isStorageAvailable keeps its own five-second cache of the external storage state.
 */
package com.quadalix.iQuran.bookmarks;

import android.content.Context;
import android.os.Environment;

import com.quadalix.iQuran.R;
import com.quadalix.iQuran.logging.Logger;
import com.quadalix.iQuran.logging.Prefs;
import com.quadalix.iQuran.util.VerseHelper;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

public class StorageManager {

   /**
    * Treats the removed, bad-removal, unmountable and unmounted states as unavailable and any
    * other state as available. A result is reused for 5000 ms: a check at time t answers calls up
    * to t+5000 without querying again. This method is not synchronized, unlike the folder getters.
    */
   public static boolean isStorageAvailable() {
      if (lastStorageCheck != 0 && System.currentTimeMillis() - lastStorageCheck <=5000)
         return storageAvailable;

      String state = Environment.getExternalStorageState();

      if (Environment.MEDIA_REMOVED.equals(state) ||
          Environment.MEDIA_BAD_REMOVAL.equals(state) ||
          Environment.MEDIA_UNMOUNTABLE.equals(state) ||
          Environment.MEDIA_UNMOUNTED.equals(state)) {

         lastStorageCheck = System.currentTimeMillis();
         storageAvailable = false;
         return false;
      }

      lastStorageCheck = System.currentTimeMillis();
      storageAvailable = true;
      return true;
   }

   private static File rootDir = null;
   private static File audioDir = null;
   private static File audioV2Dir = null;
   private static File metaDir = null;
   private static File transDir = null;
   private static File bookmarksDir = null;
   /**
    * Time in milliseconds of the last real state query; 0 means none has run yet.
    */
   private static long lastStorageCheck;
   private static boolean storageAvailable;

   /**
    * Unlike the meta, trans and audio_v2 getters, this one does not create the folder.
    */
   public static synchronized File getAudioDir(Context context) {
      if (audioDir == null)
         audioDir = new File(getRootDir(context), "audio");

      return audioDir;
   }

   public static synchronized File getAudioV2Dir(Context context) {
      if (audioV2Dir == null) {
         audioV2Dir = new File(getRootDir(context), "audio_v2");
         if (audioV2Dir != null)
            audioV2Dir.mkdirs();
      }

      return audioV2Dir;
   }

   /**
    * Returns the path only; the folder is not created here.
    */
   public static synchronized File getBookmarksDir(Context context) {
      if (bookmarksDir == null)
         bookmarksDir = new File(getRootDir(context), "bookmarks");

      return bookmarksDir;
   }

   public static synchronized File getMetaDir(Context context) {
      if (metaDir == null) {
         metaDir = new File(getRootDir(context), "meta3");
         if (metaDir != null)
            metaDir.mkdirs();
      }

      return metaDir;
   }

   /**
    * Creates the folder on first use. The cached File then stays fixed until changeStorageLocation
    * clears it, even if the preference changes some other way.
    */
   public static synchronized File getRootDir(Context context) {
      if (rootDir == null) {
         rootDir = new File(getStorageLocation(context), "iQuran");
         rootDir.mkdirs();

         if (rootDir != null) {
            Logger.debug("iQuran", "ROOT FOLDER: " + rootDir.getAbsolutePath() + "   Exists? " + rootDir.exists());
         }
      }

      return rootDir;
   }

   public static synchronized File getTransDir(Context context) {
      if (transDir == null) {
         transDir = new File(getRootDir(context), "trans");

         if (transDir != null)
            transDir.mkdirs();
      }

      return transDir;
   }

   /**
    * Used for single files during a move: copies, then deletes the source, logging rather than
    * throwing if the delete fails.
    */
   private static void moveDirectory(File source, File dest) throws IOException {
      copyFile(source, dest);
      if (!StorageManager.deleteRecursively(source)) {
         Logger.error("iQuran", "Could NOT delete the directory after move: " + source.getAbsolutePath());
      }
   }

   /**
    * currentRoot is moved as a whole, while the destination is an iQuran child of newRoot. The
    * source is created first, so copying depends only on the destination directory existing after
    * mkdirs. Any exception during the move logs and returns false before the cached folders are
    * cleared.
    */
   public static final synchronized boolean changeStorageLocation(String currentRoot, String newRoot) {
      File current = new File(currentRoot);
      current.mkdirs();

      String newSDRoot = String.format("%s", newRoot);
      File newLocation = new File(newRoot, "iQuran");
      String newLocationPath = newLocation.getAbsolutePath();
      newLocation.mkdirs();

      Logger.debug("iQuran", "NEW SD ROOT: " + newSDRoot + ", Full Path: " + newLocationPath);

      if (newLocation.exists() && newLocation.isDirectory()) {
         // Do the copy.
         if (current.exists()) {
            try {
               // Close the database
               VerseHelper.closeDatabase();
               // Both databases are closed before their files are copied and deleted underneath
               // them.
               BookmarkStore.instance.resetDatabase();

               Logger.info("iQuran", "Copying " + current.getAbsolutePath() + " To: " + newLocation.getAbsolutePath());
               StorageManager.copyDirectory(current, newLocation, true);
               // Delete the source directory after migration.
               if (!StorageManager.deleteRecursively(current))
                  Logger.error("iQuran", "Could NOT delete the source directory after migration!");

               // Change the settings!
               Prefs.instance.putStringResource(R.string.prefs_storage_location , newSDRoot);
            } catch (Exception e) {
               e.printStackTrace();
               Logger.error("iQuran", "Copy FAILED: " + e.toString());
               return false;
            }
         }
      }

      // Reset all cached dirs to NULL.
      rootDir = null;
      audioV2Dir = null;
      audioDir = null;
      metaDir = null;
      transDir = null;
      bookmarksDir = null;
      Logger.info("iQuran", "Copying done");


      return true;
   }
   /**
    * Returns without copying when the destination is an existing directory. Otherwise it copies in
    * 1024-byte chunks until read reports no more data, turns any failure into an IOException and
    * closes both streams in finally.
    */
   private static void copyFile(File sourceFile, File destFile) throws IOException {
      Logger.debug("iQuran", "copyFile: " + sourceFile.getAbsolutePath() + "  TO: " + destFile.getAbsolutePath());

      try{
         if ((destFile.exists()) && (destFile.isDirectory())){
            return;
         }
      }catch (Exception ex) {}

      if(!destFile.exists()) {
         destFile.createNewFile();
      }

      FileInputStream source = null;
      FileOutputStream destination = null;
      byte[] buffer;
      int bytesRead;

      try {

         source = new FileInputStream(sourceFile);
         destination = new FileOutputStream(destFile);
         buffer = new byte[1024];

         while ((bytesRead = source.read(buffer)) > 0) {
            destination.write(buffer, 0, bytesRead);

         }
      } catch (Exception e) {
         e.printStackTrace();
         throw new IOException(e.toString());
      }finally{
         if (source != null) {
            source.close();
         }
         if (destination != null) {
            destination.close();
         }
      }
   }
   /**
    * Walks the tree depth first, creating each target folder. With deleteSourceAfterCopy, each
    * file is deleted right after it is copied, while the emptied source folders are left for the
    * caller's deleteRecursively.
    */
   private static void copyDirectory(File sourceLocation, File targetLocation, boolean deleteSourceAfterCopy) throws IOException {
      // Create if necessary
      if (!targetLocation.exists()) {
         targetLocation.mkdir();
      }

      Logger.debug("iQuran", "COPYING: " + sourceLocation.getAbsolutePath() + "  TO: " + targetLocation.getAbsolutePath()  +"  deleteSourceAfterCopy: " + deleteSourceAfterCopy);
      for (File f : sourceLocation.listFiles()) {
         String name = f.getName();
         File target = new File(targetLocation, name);
         if (f.isDirectory()) {
            copyDirectory(f, target, deleteSourceAfterCopy);
         } else {
            if (deleteSourceAfterCopy)
               moveDirectory(f, target);
            else
               copyFile(f, target);
         }
      }
   }



   /**
    * Deletes children before the folder itself, because File.delete fails on a non-empty
    * directory. The return value reflects only the top folder's delete.
    */
   public static boolean deleteRecursively(File folder)
   {

      if (folder.isDirectory()) {
         for (File f : folder.listFiles())
            deleteRecursively(f);
      }

      return folder.delete();
   }

   /**
    * Reads the saved root on each call; the default is the external storage directory.
    */
   private static File getStorageLocation(Context context) {
      String storageLocation =
       Prefs.instance.getStringResource(R.string.prefs_storage_location, Environment.getExternalStorageDirectory().getAbsolutePath());

      return new File(storageLocation);
   }

}
