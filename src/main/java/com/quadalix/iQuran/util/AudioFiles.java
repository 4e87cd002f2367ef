/*
 * Static helpers that find, describe and delete downloaded surah audio on storage, and read
 * per-surah timing data from assets. A download is recognised by its file name: in the V2 audio
 * directory it is <folder>/<surah>/<surah>-<count>.dat, and in the older audio directory it is
 * <reciter>/<surah>/<surah><0>.dat, with the numbers passed through QuranUtils formatting and the
 * count taken from getVerseCount. Reciter 1 can keep V2 files in the folder mapReciterFolder
 * gives, and resolveFolderId chooses between the two. Storage availability is checked first and
 * exceptions mostly mean not present; canDownloadToday separately keeps a per-day limit in shared
 * preferences.
 */
package com.quadalix.iQuran.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.quadalix.iQuran.bookmarks.StorageManager;
import com.quadalix.iQuran.data.model.AudioPartMeta;
import com.quadalix.iQuran.logging.Logger;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.StringTokenizer;

public class AudioFiles {
    /**
     * Allows up to 10 downloads a day by keeping the last download date and a count in
     * preferences. Returns false only when the stored day lies later in the same month and year,
     * or when the stored count is already 10 or more.
     */
    public static boolean canDownloadToday(Context context) {
        boolean canDownload = true;

        Calendar cal = Calendar.getInstance();
        if (cal != null) {
            SharedPreferences pref = context.getSharedPreferences(QuranUtils.getPreferencesName(), Context.MODE_PRIVATE);
            if (pref != null) {
                SharedPreferences.Editor prefEditor = pref.edit();

                int currentDay = cal.get (Calendar.DAY_OF_MONTH);
                // Calendar months start at 0, so the +1 stores 1 to 12.
                int currentMonth = cal.get (Calendar.MONTH) + 1;
                int currentYear = cal.get (Calendar.YEAR);

                // -1 marks a key that was never stored, and the reset branch below treats it as a
                // new day.
                int lastDay = pref.getInt("LastDownloadDay", -1);
                int lastMonth = pref.getInt("LastDownloadMonth", -1);
                int lastYear = pref.getInt("LastDownloadYear", -1);

                // A stored day later than today in the same month and year refuses downloads
                // without touching the stored values.
                if (currentDay <lastDay && lastMonth==currentMonth && lastYear==currentYear)
                    canDownload = false;
                else {
                    boolean countReset = false;
                    // Example: stored day 5, month 3 and today day 6, month 3, same year.
                    // currentDay > lastDay, so the date moves to today and the count restarts at
                    // 0; a second call on the same day skips this block and keeps the stored
                    // count.
                    if (lastDay==-1 || lastMonth == -1 || lastYear == -1 || currentDay > lastDay || lastMonth!=currentMonth || lastYear!=currentYear) {
                        // New day or no value set
                        prefEditor.putInt("LastDownloadDay", currentDay);
                        prefEditor.putInt("LastDownloadMonth", currentMonth);
                        prefEditor.putInt("LastDownloadYear", currentYear);
                        prefEditor.putInt("LastDownloadCount", 0);
                        countReset = true;
                    }

                    // The editor is not applied yet, so a reset count is not visible through pref
                    int currentCount = countReset ? 0 : pref.getInt("LastDownloadCount", 0);
                    // The count is compared as stored; this method itself only ever writes 0 to
                    // it.
                    if (currentCount >= 10)
                        canDownload = false;
                }

                // apply() writes asynchronously and runs on every call; when the stored date was
                // kept it has no pending changes.
                prefEditor.apply();
            }
        }

        return canDownload;
    }

    /**
     * Returns true as soon as a reciter with isGappedReciter true has a folder named by its number
     * directly under the older audio directory; any exception during the scan yields false.
     */
    public static boolean hasGappedAudio(Context context) {
        if (StorageManager.isStorageAvailable()) {
            try {
                for (int reciterNumber = 0; reciterNumber <= QuranUtils.getReciterCount(); reciterNumber++) {
                    if (isGappedReciter(reciterNumber)) {
                        File reciterGappedPath = new File(StorageManager.getAudioDir(context), "" + reciterNumber);
                        if (reciterGappedPath.exists()) {
                            Logger.debug("iQuran Audio", "     yes old GAPPED audio exists for path: " + reciterGappedPath.getPath());
                            return true;
                        }
                    }
                }
            } catch (Exception e) {

            }
        }

        return false;
    }

