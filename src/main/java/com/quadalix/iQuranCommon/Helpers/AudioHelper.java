/*
 * Finds recitation audio on storage for a reciter and chapter, counts a chapter's audio parts,
 * reads per-part timing from assets, deletes downloads, and limits daily downloads outside the pro
 * build. Two on-disk layouts are checked. Under FileManager.getAudioV2Folder the file is
 * reciter/chapter/ followed by the chapter from formatThreeDigits, a dash, the part count from
 * formatTwoDigits and ".dat". Under getAudioFolder it is reciter/chapter/ followed by
 * formatThreeDigits of the chapter and of 0, then ".dat". Reciter 1 may be redirected to reciter
 * 7. Every lookup needs SurahVerseHelper.isStorageReady(), and the reciter classes depend on the
 * static flags ChapterHelper.isEnabled and isProVersion.
 */
package com.quadalix.iQuranCommon.Helpers;

import android.content.Context;
import android.content.SharedPreferences;

import com.quadalix.iQuranCommon.IO.Log;
import com.quadalix.iQuranCommon.data.FileManager;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.StringTokenizer;

public class AudioHelper {

    ////////////////////////////////////////////////////////////////////////////////////////////////
    // AUDIO
    ////////////////////////////////////////////////////////////////////////////////////////////////

    public static boolean canDownloadToday(Context c) {
        // Pro builds skip the check and always get true. Otherwise the date and count live under
        // the LastDownload keys in the preferences file named by ChapterHelper.getPrefsName(),
        // where -1 marks a date never stored. This method reads LastDownloadCount but never
        // increases it.
        boolean result = true;

        if (!ChapterHelper.isProVersion) {

            Calendar cal = Calendar.getInstance();

            if (cal != null) {
                SharedPreferences prefs = c.getSharedPreferences(ChapterHelper.getPrefsName(), Context.MODE_PRIVATE);

                if (prefs != null) {
                    SharedPreferences.Editor editor = prefs.edit();
                    boolean canDownload = false;

                    int year = cal.get(Calendar.YEAR);
                    // Calendar.MONTH is zero-based, so adding 1 gives 1 to 12.
                    int month = cal.get(Calendar.MONTH) + 1;
                    int day = cal.get(Calendar.DAY_OF_MONTH);

                    int lastDay = prefs.getInt("LastDownloadDay", -1);
                    int lastMonth = prefs.getInt("LastDownloadMonth", -1);
                    int lastYear = prefs.getInt("LastDownloadYear", -1);

                    // True only when today's day of month is below the stored day within the same
                    // month and year; in that case canDownload stays false.
                    boolean isSameDay = (day < lastDay &&
                            month == lastMonth &&
                            year == lastYear);

                    // if it is the next day, reset count to 0
                    if (!(isSameDay)) {
                        // With no stored date, a later day, or a different month or year, today's
                        // date and a zero count are staged in the editor and written by the commit
                        // below. Example: stored day 12 in the same month and year with count 4
                        // stages nothing, and 4 < 10 gives true.
                        if ((lastDay == -1) ||
                                (lastMonth == -1) ||
                                (lastYear == -1) ||
                                (day > lastDay ||
                                        month != lastMonth ||
                                        year != lastYear)) {
                            editor.putInt("LastDownloadDay", day);
                            editor.putInt("LastDownloadMonth", month);
                            editor.putInt("LastDownloadYear", year);
                            editor.putInt("LastDownloadCount", 0);
                        }

                        int count = prefs.getInt("LastDownloadCount", 0);

                        canDownload = ((count < 10));
                    }

                    // Commits even when nothing was staged.
                    editor.commit();
                    result = canDownload;
                }
            }
        }

        return result;
    }

    /**
     * Only reciter 1 is redirected, to getFallbackReciterId(1), which is 7. This happens when
     * reciter 1's audio is unavailable or when reciter 7's file for this chapter exists, so
     * reciter 7's copy wins whenever both are present.
     */
    public static int getAvailableReciterId(int reciterId, int chapterId, Context c) {
        int result = reciterId;

        if (reciterId == 1) {
            if ((!isAudioAvailable(reciterId, chapterId, c)) || hasFallbackAudio(reciterId, chapterId, c)) {
                result = getFallbackReciterId(reciterId);
            }
        }

        return result;
    }