    /**
     * Only reciter 1 is redirected, to mapReciterFolder(1), which is 7. That happens when the
     * surah is not downloaded at all or a file exists in the mapped folder; otherwise the reciter
     * number itself is the folder. Example: reciter 1 with only a V2 file under 1/2/ for surah 2
     * gives 1, and with one under 7/2/ it gives 7.
     */
    public static int resolveFolderId(int reciter, int surahNumber, Context context) {
        if (reciter == 1) {
            if (!isVerseDownloaded(reciter, surahNumber, context) || hasGappedVerseFile(reciter, surahNumber, context)) {
                return mapReciterFolder(reciter);
            }
        }
        return reciter;
    }

    /**
     * True only when isVerseDownloaded agrees and a V2 .dat exists under the folder
     * resolveFolderId picks; a surah found only in the older directory, or any reciter outside 0
     * to 8, gives false.
     */
    public static boolean hasAudioFile(int reciter, int surahNumber, Context context) {
        if (isVerseDownloaded(reciter, surahNumber, context)) {
            if (!StorageManager.isStorageAvailable())
                return false;
            try {
                if (isGappedReciter(reciter) || isBaseReciter(reciter)) {
                    // Same V2 path as isVerseDownloaded, but the folder is resolved, so for
                    // reciter 1 it may be 7.
                    File datFile = new File(StorageManager.getAudioV2Dir(context), resolveFolderId(reciter, surahNumber, context)
                            + "/" + surahNumber + "/" + QuranUtils.formatNumber(surahNumber) + "-"
                            + QuranUtils.formatPartCount(getVerseCount(surahNumber)) + ".dat");
                    return datFile.exists();
                }

            } catch (Exception e) {
                return false;
            }
        }
        return false;
    }

    /**
     * Checks in order the mapped-folder V2 file, the V2 file in the reciter's own folder, then the
     * older-directory file; the two V2 checks run only for reciters 0 to 8, and the first existing
     * file returns true.
     */
    public static boolean isVerseDownloaded(int reciter, int surahNumber, Context context) {
        if (!StorageManager.isStorageAvailable())
            return false;

        try {
            if (isGappedReciter(reciter) || isBaseReciter(reciter)) {
                if (hasGappedVerseFile(reciter, surahNumber, context))
                    return true;

                File datFile = new File(StorageManager.getAudioV2Dir(context), reciter
                        + "/" + surahNumber + "/" + QuranUtils.formatNumber(surahNumber) + "-"
                        + QuranUtils.formatPartCount(getVerseCount(surahNumber)) + ".dat");

                if (datFile.exists())
                    return true;
            }

            File mp3File = new File(StorageManager.getAudioDir(context), reciter
                    + "/" + surahNumber + "/" + QuranUtils.formatNumber(surahNumber) + "" + QuranUtils.formatNumber(0) + ".dat");
            return mp3File.exists();
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Passes both tests only for reciter 1, the one reciter that is gapped and uses the alternate
     * folder, so every other reciter returns false without building a path.
     */
    public static boolean hasGappedVerseFile(int reciter, int surahNumber, Context context) {
        if (!StorageManager.isStorageAvailable())
            return false;

        try {
            if ((isGappedReciter(reciter) || isBaseReciter(reciter)) && usesAlternateFolder(reciter)) {
                File datFile = new File(StorageManager.getAudioV2Dir(context), mapReciterFolder(reciter)
                        + "/" + surahNumber + "/" + QuranUtils.formatNumber(surahNumber) + "-"
                        + QuranUtils.formatPartCount(getVerseCount(surahNumber)) + ".dat");

                return datFile.exists();
            }

            return false;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Index i-1 holds surah i, so surah 1 is at 0 and surah 114 at 113; all entries stay false
     * when storage is unavailable.
     */
    public static boolean[] getAvailableVerses(int reciter, Context context) {
        boolean verses[] = new boolean[114];

        if (!StorageManager.isStorageAvailable())
            return verses;

        for (int i = 1; i <= 114; i++) {
            try {
                verses[i - 1] = isVerseDownloaded(reciter, i, context);
            } catch (Exception e) {
                verses[i - 1] = false;
            }
        }
        return verses;
    }

    public static ArrayList<AudioPartMeta> loadAudioParts(int surahNumber, int reciter, Context context) {
        ArrayList<AudioPartMeta> track = new ArrayList<AudioPartMeta>();
        InputStream inputStream = null;

        try {
            int reciterTiming = resolveFolderId(reciter, surahNumber, context);
            inputStream = context.getAssets().open("track/" + reciterTiming + "/" + surahNumber + ".jet");
            Logger.debug("iQuran Audio", " Reading reciters timing file: " + reciterTiming);
            InputStreamReader inputStreamReader = new InputStreamReader(inputStream);
            BufferedReader bufferedReader = new BufferedReader(inputStreamReader);
            String receiveString;
            int verseCount = 1;
            while ((receiveString = bufferedReader.readLine()) != null) {
                StringTokenizer token = new StringTokenizer(receiveString, "+");
                if (token.hasMoreTokens()) {
                    track.add(new AudioPartMeta(surahNumber, verseCount++, Integer.parseInt(token.nextToken()), Double.parseDouble(token.nextToken())));
                }
            }
            bufferedReader.close();
            inputStreamReader.close();
            Logger.debug("DEBUG", "AlQuran: Extracted " + track.size() + " verses");
        } catch (IOException e) {
            e.printStackTrace();
            Logger.error("iQuran", "AlQuran: Exception: " + e.toString());
        }

        return track;
    }

    /**
     * Clears the reciter's own V2 folder and its mapped one; for every reciter except 1 these are
     * the same folder, handled twice.
     */
    public static void deleteReciterAudio(int reciter, Context context) {
        if (!StorageManager.isStorageAvailable())
            return;

        try {
            File mp3Parent = new File(StorageManager.getAudioV2Dir(context), "" + mapReciterFolder(reciter));
            File datParent = new File(StorageManager.getAudioV2Dir(context), "" + reciter);

            deleteRecursively(mp3Parent);
            deleteRecursively(datParent);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * For one surah, removes the mapped-folder V2 file (reciter 1 only), the V2 file in the
     * reciter's own folder, the older-directory file and then the older surah folder. Errors are
     * logged, and any steps after the failing one are skipped.
     */
    public static void deleteVerseAudio(int reciter, int surahNumber, Context context) {
        if (!StorageManager.isStorageAvailable())
            return;

        try {
            if ((isGappedReciter(reciter) || isBaseReciter(reciter)) && usesAlternateFolder(reciter)) {
                File mp3forGapped = new File(StorageManager.getAudioV2Dir(context), mapReciterFolder(reciter)
                        + "/" + surahNumber + "/" + QuranUtils.formatNumber(surahNumber) + "-"
                        + QuranUtils.formatPartCount(getVerseCount(surahNumber)) + ".dat");

                deleteRecursively(mp3forGapped);
            }

            File datParent = new File(StorageManager.getAudioV2Dir(context), reciter
                    + "/" + surahNumber + "/" + QuranUtils.formatNumber(surahNumber) + "-"
                    + QuranUtils.formatPartCount(getVerseCount(surahNumber)) + ".dat");

            deleteRecursively(datParent);

            File mp3Parent = new File(StorageManager.getAudioDir(context), reciter
                    + "/" + surahNumber + "/" + QuranUtils.formatNumber(surahNumber) + "" + QuranUtils.formatNumber(0) + ".dat");

            deleteRecursively(mp3Parent);
            mp3Parent = new File(StorageManager.getAudioDir(context), reciter
                    + "/" + surahNumber);
            // Runs after the file inside it was removed; because deleteRecursively keeps a
            // directory passed to it, this empties the older surah folder rather than removing it.
            deleteRecursively(mp3Parent);
        } catch (Exception e) {
            e.printStackTrace();
            Logger.error("iQuran", "ERROR DELETING FOLDER: " + e.toString());
        }

    }

    /**
     * Deletes everything inside parent depth first, and nested folders are emptied and then
     * removed by child.delete(). Parent itself is deleted only when it is not a directory, so a
     * folder passed in stays behind empty. A missing path lists null children, and its delete()
     * simply fails.
     */
    private static void deleteRecursively(File parent) {
        if (parent == null)
            return;

        File[] children = parent.listFiles();
        if (children != null) {
            for (File child : children) {
                if (child.isDirectory())
                    deleteRecursively(child);
                Logger.error("iQuran", "Deleting File: " + child.getAbsolutePath());
                child.delete();
            }
        }
        if (!parent.isDirectory()) {
            Logger.error("iQuran", "Deleting File: " + parent.getAbsolutePath());
            parent.delete();
        }
    }

    /**
     * True for reciters 1 through 8, false for 0 and any other number.
     */
    public static boolean isGappedReciter(int reciter) {
        switch (reciter) {
            case 1:
                return true;
            case 2:
                return true;
            case 3:
                return true;
            case 4:
                return true;
            case 5:
                return true;
            case 6:
                return true;
            case 7:
                return true;
            case 8:
                return true;
            default:
                return false;
        }
    }

    /**
     * Only reciter 0 counts; together with isGappedReciter it makes 0 to 8 the reciters whose V2
     * files are looked for.
     */
    public static boolean isBaseReciter(int reciter) {
        switch (reciter) {
            case 0:
                return true;

            default:
                return false;
        }
    }

    /**
     * Only reciter 1 returns true.
     */
    public static boolean usesAlternateFolder(int reciter) {
        switch (reciter) {
            case 0:
                return false;
            case 1:
                return true;
            case 2:
                return false;
            case 3:
                return false;
            case 4:
                return false;
            case 5:
                return false;
            case 6:
                return false;
            case 7:
                return false;
            case 8:
                return false;
            default:
                return false;
        }
    }

    /**
     * Reciter 1 keeps its alternate files in folder 7; every other number maps to itself.
     */
    public static int mapReciterFolder(int reciter) {

        if (reciter==1)
            return 7;

        return reciter;
    }


    /**
     * Gives the fixed count used in the -<count>.dat part of V2 file names for chapters 1 to 114,
     * and 0 for any other number. Chapter 2 gives 40, so its file name ends in "-" +
     * formatPartCount(40) + ".dat".
     */
    public static int getVerseCount(int chapter) {
        int verseCount = 0;
        switch (chapter) {
            case 1:
                verseCount = 1;
                break;
            case 2:
                verseCount = 40;
                break;
            case 3:
                verseCount = 20;
                break;
            case 4:
                verseCount = 24;
                break;
            case 5:
                verseCount = 16;
                break;
            case 6:
                verseCount = 20;
                break;
            case 7:
                verseCount = 24;
                break;
            case 8:
                verseCount = 10;
                break;
            case 9:
                verseCount = 16;
                break;
            case 10:
                verseCount = 11;
                break;
            case 11:
                verseCount = 10;
                break;
            case 12:
                verseCount = 12;
                break;
            case 13:
                verseCount = 6;
                break;
            case 14:
                verseCount = 7;
                break;
            case 15:
                verseCount = 6;
                break;
            case 16:
                verseCount = 16;
                break;
            case 17:
                verseCount = 12;
                break;
            case 18:
                verseCount = 12;
                break;
            case 19:
                verseCount = 6;
                break;
            case 20:
                verseCount = 8;
                break;
            case 21:
                verseCount = 7;
                break;
            case 22:
                verseCount = 10;
                break;
            case 23:
                verseCount = 6;
                break;
            case 24:
                verseCount = 9;
                break;
            case 25:
                verseCount = 6;
                break;
            case 26:
                verseCount = 11;
                break;
            case 27:
                verseCount = 7;
                break;
            case 28:
                verseCount = 9;
                break;
            case 29:
                verseCount = 7;
                break;
            case 30:
                verseCount = 6;
                break;
            case 31:
                verseCount = 4;
                break;
            case 32:
                verseCount = 3;
                break;
            case 33:
                verseCount = 9;
                break;
            case 34:
                verseCount = 6;
                break;
            case 35:
                verseCount = 5;
                break;
            case 36:
                verseCount = 5;
                break;
            case 37:
                verseCount = 5;
                break;
            case 38:
                verseCount = 5;
                break;
            case 39:
                verseCount = 8;
                break;
            case 40:
                verseCount = 9;
                break;
            case 41:
                verseCount = 6;
                break;
            case 42:
                verseCount = 5;
                break;
            case 43:
                verseCount = 7;
                break;
            case 44:
                verseCount = 3;
                break;
            case 45:
                verseCount = 4;
                break;
            case 46:
                verseCount = 4;
                break;
            case 47:
                verseCount = 4;
                break;
            case 48:
                verseCount = 4;
                break;
            case 49:
                verseCount = 2;
                break;
            case 50:
                verseCount = 3;
                break;
            case 51:
                verseCount = 3;
                break;
            case 52:
                verseCount = 2;
                break;
            case 53:
                verseCount = 3;
                break;
            case 54:
                verseCount = 3;
                break;
            case 55:
                verseCount = 3;
                break;
            case 56:
                verseCount = 3;
                break;
            case 57:
                verseCount = 4;
                break;
            case 58:
                verseCount = 3;
                break;
            case 59:
                verseCount = 3;
                break;
            case 60:
                verseCount = 2;
                break;
            case 61:
                verseCount = 2;
                break;
            case 62:
                verseCount = 2;
                break;
            case 63:
                verseCount = 2;
                break;
            case 64:
                verseCount = 2;
                break;
            case 65:
                verseCount = 2;
                break;
            case 66:
                verseCount = 2;
                break;
            case 67:
                verseCount = 2;
                break;
            case 68:
                verseCount = 2;
                break;
            case 69:
                verseCount = 2;
                break;
            case 70:
                verseCount = 2;
                break;
            case 71:
                verseCount = 2;
                break;
            case 72:
                verseCount = 2;
                break;
            case 73:
                verseCount = 2;
                break;
            case 74:
                verseCount = 2;
                break;
            case 75:
                verseCount = 2;
                break;
            case 76:
                verseCount = 2;
                break;
            case 77:
                verseCount = 2;
                break;
            case 78:
                verseCount = 2;
                break;
            case 79:
                verseCount = 2;
                break;
            case 80:
                verseCount = 1;
                break;
            case 81:
                verseCount = 1;
                break;
            case 82:
                verseCount = 1;
                break;
            case 83:
                verseCount = 1;
                break;
            case 84:
                verseCount = 1;
                break;
            case 85:
                verseCount = 1;
                break;
            case 86:
                verseCount = 1;
                break;
            case 87:
                verseCount = 1;
                break;
            case 88:
                verseCount = 1;
                break;
            case 89:
                verseCount = 1;
                break;
            case 90:
                verseCount = 1;
                break;
            case 91:
                verseCount = 1;
                break;
            case 92:
                verseCount = 1;
                break;
            case 93:
                verseCount = 1;
                break;
            case 94:
                verseCount = 1;
                break;
            case 95:
                verseCount = 1;
                break;
            case 96:
                verseCount = 1;
                break;
            case 97:
                verseCount = 1;
                break;
            case 98:
                verseCount = 1;
                break;
            case 99:
                verseCount = 1;
                break;
            case 100:
                verseCount = 1;
                break;
            case 101:
                verseCount = 1;
                break;
            case 102:
                verseCount = 1;
                break;
            case 103:
                verseCount = 1;
                break;
            case 104:
                verseCount = 1;
                break;
            case 105:
                verseCount = 1;
                break;
            case 106:
                verseCount = 1;
                break;
            case 107:
                verseCount = 1;
                break;
            case 108:
                verseCount = 1;
                break;
            case 109:
                verseCount = 1;
                break;
            case 110:
                verseCount = 1;
                break;
            case 111:
                verseCount = 1;
                break;
            case 112:
                verseCount = 1;
                break;
            case 113:
                verseCount = 1;
                break;
            case 114:
                verseCount = 1;
                break;
        }
        return verseCount;
    }
}