    /**
     * Maps 1 to 7 and every other id to itself, so for other reciters the fallback paths in this
     * class point at the reciter's own folder.
     */
    public static int getFallbackReciterId(int reciterId) {
        int result = reciterId;

        if (reciterId == 1) {
            result = 7;
        }

        return result;
    }

    public static boolean isAudioDownloaded(int reciterId, int chapterId, Context c) {
        boolean result = false;

        // Needs both availability and the V2 file under the reciter chosen by
        // getAvailableReciterId. A chapter present only in the legacy layout therefore counts as
        // available but not as downloaded, and any exception leaves false.
        if (isAudioAvailable(reciterId, chapterId, c) && SurahVerseHelper.isStorageReady()) {
            try {

                if (isGappedReciter(reciterId) || isContinuousReciter(reciterId)) {
                    File file = new File(FileManager.getAudioV2Folder(c), getAvailableReciterId(reciterId, chapterId, c) + "/" + chapterId + "/" + ChapterHelper.formatThreeDigits(chapterId) + "-" + ChapterHelper.formatTwoDigits(AudioHelper.getPartCount(chapterId)) + ".dat");

                    if (file.exists()) {
                        result = true;
                    }
                }

            } catch (Exception e) {

            }
        }

        return result;
    }


    public static boolean hasLegacyGappedAudio(Context c) {
        boolean result = false;

        if (ChapterHelper.isEnabled) {
            if (SurahVerseHelper.isStorageReady()) {
                try {
                    // Scans reciter ids 0 through ChapterHelper.getDatabaseVersion() inclusive and
                    // stops at the first gapped id whose legacy folder exists.
                    for (int i = 0; i <= ChapterHelper.getDatabaseVersion(); i++) {
                        boolean isGappedReciter = isGappedReciter(i);

                        if (isGappedReciter) {
                            // The legacy folder is named by the bare reciter id, so reciter 3 is
                            // checked as "3" under the audio folder.
                            File file = new File(FileManager.getAudioFolder(c), "" + i);

                            if (file.exists()) {
                                result = true;
                                Log.debug("iQuran Audio", "     yes old GAPPED audio exists for path: " + file.getPath());
                                break;
                            }
                        }
                    }
                } catch (Exception e) {
                }
            }
        }

        return result;
    }


    private static boolean hasFallbackAudio(int reciterId, int chapterId, Context c) {
        boolean result = false;

        if (SurahVerseHelper.isStorageReady()) {
            try {

                if (isGappedReciter(reciterId) || isContinuousReciter(reciterId)) {
                    // Only the special reciter 1 has a fallback; for every other id this returns
                    // false.
                    if (isSpecialReciter(reciterId)) {
                        // For reciter 1 and chapter 18 this is 7/18/ under the V2 folder, named
                        // from formatThreeDigits(18), a dash and formatTwoDigits(12), since
                        // getPartCount(18) is 12.
                        File file = new File(FileManager.getAudioV2Folder(c), AudioHelper.getFallbackReciterId(reciterId) + "/" + chapterId + "/" + ChapterHelper.formatThreeDigits(chapterId) + "-" + ChapterHelper.formatTwoDigits(AudioHelper.getPartCount(chapterId)) + ".dat");

                        if (file.exists()) {
                            result = true;
                        }
                    }
                }

            } catch (Exception e) {

            }
        }

        return result;
    }


    private static boolean hasAnyAudioFiles(int reciterId, Context c) {
        boolean result;

        boolean isAvailable = SurahVerseHelper.isStorageReady();

        try {
            if (isAvailable) {
                // Checks the fallback folder first, then the reciter's own. A path that exists but
                // is a file makes listFiles return null, and the resulting exception yields false.
                File file = new File(FileManager.getAudioV2Folder(c), "" + AudioHelper.getFallbackReciterId(reciterId));

                if (!(file.exists() && file.listFiles().length > 0)) {
                    file = new File(FileManager.getAudioV2Folder(c), "" + reciterId);
                    isAvailable = (file.exists() && file.listFiles().length > 0);
                } else {
                    isAvailable = true;
                }
            }

            result = isAvailable;
        } catch (Exception e) {
            result = false;
        }

        return result;
    }

    public static boolean isAudioAvailable(int reciterId, int chapterId, Context c) {
        boolean result;

        boolean isAvailable = SurahVerseHelper.isStorageReady();

        try {
            if (isAvailable) {
                // When isEnabled is true only ids 0 to 8 pass this test; when it is false,
                // isContinuousReciter returns true for every id, so all ids pass.
                if (isGappedReciter(reciterId) || isContinuousReciter(reciterId)) {
                    // A fallback file makes reciter 1 available even when its own file is missing;
                    // getAvailableReciterId then resolves to 7.
                    if (hasFallbackAudio(reciterId, chapterId, c)) {
                        isAvailable = true;
                    } else {
                        // For reciter 2 and chapter 1 this is 2/1/ under the V2 folder with
                        // formatTwoDigits(1) after the dash, because chapter 1 has one part.
                        File file = new File(FileManager.getAudioV2Folder(c), reciterId + "/" + chapterId + "/" + ChapterHelper.formatThreeDigits(chapterId) + "-" + ChapterHelper.formatTwoDigits(AudioHelper.getPartCount(chapterId)) + ".dat");
                        isAvailable = file.exists();
                    }
                } else {
                    isAvailable = false;
                }

                // Falls back to the legacy layout, whose file name carries no part count.
                if (!isAvailable) {
                    File file = new File(FileManager.getAudioFolder(c), reciterId + "/" + chapterId + "/" + ChapterHelper.formatThreeDigits(chapterId) + ChapterHelper.formatThreeDigits(0) + ".dat");
                    isAvailable = file.exists();
                }


            }

            result = isAvailable;
        } catch (Exception e) {
            result = false;
        }

        return result;
    }


    /**
     * Entry i - 1 is chapter i for chapters 1 to 114; when storage is not ready every entry stays
     * false.
     */
    public static boolean[] getAvailableChapters(int reciterId, Context c) {
        boolean[] result = new boolean[114];

        boolean isAvailable = SurahVerseHelper.isStorageReady();

        if (isAvailable) {
            for (int i = 1; i <= 114; i++) {
                try {
                    result[i - 1] = isAudioAvailable(reciterId, i, c);
                } catch (Exception e) {
                    result[i - 1] = false;
                }
            }
        }

        return result;
    }


    public static boolean isSpecialReciter(int reciterId) {
        boolean result = false;

        switch (reciterId) {
            case 1:
                result = true;
                break;

            default:
                result = false;
        }

        return result;
    }


    /**
     * When isEnabled is false every id returns false. When it is true, ids 1 to 8 return true, 0
     * returns isProVersion, and any other id returns false.
     */
    public static boolean isGappedReciter(int reciterId) {
        boolean result = false;

        if (ChapterHelper.isEnabled) {
            switch (reciterId) {
                case 1:
                    result = true;
                    break;

                case 2:
                    result = true;
                    break;

                case 3:
                    result = true;
                    break;

                case 4:
                    result = true;
                    break;

                case 5:
                    result = true;
                    break;

                case 6:
                    result = true;
                    break;

                case 8:
                    result = true;
                    break;

                case 7:
                    result = true;
                    break;

                case 0:
                    result = ChapterHelper.isProVersion;
                    break;
            }
        }

        return result;
    }


    /**
     * Starts true, so with isEnabled false every id counts as continuous. With isEnabled true only
     * id 0 keeps true, since ids 1 to 8 and the default case all set false.
     */
    private static boolean isContinuousReciter(int reciterId) {
        boolean result = true;

        if (ChapterHelper.isEnabled) {
            switch (reciterId) {
                case 1:
                    result = false;
                    break;

                case 2:
                    result = false;
                    break;

                case 3:
                    result = false;
                    break;

                case 4:
                    result = false;
                    break;

                case 7:
                    result = false;
                    break;

                case 5:
                    result = false;
                    break;

                case 6:
                    result = false;
                    break;

                case 8:
                    result = false;
                    break;

                case 0:
                    break;

                default:
                    result = false;
                    break;
            }
        }

        return result;
    }


    /**
     * Gives the number of audio parts for chapters 1 to 114: 1 for chapter 1 and chapters 80 to
     * 114, up to 40 for chapter 2. Any other id, such as 0 or 115, gives 0. The V2 file names
     * embed this count, so chapter 43 maps to 7.
     */
    private static int getPartCount(int chapterId) {
        int result = 1;
        switch (chapterId) {
            case 79:
                result = 2;
                break;

            case 78:
                result = 2;
                break;

            case 77:
                result = 2;
                break;

            case 76:
                result = 2;
                break;

            case 75:
                result = 2;
                break;

            case 74:
                result = 2;
                break;

            case 73:
                result = 2;
                break;

            case 72:
                result = 2;
                break;

            case 71:
                result = 2;
                break;


            case 70:
                result = 2;
                break;

            case 69:
                result = 2;
                break;

            case 68:
                result = 2;
                break;

            case 67:
                result = 2;
                break;

            case 66:
                result = 2;
                break;

            case 65:
                result = 2;
                break;

            case 64:
                result = 2;
                break;

            case 63:
                result = 2;
                break;

            case 62:
                result = 2;
                break;

            case 61:
                result = 2;
                break;

            case 60:
                result = 2;
                break;

            case 59:
                result = 3;
                break;

            case 58:
                result = 3;
                break;

            case 57:
                result = 4;
                break;

            case 56:
                result = 3;
                break;

            case 55:
                result = 3;
                break;

            case 54:
                result = 3;
                break;

            case 53:
                result = 3;
                break;

            case 52:
                result = 2;
                break;

            case 51:
                result = 3;
                break;

            case 50:
                result = 3;
                break;

            case 49:
                result = 2;
                break;

            case 48:
                result = 4;
                break;

            case 47:
                result = 4;
                break;

            case 46:
                result = 4;
                break;

            case 45:
                result = 4;
                break;

            case 44:
                result = 3;
                break;

            case 43:
                result = 7;
                break;

            case 42:
                result = 5;
                break;

            case 41:
                result = 6;
                break;

            case 40:
                result = 9;
                break;

            case 39:
                result = 8;
                break;

            case 38:
                result = 5;
                break;

            case 37:
                result = 5;
                break;

            case 36:
                result = 5;
                break;

            case 35:
                result = 5;
                break;

            case 34:
                result = 6;
                break;

            case 33:
                result = 9;
                break;

            case 32:
                result = 3;
                break;

            case 31:
                result = 4;
                break;

            case 30:
                result = 6;
                break;

            case 29:
                result = 7;
                break;

            case 28:
                result = 9;
                break;

            case 27:
                result = 7;
                break;

            case 26:
                result = 11;
                break;

            case 25:
                result = 6;
                break;

            case 24:
                result = 9;
                break;

            case 23:
                result = 6;
                break;

            case 22:
                result = 10;
                break;

            case 21:
                result = 7;
                break;

            case 20:
                result = 8;
                break;

            case 19:
                result = 6;
                break;

            case 18:
                result = 12;
                break;

            case 17:
                result = 12;
                break;

            case 16:
                result = 16;
                break;

            case 15:
                result = 6;
                break;

            case 14:
                result = 7;
                break;

            case 13:
                result = 6;
                break;

            case 12:
                result = 12;
                break;

            case 11:
                result = 10;
                break;

            case 10:
                result = 11;
                break;

            case 9:
                result = 16;
                break;

            case 8:
                result = 10;
                break;

            case 7:
                result = 24;
                break;

            case 6:
                result = 20;
                break;

            case 5:
                result = 16;
                break;

            case 4:
                result = 24;
                break;

            case 3:
                result = 20;
                break;

            case 2:
                result = 40;
                break;

            case 89:
                result = 1;
                break;

            case 88:
                result = 1;
                break;

            case 87:
                result = 1;
                break;

            case 86:
                result = 1;
                break;

            case 85:
                result = 1;
                break;

            case 84:
                result = 1;
                break;

            case 83:
                result = 1;
                break;

            case 82:
                result = 1;
                break;

            case 81:
                result = 1;
                break;

            case 80:
                result = 1;
                break;

            case 114:
                result = 1;
                break;

            case 113:
                result = 1;
                break;

            case 112:
                result = 1;
                break;

            case 111:
                result = 1;
                break;

            case 110:
                result = 1;
                break;

            case 109:
                result = 1;
                break;

            case 108:
                result = 1;
                break;

            case 107:
                result = 1;
                break;

            case 106:
                result = 1;
                break;

            case 105:
                result = 1;
                break;

            case 104:
                result = 1;
                break;

            case 103:
                result = 1;
                break;

            case 102:
                result = 1;
                break;

            case 101:
                result = 1;
                break;

            case 100:
                result = 1;
                break;

            case 99:
                result = 1;
                break;

            case 98:
                result = 1;
                break;

            case 97:
                result = 1;
                break;

            case 96:
                result = 1;
                break;

            case 95:
                result = 1;
                break;

            case 94:
                result = 1;
                break;

            case 93:
                result = 1;
                break;

            case 92:
                result = 1;
                break;

            case 91:
                result = 1;
                break;

            case 90:
                result = 1;
                break;

            case 1:
                result = 1;
                break;

            default:
                result = 0;
                break;
        }
        return result;
    }


    public static ArrayList loadAudioParts(int chapterId, int reciterId, Context context) {
        ArrayList result = new ArrayList();

        try {

            // Timing is read for the reciter whose audio would actually be found, so reciter 1
            // uses reciter 7's timing file when redirected.
            reciterId = getAvailableReciterId(reciterId, chapterId, context);

            InputStream is = context.getAssets().open("track/" + reciterId + "/" + chapterId + ".jet");

            Log.debug("iQuran Audio", " Reading reciters timing file: " + reciterId);

            InputStreamReader isr = new InputStreamReader(is);
            BufferedReader reader = new BufferedReader(isr);

            String info = "";
            while ((info = reader.readLine()) != null) {
                // Each line holds an integer and a decimal separated by '+', passed in that order
                // to AudioPartMeta; blank lines yield no token and are skipped.
                StringTokenizer st = new StringTokenizer(info, "+");

                if (st.hasMoreTokens()) {
                    AudioPartMeta a = new AudioPartMeta(Integer.parseInt(st.nextToken()), Double.parseDouble(st.nextToken()));
                    result.add(a);
                }
            }

            reader.close();
            isr.close();

            Log.debug("DEBUG", "AlQuran: Extracted " + result.size() + " verses");
        } catch (IOException e) {
            e.printStackTrace();

            Log.error("iQuran", "AlQuran: Exception: " + e.toString());
        }

        return result;
    }


    public static void deleteReciterAudio(int reciterId, Context context) {
        if (SurahVerseHelper.isStorageReady()) {
            try {

                // Deletes the fallback reciter's V2 folder first. For reciter 1 that also removes
                // reciter 7's downloads, and for other ids both paths are the same folder.
                File file = new File(FileManager.getAudioV2Folder(context), "" + AudioHelper.getFallbackReciterId(reciterId));
                deleteRecursively(file);

                file = new File(FileManager.getAudioV2Folder(context), "" + reciterId);
                deleteRecursively(file);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }


    public static void deleteVerseAudio(int reciterId, int chapterId, Context c) {
        if (SurahVerseHelper.isStorageReady()) {
            try {
                if (isGappedReciter(reciterId) || isContinuousReciter(reciterId)) {
                    // For reciter 1, the chapter's files under reciter 7 are removed too, matching
                    // the redirect in getAvailableReciterId.
                    if (isSpecialReciter(reciterId)) {
                        File file = new File(FileManager.getAudioV2Folder(c), AudioHelper.getFallbackReciterId(reciterId) + "/" + chapterId);

                        deleteRecursively(file);
                    }
                }

                // The reciter's own V2 chapter folder is emptied; the folder itself stays, because
                // deleteRecursively keeps a directory passed to it.
                File file = new File(FileManager.getAudioV2Folder(c), reciterId + "/" + chapterId);

                deleteRecursively(file);

                // Then the legacy file and its chapter folder go; a path that does not exist is
                // left as is.
                file = new File(FileManager.getAudioFolder(c), reciterId + "/" + chapterId + "/" + ChapterHelper.formatThreeDigits(chapterId) + ChapterHelper.formatThreeDigits(0) + ".dat");

                deleteRecursively(file);

                file = new File(FileManager.getAudioFolder(c), reciterId + "/" + chapterId);

                deleteRecursively(file);
            } catch (Exception e) {
                e.printStackTrace();

                Log.error("iQuran", "ERROR DELETING FOLDER: " + e.toString());
            }
        }
    }


    /**
     * Deletes every file and subdirectory below the given path and logs each one, but a directory
     * passed in is left in place, empty. A plain file passed in is deleted. Results of delete are
     * not checked, so failures go unreported.
     */
    private static void deleteRecursively(File fileOrDirectory) {
        if (fileOrDirectory != null) {
            File[] files = fileOrDirectory.listFiles();

            if (files != null) {
                for (File child : files) {
                    if (child.isDirectory())
                        deleteRecursively(child);
                    Log.error("iQuran", "Deleting File: " + child.getAbsolutePath());
                    child.delete();
                }
            }

            if (!fileOrDirectory.isDirectory()) {
                Log.error("iQuran", "Deleting File: " + fileOrDirectory.getAbsolutePath());
                fileOrDirectory.delete();
            }
        }
    }

}
