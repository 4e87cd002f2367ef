/*
 * Static lookup tables and helpers for surahs, ayahs, translations, reciters and screen setup; the
 * class has no instances. initialize reads the package name, display metrics, screen size class
 * and locale once into public static flags. The isProVersion flag it sets then switches the
 * reciter and translator index mappings and the preferences file name, so initialize must run
 * before those are used. The position tables hold 240 start points keyed by surah and ayah:
 * getHezbNumber numbers them 1 to 240 and getPageStartKey turns the numbers back into keys, and
 * every eighth one from the first starts a juz known to getJuzNumber, isJuzStart and getAyahKey.
 * Other methods map surah numbers to names, counts and resources, fall back to surah 1's entry for
 * unknown numbers, unpack an audio archive into a folder, and read one verse line from a bundled
 * asset.
 */
package com.quadalix.iQuran.util;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Environment;
import android.util.DisplayMetrics;

import com.quadalix.iQuran.R;
import com.quadalix.iQuran.iQuran;
import com.quadalix.iQuran.logging.AppInfo;
import com.quadalix.iQuran.logging.Logger;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Locale;
import java.util.zip.GZIPInputStream;

/**
 * The class has only static members, so all the state below is class-wide and shared by every
 * caller in the process.
 */
public final class QuranUtils {
  private static boolean defaultsApplied = false;
  private static boolean initialized = false;

  /**
   * Returned by getChapterCount; nothing here changes it from 114.
   */
  private static int surahCount = 114;
  private static int pageLimit = 10;
  private static int retryCount = 5;
  private static int maxRetries = 3;

  private static int defaultIndex = 0;
  private static String cachedName = null;
  /**
   * The two preferences file names. getPrefsName picks one by isProVersion, so renaming either one
   * points all four name getters at a different stored file.
   */
  private static String prefsName = "iQuranPrefs";
  private static String proPrefsName = "iQuranPrefsPro";
  /**
   * Only initialize writes this flag. Until it runs the flag is false, and every pro-only branch
   * below (reciter and translator indexes, the preferences name) takes the free path.
   */
  public static boolean isProVersion = false;
  /**
   * Set by the same package-suffix test as isProVersion, but only ever set to true; nothing here
   * clears it.
   */
  public static boolean isProPackage = false;
  public static final boolean canRemoveAdvert = false;
  public static String publicKey = "YOUR_PLAY_LICENSE_PUBLIC_KEY";
  /**
   * Holds 320 until initialize stores the display's pixel width.
   */
  public static int screenWidth = 320;
  public static boolean isEnabled = true;

  /**
   * Set when the size class is large or bigger. Like the density flags, it is only ever set to
   * true.
   */
  private static boolean isLargeScreen = false;
  /**
   * Density flags. Starting from all false, one initialize call sets at most one of them, and a
   * density between the buckets, such as 213, sets none.
   */
  public static boolean isSmallScreen = false;
  public static boolean isMdpiDensity = false;
  public static boolean isHdpi = false;
  public static boolean isXhdpi = false;
  public static boolean isXxhdpi = false;

  /**
   * A snapshot of the locale taken in initialize. isArabicLanguage reads the locale again on every
   * call, so the two can differ after a language change.
   */
  public static boolean isArabicLocale = false;

  /**
   * Starts at DisplayMetrics.DENSITY_DEFAULT (160) until initialize reads the real density.
   */
  private static int densityDpi = DisplayMetrics.DENSITY_DEFAULT;
  /**
   * After initialize this holds only the size bits of the configuration's screenLayout.
   */
  public static int screenLayout = 0;

  public static void initialize (Context context) {
    Logger.debug ("iQuran", "Package: " + context.getPackageName ());
    // A package name ending in the pro suffix tested here marks the paid build; every pro-specific
    // branch in this class depends on this one test.
    isProVersion = context.getPackageName ().endsWith ("iQuranPro");

    // The same test again, but it can only turn the flag on. A second call overwrites width,
    // density, layout and the locale flag, while flags that are only ever set to true keep their
    // earlier values.
    if (context.getPackageName ().endsWith ("iQuranPro")) {
      isProPackage = true;
    }

    DisplayMetrics metrics;
    // widthPixels follows the current orientation, so screenWidth is the width at the moment of
    // this call.
    metrics = context.getResources ().getDisplayMetrics ();
    int w = metrics.widthPixels;

    Logger.debug ("iQuran", "Setting Defaults - WIDTH: "
        + w + " HEIGHT: " + metrics.heightPixels );
    screenWidth = w;
    densityDpi = metrics.densityDpi;
    // Buckets are tested from the highest down: 480 dpi gives xxhdpi, 420 gives xhdpi (at least
    // 300 but under 440), 240 gives hdpi, and 120 and 160 mark mdpi only by exact match.
    if (densityDpi >= 440) {
      isXxhdpi = true;
    } else if (densityDpi >= 300) {
      isXhdpi = true;
    } else if (densityDpi >= 240) {
      isHdpi = true;
    } else if (densityDpi == DisplayMetrics.DENSITY_LOW) {
      isMdpiDensity = true;
    } else if (densityDpi == DisplayMetrics.DENSITY_MEDIUM) {
      isMdpiDensity = true;
    }

    // The mask keeps only the size class: 1 small, 2 normal, 3 large, 4 xlarge, 0 undefined.
    screenLayout = context.getResources ().getConfiguration ().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
    // The >= test also catches xlarge (4); normal and undefined leave both flags false.
    if (screenLayout >= Configuration.SCREENLAYOUT_SIZE_LARGE) isLargeScreen = true;
    else if (screenLayout == Configuration.SCREENLAYOUT_SIZE_SMALL) isSmallScreen = true;

    Logger.debug ("iQuran", "Screen Details: " + screenLayout + "  " + densityDpi + "   Is Large? " + isLargeScreen + "  Is Small? " + isSmallScreen);

    // Compares the three-letter ISO 639 code, so every Arabic regional locale counts, whatever its
    // country.
    if (Locale.getDefault ().getISO3Language ().equals ("ara")) isArabicLocale = true;
    else isArabicLocale = false;

  }

  /**
   * Chooses between the two string resources with the same package-suffix test as initialize. It
   * reads the package name directly, so it does not depend on initialize having run.
   */
  public static String getAppName (Context context) {
    return context.getPackageName ().endsWith ("iQuranPro") ? context.getString (R.string.g)
        : context.getString (R.string.f);
  }

  /**
   * Gives the same result as getAppName.
   */
  public static String getAppTitle (Context context) {
    return getAppName (context);
  }

  /**
   * Always 114 here.
   */
  public static int getChapterCount () {
    return surahCount;
  }

  //=================================================
  //Helper Methods
  //=================================================
  public static int getDatabaseVersion () {
    // A fixed value that depends on neither the device nor the package.
    return 9;
  }

  /**
   * Maps option numbers 0 to 8 to string resources. Options 1 and 7 share one resource, and any
   * number outside 0..8 gets option 0's.
   */
  public static int getOptionNameRes (int option) {
    switch (option) {
      case 0: return R.string.n;
      case 1: return R.string.s;
      case 2: return R.string.t;
      case 3: return R.string.j;
      case 4: return R.string.k;
      case 5: return R.string.m;
      case 6: return R.string.p;
      case 7: return R.string.s;
      case 8: return R.string.r;
      default: return R.string.n;
    }
  }

  /**
   * The ayah count for each surah number 1 to 114, for example 1 gives 7, 2 gives 286 and 114
   * gives 6. The aliases below return the same values.
   */
  public static int getVerseCount (int Chapter) {
    switch (Chapter) {
      case 1:
        return 7;
      // The last hezb start listed in surah 2 is ayah 283, inside this count of 286; when editing
      // either table, keep every start within its surah's count.
      case 2:
        return 286;
      // The last listed hezb start in surah 3 is ayah 186, inside 200.
      case 3:
        return 200;
      // Surah 4's last listed hezb start is ayah 163, inside 176.
      case 4:
        return 176;
      // Surah 5's last listed hezb start is ayah 109, inside 120.
      case 5:
        return 120;
      // Surah 6's last listed hezb start is ayah 151, inside 165.
      case 6:
        return 165;
      // With 206 ayahs, the sajdah pair 7:206 in isSajdah is this surah's last ayah; the last
      // listed hezb start is 7:189.
      case 7:
        return 206;
      // Surah 8's last listed hezb start is ayah 61, inside 75.
      case 8:
        return 75;
      // Surah 9's last listed hezb start is ayah 122, inside 129; its juz start 9:93 is also
      // inside.
      case 9:
        return 129;
      // Surah 10's last listed hezb start is ayah 90, inside 109.
      case 10:
        return 109;
      // Surah 11's last listed hezb start is ayah 108, inside 123.
      case 11:
        return 123;
      // Surah 12's last listed hezb start is ayah 101, inside 111.
      case 12:
        return 111;
      // Surah 13's sajdah at ayah 15 and its last hezb start at ayah 35 both fall inside 43.
      case 13:
        return 43;
      case 14:
        return 52;
      case 15:
        return 99;
      case 16:
        return 128;
      // Surah 17's sajdah at ayah 109 falls two ayahs before this count of 111.
      case 17:
        return 111;
      case 18:
        return 110;
      // Surah 19's sajdah at ayah 58 falls inside 98.
      case 19:
        return 98;
      case 20:
        return 135;
      case 21:
        return 112;
      // Surah 22 has two sajdah pairs, 22:18 and 22:77, both inside this count of 78.
      case 22:
        return 78;
      case 23:
        return 118;
      case 24:
        return 64;
      // Surah 25's sajdah at ayah 60 falls inside 77; its juz start 25:21 is also inside.
      case 25:
        return 77;
      case 26:
        return 227;
      case 27:
        return 93;
      case 28:
        return 88;
      case 29:
        return 69;
      case 30:
        return 60;
      case 31:
        return 34;
      case 32:
        return 30;
      case 33:
        return 73;
      case 34:
        return 54;
      case 35:
        return 45;
      case 36:
        return 83;
      case 37:
        return 182;
      case 38:
        return 88;
      case 39:
        return 75;
      case 40:
        return 85;
      case 41:
        return 54;
      case 42:
        return 53;
      case 43:
        return 89;
      case 44:
        return 59;
      case 45:
        return 37;
      case 46:
        return 35;
      case 47:
        return 38;
      case 48:
        return 29;
      case 49:
        return 18;
      case 50:
        return 45;
      case 51:
        return 60;
      case 52:
        return 49;
      // With 62 ayahs, the sajdah pair 53:62 is this surah's last ayah.
      case 53:
        return 62;
      case 54:
        return 55;
      case 55:
        return 78;
      case 56:
        return 96;
      case 57:
        return 29;
      case 58:
        return 22;
      case 59:
        return 24;
      case 60:
        return 13;
      case 61:
        return 14;
      case 62:
        return 11;
      case 63:
        return 11;
      case 64:
        return 18;
      case 65:
        return 12;
      case 66:
        return 12;
      case 67:
        return 30;
      case 68:
        return 52;
      case 69:
        return 52;
      case 70:
        return 44;
      case 71:
        return 28;
      case 72:
        return 28;
      case 73:
        return 20;
      case 74:
        return 56;
      case 75:
        return 40;
      case 76:
        return 31;
      case 77:
        return 50;
      case 78:
        return 40;
      case 79:
        return 46;
      case 80:
        return 42;
      case 81:
        return 29;
      case 82:
        return 19;
      case 83:
        return 36;
      // Surah 84's sajdah at ayah 21 falls inside 25; its hezb start is 84:1.
      case 84:
        return 25;
      case 85:
        return 22;
      case 86:
        return 17;
      case 87:
        return 19;
      case 88:
        return 26;
      case 89:
        return 30;
      case 90:
        return 20;
      case 91:
        return 15;
      case 92:
        return 21;
      case 93:
        return 11;
      case 94:
        return 8;
      case 95:
        return 8;
      // With 19 ayahs, the sajdah pair 96:19 is this surah's last ayah.
      case 96:
        return 19;
      case 97:
        return 5;
      case 98:
        return 8;
      case 99:
        return 8;
      case 100:
        return 11;
      case 101:
        return 11;
      case 102:
        return 8;
      case 103:
        return 3;
      case 104:
        return 9;
      case 105:
        return 5;
      case 106:
        return 4;
      case 107:
        return 7;
      case 108:
        return 3;
      case 109:
        return 6;
      case 110:
        return 3;
      case 111:
        return 5;
      case 112:
        return 4;
      case 113:
        return 5;
      // The last surah in the table; 114 is also surahCount.
      case 114:
        return 6;
      // The number 1000, outside the surah range, also returns 6.
      case 1000:
        return 6;

    }
    // Any other number, including 0, negatives and 115, gets 300, which is larger than every count
    // above (the largest is 286).
    return 300;
  }

  public static int getVersesInSurah (int surah) {
    return getVerseCount (surah);
  }

  public static int getAyahCount (int surah) {
    return getVerseCount (surah);
  }

  public static boolean isSajdah (int surah, int ayah) {
    // True for exactly 15 (surah, ayah) pairs and false for everything else, including 0 and
    // out-of-range numbers. Surah 22 is the only surah listed twice (ayahs 18 and 77).
    return (surah == 7 && ayah == 206 ||
        surah == 13 && ayah == 15 ||
        surah == 16 && ayah == 50 ||
        surah == 17 && ayah == 109 ||
        surah == 19 && ayah == 58 ||
        surah == 22 && ayah == 18 ||
        surah == 22 && ayah == 77 ||
        surah == 25 && ayah == 60 ||
        surah == 27 && ayah == 26 ||
        surah == 32 && ayah == 15 ||
        surah == 38 && ayah == 24 ||
        surah == 41 && ayah == 38 ||
        surah == 53 && ayah == 62 ||
        surah == 84 && ayah == 21 ||
        surah == 96 && ayah == 19);
  }

  public static boolean isHezbStart (int surah, int ayah) {
    // The same 240 pairs, in the same order, that getHezbNumber numbers 1 to 240 and
    // getPageStartKey turns back into keys. Example: 2:26 is the second entry, so getHezbNumber(2,
    // 26) is 2 and getPageStartKey(2) is "002:26". Surahs 61, 64, 71, 74, 77, 79, 81 and others
    // after 60 have no entry.
    return (
        (surah == 1 && ayah == 1) ||
            (surah == 2 && ayah == 26) ||
            (surah == 2 && ayah == 44) ||
            (surah == 2 && ayah == 60) ||
            (surah == 2 && ayah == 75) ||
            (surah == 2 && ayah == 92) ||
            (surah == 2 && ayah == 106) ||
            (surah == 2 && ayah == 124) ||
            (surah == 2 && ayah == 142) ||
            (surah == 2 && ayah == 158) ||
            (surah == 2 && ayah == 177) ||
            (surah == 2 && ayah == 189) ||
            (surah == 2 && ayah == 203) ||
            (surah == 2 && ayah == 219) ||
            (surah == 2 && ayah == 233) ||
            (surah == 2 && ayah == 243) ||
            (surah == 2 && ayah == 253) ||
            (surah == 2 && ayah == 263) ||
            (surah == 2 && ayah == 272) ||
            (surah == 2 && ayah == 283) ||
            (surah == 3 && ayah == 15) ||
            (surah == 3 && ayah == 33) ||
            (surah == 3 && ayah == 52) ||
            (surah == 3 && ayah == 75) ||
            (surah == 3 && ayah == 93) ||
            (surah == 3 && ayah == 113) ||
            (surah == 3 && ayah == 133) ||
            (surah == 3 && ayah == 153) ||
            (surah == 3 && ayah == 171) ||
            (surah == 3 && ayah == 186) ||
            (surah == 4 && ayah == 1) ||
            (surah == 4 && ayah == 12) ||
            (surah == 4 && ayah == 24) ||
            (surah == 4 && ayah == 36) ||
            (surah == 4 && ayah == 58) ||
            (surah == 4 && ayah == 74) ||
            (surah == 4 && ayah == 88) ||
            (surah == 4 && ayah == 100) ||
            (surah == 4 && ayah == 114) ||
            (surah == 4 && ayah == 135) ||
            (surah == 4 && ayah == 148) ||
            (surah == 4 && ayah == 163) ||
            (surah == 5 && ayah == 1) ||
            (surah == 5 && ayah == 12) ||
            (surah == 5 && ayah == 27) ||
            (surah == 5 && ayah == 41) ||
            (surah == 5 && ayah == 51) ||
            (surah == 5 && ayah == 67) ||
            (surah == 5 && ayah == 82) ||
            (surah == 5 && ayah == 97) ||
            (surah == 5 && ayah == 109) ||
            (surah == 6 && ayah == 13) ||
            (surah == 6 && ayah == 36) ||
            (surah == 6 && ayah == 59) ||
            (surah == 6 && ayah == 74) ||
            (surah == 6 && ayah == 95) ||
            (surah == 6 && ayah == 111) ||
            (surah == 6 && ayah == 127) ||
            (surah == 6 && ayah == 141) ||
            (surah == 6 && ayah == 151) ||
            (surah == 7 && ayah == 1) ||
            (surah == 7 && ayah == 31) ||
            (surah == 7 && ayah == 47) ||
            (surah == 7 && ayah == 65) ||
            (surah == 7 && ayah == 88) ||
            (surah == 7 && ayah == 117) ||
            (surah == 7 && ayah == 142) ||
            (surah == 7 && ayah == 156) ||
            (surah == 7 && ayah == 171) ||
            (surah == 7 && ayah == 189) ||
            (surah == 8 && ayah == 1) ||
            (surah == 8 && ayah == 22) ||
            (surah == 8 && ayah == 41) ||
            (surah == 8 && ayah == 61) ||
            (surah == 9 && ayah == 1) ||
            (surah == 9 && ayah == 19) ||
            (surah == 9 && ayah == 34) ||
            (surah == 9 && ayah == 46) ||
            (surah == 9 && ayah == 60) ||
            (surah == 9 && ayah == 75) ||
            (surah == 9 && ayah == 93) ||
            (surah == 9 && ayah == 111) ||
            (surah == 9 && ayah == 122) ||
            (surah == 10 && ayah == 11) ||
            (surah == 10 && ayah == 26) ||
            (surah == 10 && ayah == 53) ||
            (surah == 10 && ayah == 71) ||
            (surah == 10 && ayah == 90) ||
            (surah == 11 && ayah == 6) ||
            (surah == 11 && ayah == 24) ||
            (surah == 11 && ayah == 41) ||
            (surah == 11 && ayah == 61) ||
            (surah == 11 && ayah == 84) ||
            (surah == 11 && ayah == 108) ||
            (surah == 12 && ayah == 7) ||
            (surah == 12 && ayah == 30) ||
            (surah == 12 && ayah == 53) ||
            (surah == 12 && ayah == 77) ||
            (surah == 12 && ayah == 101) ||
            (surah == 13 && ayah == 5) ||
            (surah == 13 && ayah == 19) ||
            (surah == 13 && ayah == 35) ||
            (surah == 14 && ayah == 10) ||
            (surah == 14 && ayah == 28) ||
            (surah == 15 && ayah == 1) ||
            (surah == 15 && ayah == 50) ||
            (surah == 16 && ayah == 1) ||
            (surah == 16 && ayah == 30) ||
            (surah == 16 && ayah == 51) ||
            (surah == 16 && ayah == 75) ||
            (surah == 16 && ayah == 90) ||
            (surah == 16 && ayah == 111) ||
            (surah == 17 && ayah == 1) ||
            (surah == 17 && ayah == 23) ||
            (surah == 17 && ayah == 50) ||
            (surah == 17 && ayah == 70) ||
            (surah == 17 && ayah == 99) ||
            (surah == 18 && ayah == 17) ||
            (surah == 18 && ayah == 32) ||
            (surah == 18 && ayah == 51) ||
            (surah == 18 && ayah == 75) ||
            (surah == 18 && ayah == 99) ||
            (surah == 19 && ayah == 22) ||
            (surah == 19 && ayah == 59) ||
            (surah == 20 && ayah == 1) ||
            (surah == 20 && ayah == 55) ||
            (surah == 20 && ayah == 83) ||
            (surah == 20 && ayah == 111) ||
            (surah == 21 && ayah == 1) ||
            (surah == 21 && ayah == 29) ||
            (surah == 21 && ayah == 51) ||
            (surah == 21 && ayah == 83) ||
            (surah == 22 && ayah == 1) ||
            (surah == 22 && ayah == 19) ||
            (surah == 22 && ayah == 38) ||
            (surah == 22 && ayah == 60) ||
            (surah == 23 && ayah == 1) ||
            (surah == 23 && ayah == 36) ||
            (surah == 23 && ayah == 75) ||
            (surah == 24 && ayah == 1) ||
            (surah == 24 && ayah == 21) ||
            (surah == 24 && ayah == 35) ||
            (surah == 24 && ayah == 53) ||
            (surah == 25 && ayah == 1) ||
            (surah == 25 && ayah == 21) ||
            (surah == 25 && ayah == 53) ||
            (surah == 26 && ayah == 1) ||
            (surah == 26 && ayah == 52) ||
            (surah == 26 && ayah == 111) ||
            (surah == 26 && ayah == 181) ||
            (surah == 27 && ayah == 1) ||
            (surah == 27 && ayah == 27) ||
            (surah == 27 && ayah == 56) ||
            (surah == 27 && ayah == 82) ||
            (surah == 28 && ayah == 12) ||
            (surah == 28 && ayah == 29) ||
            (surah == 28 && ayah == 51) ||
            (surah == 28 && ayah == 76) ||
            (surah == 29 && ayah == 1) ||
            (surah == 29 && ayah == 26) ||
            (surah == 29 && ayah == 46) ||
            (surah == 30 && ayah == 1) ||
            (surah == 30 && ayah == 31) ||
            (surah == 30 && ayah == 54) ||
            (surah == 31 && ayah == 22) ||
            (surah == 32 && ayah == 11) ||
            (surah == 33 && ayah == 1) ||
            (surah == 33 && ayah == 18) ||
            (surah == 33 && ayah == 31) ||
            (surah == 33 && ayah == 51) ||
            (surah == 33 && ayah == 60) ||
            (surah == 34 && ayah == 10) ||
            (surah == 34 && ayah == 24) ||
            (surah == 34 && ayah == 46) ||
            (surah == 35 && ayah == 15) ||
            (surah == 35 && ayah == 41) ||
            (surah == 36 && ayah == 28) ||
            (surah == 36 && ayah == 60) ||
            (surah == 37 && ayah == 22) ||
            (surah == 37 && ayah == 83) ||
            (surah == 37 && ayah == 145) ||
            (surah == 38 && ayah == 21) ||
            (surah == 38 && ayah == 52) ||
            (surah == 39 && ayah == 8) ||
            (surah == 39 && ayah == 32) ||
            (surah == 39 && ayah == 53) ||
            (surah == 40 && ayah == 1) ||
            (surah == 40 && ayah == 21) ||
            (surah == 40 && ayah == 41) ||
            (surah == 40 && ayah == 66) ||
            (surah == 41 && ayah == 9) ||
            (surah == 41 && ayah == 25) ||
            (surah == 41 && ayah == 47) ||
            (surah == 42 && ayah == 13) ||
            (surah == 42 && ayah == 27) ||
            (surah == 42 && ayah == 51) ||
            (surah == 43 && ayah == 24) ||
            (surah == 43 && ayah == 57) ||
            (surah == 44 && ayah == 17) ||
            (surah == 45 && ayah == 12) ||
            (surah == 46 && ayah == 1) ||
            (surah == 46 && ayah == 21) ||
            (surah == 47 && ayah == 10) ||
            (surah == 47 && ayah == 33) ||
            (surah == 48 && ayah == 18) ||
            (surah == 49 && ayah == 1) ||
            (surah == 49 && ayah == 14) ||
            (surah == 50 && ayah == 27) ||
            (surah == 51 && ayah == 31) ||
            (surah == 52 && ayah == 24) ||
            (surah == 53 && ayah == 26) ||
            (surah == 54 && ayah == 9) ||
            (surah == 55 && ayah == 1) ||
            (surah == 56 && ayah == 1) ||
            (surah == 56 && ayah == 75) ||
            (surah == 57 && ayah == 16) ||
            (surah == 58 && ayah == 1) ||
            (surah == 58 && ayah == 14) ||
            (surah == 59 && ayah == 11) ||
            (surah == 60 && ayah == 7) ||
            (surah == 62 && ayah == 1) ||
            (surah == 63 && ayah == 4) ||
            (surah == 65 && ayah == 1) ||
            (surah == 66 && ayah == 1) ||
            (surah == 67 && ayah == 1) ||
            (surah == 68 && ayah == 1) ||
            (surah == 69 && ayah == 1) ||
            (surah == 70 && ayah == 19) ||
            (surah == 72 && ayah == 1) ||
            (surah == 73 && ayah == 20) ||
            (surah == 75 && ayah == 1) ||
            (surah == 76 && ayah == 19) ||
            (surah == 78 && ayah == 1) ||
            (surah == 80 && ayah == 1) ||
            (surah == 82 && ayah == 1) ||
            (surah == 84 && ayah == 1) ||
            (surah == 87 && ayah == 1) ||
            (surah == 90 && ayah == 1) ||
            (surah == 94 && ayah == 1) ||
            (surah == 100 && ayah == 9)
    );
  }

  /**
   * Runs a chain of equality tests and returns the number of the first match, 1 to 240 in table
   * order; a pair not in the chain gives 0. Examples: (2, 142) gives 9, (78, 1) gives 233 and (2,
   * 143) gives 0.
   */
  public static int getHezbNumber (int surah, int ayah) {
    // Every eighth entry from the first is a juz start, so entry 8n − 7 opens juz n: (2, 142) is 9
    // for juz 2 and (9, 93) is 81 for juz 11. Adding or removing an entry shifts every later
    // number and breaks this relation.
    return (
        (surah == 1 && ayah == 1) ? 1 :
            (surah == 2 && ayah == 26) ? 2 :
                (surah == 2 && ayah == 44) ? 3 :
                    (surah == 2 && ayah == 60) ? 4 :
                        (surah == 2 && ayah == 75) ? 5 :
                            (surah == 2 && ayah == 92) ? 6 :
                                (surah == 2 && ayah == 106) ? 7 :
                                    (surah == 2 && ayah == 124) ? 8 :
                                        (surah == 2 && ayah == 142) ? 9 :
                                            (surah == 2 && ayah == 158) ? 10 :
                                                (surah == 2 && ayah == 177) ? 11 :
                                                    (surah == 2 && ayah == 189) ? 12 :
                                                        (surah == 2 && ayah == 203) ? 13 :
                                                            (surah == 2 && ayah == 219) ? 14 :
                                                                (surah == 2 && ayah == 233) ? 15 :
                                                                    (surah == 2 && ayah == 243) ? 16 :
                                                                        (surah == 2 && ayah == 253) ? 17 :
                                                                            (surah == 2 && ayah == 263) ? 18 :
                                                                                (surah == 2 && ayah == 272) ? 19 :
                                                                                    (surah == 2 && ayah == 283) ? 20 :
                                                                                        (surah == 3 && ayah == 15) ? 21 :
                                                                                            (surah == 3 && ayah == 33) ? 22 :
                                                                                                (surah == 3 && ayah == 52) ? 23 :
                                                                                                    (surah == 3 && ayah == 75) ? 24 :
                                                                                                        (surah == 3 && ayah == 93) ? 25 :
                                                                                                            (surah == 3 && ayah == 113) ? 26 :
                                                                                                                (surah == 3 && ayah == 133) ? 27 :
                                                                                                                    (surah == 3 && ayah == 153) ? 28 :
                                                                                                                        (surah == 3 && ayah == 171) ? 29 :
                                                                                                                            (surah == 3 && ayah == 186) ? 30 :
                                                                                                                                (surah == 4 && ayah == 1) ? 31 :
                                                                                                                                    (surah == 4 && ayah == 12) ? 32 :
                                                                                                                                        (surah == 4 && ayah == 24) ? 33 :
                                                                                                                                            (surah == 4 && ayah == 36) ? 34 :
                                                                                                                                                (surah == 4 && ayah == 58) ? 35 :
                                                                                                                                                    (surah == 4 && ayah == 74) ? 36 :
                                                                                                                                                        (surah == 4 && ayah == 88) ? 37 :
                                                                                                                                                            (surah == 4 && ayah == 100) ? 38 :
                                                                                                                                                                (surah == 4 && ayah == 114) ? 39 :
                                                                                                                                                                    (surah == 4 && ayah == 135) ? 40 :
                                                                                                                                                                        (surah == 4 && ayah == 148) ? 41 :
                                                                                                                                                                            (surah == 4 && ayah == 163) ? 42 :
                                                                                                                                                                                (surah == 5 && ayah == 1) ? 43 :
                                                                                                                                                                                    (surah == 5 && ayah == 12) ? 44 :
                                                                                                                                                                                        (surah == 5 && ayah == 27) ? 45 :
                                                                                                                                                                                            (surah == 5 && ayah == 41) ? 46 :
                                                                                                                                                                                                (surah == 5 && ayah == 51) ? 47 :
                                                                                                                                                                                                    (surah == 5 && ayah == 67) ? 48 :
                                                                                                                                                                                                        (surah == 5 && ayah == 82) ? 49 :
                                                                                                                                                                                                            (surah == 5 && ayah == 97) ? 50 :
                                                                                                                                                                                                                (surah == 5 && ayah == 109) ? 51 :
                                                                                                                                                                                                                    (surah == 6 && ayah == 13) ? 52 :
                                                                                                                                                                                                                        (surah == 6 && ayah == 36) ? 53 :
                                                                                                                                                                                                                            (surah == 6 && ayah == 59) ? 54 :
                                                                                                                                                                                                                                (surah == 6 && ayah == 74) ? 55 :
                                                                                                                                                                                                                                    (surah == 6 && ayah == 95) ? 56 :
                                                                                                                                                                                                                                        (surah == 6 && ayah == 111) ? 57 :
                                                                                                                                                                                                                                            (surah == 6 && ayah == 127) ? 58 :
                                                                                                                                                                                                                                                (surah == 6 && ayah == 141) ? 59 :
                                                                                                                                                                                                                                                    (surah == 6 && ayah == 151) ? 60 :
                                                                                                                                                                                                                                                        (surah == 7 && ayah == 1) ? 61 :
                                                                                                                                                                                                                                                            (surah == 7 && ayah == 31) ? 62 :
                                                                                                                                                                                                                                                                (surah == 7 && ayah == 47) ? 63 :
                                                                                                                                                                                                                                                                    (surah == 7 && ayah == 65) ? 64 :
                                                                                                                                                                                                                                                                        (surah == 7 && ayah == 88) ? 65 :
                                                                                                                                                                                                                                                                            (surah == 7 && ayah == 117) ? 66 :
                                                                                                                                                                                                                                                                                (surah == 7 && ayah == 142) ? 67 :
                                                                                                                                                                                                                                                                                    (surah == 7 && ayah == 156) ? 68 :
                                                                                                                                                                                                                                                                                        (surah == 7 && ayah == 171) ? 69 :
                                                                                                                                                                                                                                                                                            (surah == 7 && ayah == 189) ? 70 :
                                                                                                                                                                                                                                                                                                (surah == 8 && ayah == 1) ? 71 :
                                                                                                                                                                                                                                                                                                    (surah == 8 && ayah == 22) ? 72 :
                                                                                                                                                                                                                                                                                                        (surah == 8 && ayah == 41) ? 73 :
                                                                                                                                                                                                                                                                                                            (surah == 8 && ayah == 61) ? 74 :
                                                                                                                                                                                                                                                                                                                (surah == 9 && ayah == 1) ? 75 :
                                                                                                                                                                                                                                                                                                                    (surah == 9 && ayah == 19) ? 76 :
                                                                                                                                                                                                                                                                                                                        (surah == 9 && ayah == 34) ? 77 :
                                                                                                                                                                                                                                                                                                                            (surah == 9 && ayah == 46) ? 78 :
                                                                                                                                                                                                                                                                                                                                (surah == 9 && ayah == 60) ? 79 :
                                                                                                                                                                                                                                                                                                                                    (surah == 9 && ayah == 75) ? 80 :
                                                                                                                                                                                                                                                                                                                                        (surah == 9 && ayah == 93) ? 81 :
                                                                                                                                                                                                                                                                                                                                            (surah == 9 && ayah == 93) ? 81 :
                                                                                                                                                                                                                                                                                                                                                (surah == 9 && ayah == 111) ? 82 :
                                                                                                                                                                                                                                                                                                                                                    (surah == 9 && ayah == 122) ? 83 :
                                                                                                                                                                                                                                                                                                                                                        (surah == 10 && ayah == 11) ? 84 :
                                                                                                                                                                                                                                                                                                                                                            (surah == 10 && ayah == 26) ? 85 :
                                                                                                                                                                                                                                                                                                                                                                (surah == 10 && ayah == 53) ? 86 :
                                                                                                                                                                                                                                                                                                                                                                    (surah == 10 && ayah == 71) ? 87 :
                                                                                                                                                                                                                                                                                                                                                                        (surah == 10 && ayah == 90) ? 88 :
                                                                                                                                                                                                                                                                                                                                                                            (surah == 11 && ayah == 6) ? 89 :
                                                                                                                                                                                                                                                                                                                                                                                (surah == 11 && ayah == 24) ? 90 :
                                                                                                                                                                                                                                                                                                                                                                                    (surah == 11 && ayah == 41) ? 91 :
                                                                                                                                                                                                                                                                                                                                                                                        (surah == 11 && ayah == 61) ? 92 :
                                                                                                                                                                                                                                                                                                                                                                                            (surah == 11 && ayah == 84) ? 93 :
                                                                                                                                                                                                                                                                                                                                                                                                (surah == 11 && ayah == 108) ? 94 :
                                                                                                                                                                                                                                                                                                                                                                                                    (surah == 12 && ayah == 7) ? 95 :
                                                                                                                                                                                                                                                                                                                                                                                                        (surah == 12 && ayah == 30) ? 96 :
                                                                                                                                                                                                                                                                                                                                                                                                            (surah == 12 && ayah == 53) ? 97 :
                                                                                                                                                                                                                                                                                                                                                                                                                (surah == 12 && ayah == 77) ? 98 :
                                                                                                                                                                                                                                                                                                                                                                                                                    (surah == 12 && ayah == 101) ? 99 :
                                                                                                                                                                                                                                                                                                                                                                                                                        (surah == 13 && ayah == 5) ? 100 :
                                                                                                                                                                                                                                                                                                                                                                                                                            (surah == 13 && ayah == 19) ? 101 :
                                                                                                                                                                                                                                                                                                                                                                                                                                (surah == 13 && ayah == 35) ? 102 :
                                                                                                                                                                                                                                                                                                                                                                                                                                    (surah == 14 && ayah == 10) ? 103 :
                                                                                                                                                                                                                                                                                                                                                                                                                                        (surah == 14 && ayah == 28) ? 104 :
                                                                                                                                                                                                                                                                                                                                                                                                                                            (surah == 15 && ayah == 1) ? 105 :
                                                                                                                                                                                                                                                                                                                                                                                                                                                (surah == 15 && ayah == 50) ? 106 :
                                                                                                                                                                                                                                                                                                                                                                                                                                                    (surah == 16 && ayah == 1) ? 107 :
                                                                                                                                                                                                                                                                                                                                                                                                                                                        (surah == 16 && ayah == 30) ? 108 :
                                                                                                                                                                                                                                                                                                                                                                                                                                                            (surah == 16 && ayah == 51) ? 109 :
                                                                                                                                                                                                                                                                                                                                                                                                                                                                (surah == 16 && ayah == 75) ? 110 :
                                                                                                                                                                                                                                                                                                                                                                                                                                                                    (surah == 16 && ayah == 90) ? 111 :
                                                                                                                                                                                                                                                                                                                                                                                                                                                                        (surah == 16 && ayah == 111) ? 112 :
                                                                                                                                                                                                                                                                                                                                                                                                                                                                            (surah == 17 && ayah == 1) ? 113 :
                                                                                                                                                                                                                                                                                                                                                                                                                                                                                (surah == 17 && ayah == 23) ? 114 :
                                                                                                                                                                                                                                                                                                                                                                                                                                                                                    (surah == 17 && ayah == 50) ? 115 :
                                                                                                                                                                                                                                                                                                                                                                                                                                                                                        (surah == 17 && ayah == 70) ? 116 :
                                                                                                                                                                                                                                                                                                                                                                                                                                                                                            (surah == 17 && ayah == 99) ? 117 :
                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                (surah == 18 && ayah == 17) ? 118 :
                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                    (surah == 18 && ayah == 32) ? 119 :
                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                        (surah == 18 && ayah == 51) ? 120 :
                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                            (surah == 18 && ayah == 75) ? 121 :
                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                (surah == 18 && ayah == 99) ? 122 :
                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                    (surah == 19 && ayah == 22) ? 123 :
                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                        (surah == 19 && ayah == 59) ? 124 :
                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                            (surah == 20 && ayah == 1) ? 125 :
                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                (surah == 20 && ayah == 55) ? 126 :
                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                    (surah == 20 && ayah == 83) ? 127 :
                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                        (surah == 20 && ayah == 111) ? 128 :
                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                            (surah == 21 && ayah == 1) ? 129 :
                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                (surah == 21 && ayah == 29) ? 130 :
                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                    (surah == 21 && ayah == 51) ? 131 :
                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                        (surah == 21 && ayah == 83) ? 132 :
                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                            (surah == 22 && ayah == 1) ? 133 :
                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                (surah == 22 && ayah == 19) ? 134 :
                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                    (surah == 22 && ayah == 38) ? 135 :
                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                        (surah == 22 && ayah == 60) ? 136 :
                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                            (surah == 23 && ayah == 1) ? 137 :
                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                (surah == 23 && ayah == 36) ? 138 :
                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                    (surah == 23 && ayah == 75) ? 139 :
                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                        (surah == 24 && ayah == 1) ? 140 :
                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                            (surah == 24 && ayah == 21) ? 141 :
                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                (surah == 24 && ayah == 35) ? 142 :
                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                    (surah == 24 && ayah == 53) ? 143 :
                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                        (surah == 25 && ayah == 1) ? 144 :
                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                            (surah == 25 && ayah == 21) ? 145 :
                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                (surah == 25 && ayah == 53) ? 146 :
                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                    (surah == 26 && ayah == 1) ? 147 :
                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                        (surah == 26 && ayah == 52) ? 148 :
                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                            (surah == 26 && ayah == 111) ? 149 :
                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                (surah == 26 && ayah == 181) ? 150 :
                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                    (surah == 27 && ayah == 1) ? 151 :
                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                        (surah == 27 && ayah == 27) ? 152 :
                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                            (surah == 27 && ayah == 56) ? 153 :
                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                (surah == 27 && ayah == 82) ? 154 :
                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                    (surah == 28 && ayah == 12) ? 155 :
                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                        (surah == 28 && ayah == 29) ? 156 :
                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                            (surah == 28 && ayah == 51) ? 157 :
                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                (surah == 28 && ayah == 76) ? 158 :
                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                    (surah == 29 && ayah == 1) ? 159 :
                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                        (surah == 29 && ayah == 26) ? 160 :
                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                            (surah == 29 && ayah == 46) ? 161 :
                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                (surah == 30 && ayah == 1) ? 162 :
                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                    (surah == 30 && ayah == 31) ? 163 :
                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                        (surah == 30 && ayah == 54) ? 164 :
                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                            (surah == 31 && ayah == 22) ? 165 :
                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                (surah == 32 && ayah == 11) ? 166 :
                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                    (surah == 33 && ayah == 1) ? 167 :
                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                        (surah == 33 && ayah == 18) ? 168 :
                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                            (surah == 33 && ayah == 31) ? 169 :
                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                (surah == 33 && ayah == 51) ? 170 :
                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                    (surah == 33 && ayah == 60) ? 171 :
                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                        (surah == 34 && ayah == 10) ? 172 :
                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                            (surah == 34 && ayah == 24) ? 173 :
                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                (surah == 34 && ayah == 46) ? 174 :
                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                    (surah == 35 && ayah == 15) ? 175 :
                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                        (surah == 35 && ayah == 41) ? 176 :
                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                            (surah == 36 && ayah == 28) ? 177 :
                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                (surah == 36 && ayah == 60) ? 178 :
                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                    (surah == 37 && ayah == 22) ? 179 :
                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                        (surah == 37 && ayah == 83) ? 180 :
                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                            (surah == 37 && ayah == 145) ? 181 :
                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                (surah == 38 && ayah == 21) ? 182 :
                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                    (surah == 38 && ayah == 52) ? 183 :
                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                        (surah == 39 && ayah == 8) ? 184 :
                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                            (surah == 39 && ayah == 32) ? 185 :
                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                (surah == 39 && ayah == 53) ? 186 :
                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                    (surah == 40 && ayah == 1) ? 187 :
                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                        (surah == 40 && ayah == 21) ? 188 :
                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                            (surah == 40 && ayah == 41) ? 189 :
                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                (surah == 40 && ayah == 66) ? 190 :
                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                    (surah == 41 && ayah == 9) ? 191 :
                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                        (surah == 41 && ayah == 25) ? 192 :
                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                            (surah == 41 && ayah == 47) ? 193 :
                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                (surah == 42 && ayah == 13) ? 194 :
                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                    (surah == 42 && ayah == 27) ? 195 :
                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                        (surah == 42 && ayah == 51) ? 196 :
                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                            (surah == 43 && ayah == 24) ? 197 :
                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                (surah == 43 && ayah == 57) ? 198 :
                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                    (surah == 44 && ayah == 17) ? 199 :
                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                        (surah == 45 && ayah == 12) ? 200 :
                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                            (surah == 46 && ayah == 1) ? 201 :
                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                (surah == 46 && ayah == 21) ? 202 :
                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                    (surah == 47 && ayah == 10) ? 203 :
                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                        (surah == 47 && ayah == 33) ? 204 :
                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                            (surah == 48 && ayah == 18) ? 205 :
                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                (surah == 49 && ayah == 1) ? 206 :
                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                    (surah == 49 && ayah == 14) ? 207 :
                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                        (surah == 50 && ayah == 27) ? 208 :
                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                            (surah == 51 && ayah == 31) ? 209 :
                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                (surah == 52 && ayah == 24) ? 210 :
                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                    (surah == 53 && ayah == 26) ? 211 :
                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                        (surah == 54 && ayah == 9) ? 212 :
                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                            (surah == 55 && ayah == 1) ? 213 :
                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                (surah == 56 && ayah == 1) ? 214 :
                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                    (surah == 56 && ayah == 75) ? 215 :
                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                        (surah == 57 && ayah == 16) ? 216 :
                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                            (surah == 58 && ayah == 1) ? 217 :
                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                (surah == 58 && ayah == 14) ? 218 :
                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                    (surah == 59 && ayah == 11) ? 219 :
                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                        (surah == 60 && ayah == 7) ? 220 :
                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                            (surah == 62 && ayah == 1) ? 221 :
                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                (surah == 63 && ayah == 4) ? 222 :
                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                    (surah == 65 && ayah == 1) ? 223 :
                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                        (surah == 66 && ayah == 1) ? 224 :
                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                            (surah == 67 && ayah == 1) ? 225 :
                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                (surah == 68 && ayah == 1) ? 226 :
                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                    (surah == 69 && ayah == 1) ? 227 :
                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                        (surah == 70 && ayah == 19) ? 228 :
                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                            (surah == 72 && ayah == 1) ? 229 :
                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                (surah == 73 && ayah == 20) ? 230 :
                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                    (surah == 75 && ayah == 1) ? 231 :
                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                        (surah == 76 && ayah == 19) ? 232 :
                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                            (surah == 78 && ayah == 1) ? 233 :
                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                (surah == 80 && ayah == 1) ? 234 :
                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                    (surah == 82 && ayah == 1) ? 235 :
                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                        (surah == 84 && ayah == 1) ? 236 :
                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                            (surah == 87 && ayah == 1) ? 237 :
                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                (surah == 90 && ayah == 1) ? 238 :
                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                    (surah == 94 && ayah == 1) ? 239 : (surah == 100 && ayah == 9) ? 240 : (surah == 115 && ayah == 1) ? 241 : 0
    );
  }

  /**
   * Returns the juz number only for the exact ayah that starts a juz. Every other ayah, every
   * surah without a start, and 1:1 itself return 1. Examples: (2, 142) gives 2, (2, 143) gives 1
   * and (10, 5) gives 1.
   */
  public static int getJuzNumber (int surah, int ayah) {
    switch (surah) {
      // Surah 2 holds two starts, 2:142 and 2:253, so like surah 4 it tests two ayahs.
      case 2 : {
        if (ayah == 142) return 2;
        else if (ayah == 253) return 3;
        else return 1;
      }
      // Juz 4 starts at 3:93, the hezb entry numbered 25 = 8 × 4 − 7.
      case 3 : {
        if (ayah == 93) return 4;
        else return 1;
      }
      // Surah 4 also holds two starts: juz 5 at ayah 24 and juz 6 at ayah 148, hezb entries 33 and
      // 41.
      case 4 : {
        if (ayah == 24) return 5;
        else if (ayah == 148) return 6;
        else return 1;
      }
      // Juz 7 starts at 5:82, hezb entry 49.
      case 5 : {
        if (ayah == 82) return 7;
        else return 1;
      }
      // Juz 8 starts at 6:111, hezb entry 57.
      case 6 : {
        if (ayah == 111) return 8;
        else return 1;
      }
      // Juz 9 starts at 7:88, hezb entry 65.
      case 7 : {
        if (ayah == 88) return 9;
        else return 1;
      }
      // Juz 10 starts at 8:41, hezb entry 73.
      case 8 : {
        if (ayah == 41) return 10;
        else return 1;
      }
      // Juz 11 starts at 9:93, which getHezbNumber numbers 81 = 8 × 11 − 7.
      case 9 : {
        if (ayah == 93) return 11;
        else return 1;
      }
      // Surah 10 has no start and falls to the default; the next start is juz 12 at 11:6, hezb
      // entry 89.
      case 11 : {
        if (ayah == 6) return 12;
        else return 1;
      }
      // Juz 13 starts at 12:53, hezb entry 97; surahs 13 and 14 have no case.
      case 12 : {
        if (ayah == 53) return 13;
        else return 1;
      }
      // From juz 14 on, many juz open at ayah 1 of a surah: 15:1, 17:1, 21:1, 23:1, 46:1, 58:1,
      // 67:1 and 78:1.
      case 15 : {
        if (ayah == 1) return 14;
        else return 1;
      }
      case 17 : {
        if (ayah == 1) return 15;
        else return 1;
      }
      // Juz 16 starts at 18:75, hezb entry 121.
      case 18 : {
        if (ayah == 75) return 16;
        else return 1;
      }
      case 21 : {
        if (ayah == 1) return 17;
        else return 1;
      }
      case 23 : {
        if (ayah == 1) return 18;
        else return 1;
      }
      // Juz 19 starts at 25:21, hezb entry 145.
      case 25 : {
        if (ayah == 21) return 19;
        else return 1;
      }
      // Juz 20 starts at 27:56, hezb entry 153.
      case 27 : {
        if (ayah == 56) return 20;
        else return 1;
      }
      // Juz 21 starts at 29:46, hezb entry 161.
      case 29 : {
        if (ayah == 46) return 21;
        else return 1;
      }
      // Juz 22 starts at 33:31, hezb entry 169.
      case 33 : {
        if (ayah == 31) return 22;
        else return 1;
      }
      // Juz 23 starts at 36:28, hezb entry 177.
      case 36 : {
        if (ayah == 28) return 23;
        else return 1;
      }
      // Juz 24 starts at 39:32, hezb entry 185.
      case 39 : {
        if (ayah == 32) return 24;
        else return 1;
      }
      // Juz 25 starts at 41:47, hezb entry 193.
      case 41 : {
        if (ayah == 47) return 25;
        else return 1;
      }
      case 46 : {
        if (ayah == 1) return 26;
        else return 1;
      }
      // Juz 27 starts at 51:31, hezb entry 209.
      case 51 : {
        if (ayah == 31) return 27;
        else return 1;
      }
      case 58 : {
        if (ayah == 1) return 28;
        else return 1;
      }
      case 67 : {
        if (ayah == 1) return 29;
        else return 1;
      }
      // The last juz, 30, starts at 78:1 (hezb entry 233); every surah after 78 falls to the
      // default of 1.
      case 78 : {
        if (ayah == 1) return 30;
        else return 1;
      }
    }
    // Surahs 1, 10, 13, 14, 16 and the others with no juz start, and every unknown number, end
    // here.
    return 1;
  }

  /**
   * True only for the 30 juz-start pairs, the same ones getAyahKey returns for juz 1 to 30. Unlike
   * getJuzNumber, this method has a case for 1:1.
   */
  public static boolean isJuzStart (int surah, int ayah) {
    switch (surah) {
      // 1:1 opens juz 1; getJuzNumber has no case for it and reaches 1 through its default.
      case 1 : {
        if (ayah == 1) return true;
        else return false;
      }
      // Surah 2 contains the starts of both juz 2 and juz 3.
      case 2 : {
        if (ayah == 142) return true;
        else if (ayah == 253) return true;
        else return false;
      }
      case 3 : {
        if (ayah == 93) return true;
        else return false;
      }
      // Surah 4 contains the starts of both juz 5 and juz 6.
      case 4 : {
        if (ayah == 24) return true;
        else if (ayah == 148) return true;
        else return false;
      }
      case 5 : {
        if (ayah == 82) return true;
        else return false;
      }
      case 6 : {
        if (ayah == 111) return true;
        else return false;
      }
      case 7 : {
        if (ayah == 88) return true;
        else return false;
      }
      case 8 : {
        if (ayah == 41) return true;
        else return false;
      }
      // 9:93 is also hezb entry 81.
      case 9 : {
        if (ayah == 93) return true;
        else return false;
      }
      case 11 : {
        if (ayah == 6) return true;
        else return false;
      }
      case 12 : {
        if (ayah == 53) return true;
        else return false;
      }
      case 15 : {
        if (ayah == 1) return true;
        else return false;
      }
      case 17 : {
        if (ayah == 1) return true;
        else return false;
      }
      case 18 : {
        if (ayah == 75) return true;
        else return false;
      }
      case 21 : {
        if (ayah == 1) return true;
        else return false;
      }
      case 23 : {
        if (ayah == 1) return true;
        else return false;
      }
      case 25 : {
        if (ayah == 21) return true;
        else return false;
      }
      case 27 : {
        if (ayah == 56) return true;
        else return false;
      }
      case 29 : {
        if (ayah == 46) return true;
        else return false;
      }
      case 33 : {
        if (ayah == 31) return true;
        else return false;
      }
      case 36 : {
        if (ayah == 28) return true;
        else return false;
      }
      case 39 : {
        if (ayah == 32) return true;
        else return false;
      }
      case 41 : {
        if (ayah == 47) return true;
        else return false;
      }
      case 46 : {
        if (ayah == 1) return true;
        else return false;
      }
      case 51 : {
        if (ayah == 31) return true;
        else return false;
      }
      case 58 : {
        if (ayah == 1) return true;
        else return false;
      }
      case 67 : {
        if (ayah == 1) return true;
        else return false;
      }
      // 78:1 is the last start: isJuzStart(78, 1) is true and getAyahKey(30) returns "078:1".
      case 78 : {
        if (ayah == 1) return true;
        else return false;
      }
    }
    // Surahs without a case, and any other ayah in a listed surah, are not starts.
    return false;
  }

  /**
   * Maps a juz number 1 to 30 to the key of its first ayah: the surah padded to three digits as
   * formatNumber pads it, a colon, and the ayah unpadded. Juz n's key equals getPageStartKey(8n −
   * 7); for example 2 gives "002:142", the same as getPageStartKey(9).
   */
  public static String getAyahKey (int start) {
    switch (start) {
      // Juz 1, and every number outside 1..30 through the fallback at the end, gives "001:1".
      case 1 : {
        return "001:1";
      }
      case 2 : {
        return "002:142";
      }
      // "002:253" is also getPageStartKey(17), since 17 = 8 × 3 − 7.
      case 3 : {
        return "002:253";
      }
      // "003:93" is also getPageStartKey(25), since 25 = 8 × 4 − 7.
      case 4: {
        return "003:93";
      }
      case 5: {
        return "004:24";
      }
      case 6: {
        return "004:148";
      }
      case 7: {
        return "005:82";
      }
      case 8: {
        return "006:111";
      }
      case 9: {
        return "007:88";
      }
      case 10: {
        return "008:41";
      }
      // "009:93" matches getPageStartKey(81), since 81 = 8 × 11 − 7.
      case 11: {
        return "009:93";
      }
      case 12: {
        return "011:6";
      }
      case 13: {
        return "012:53";
      }
      // From juz 14 the key often names ayah 1 of a surah, as "015:1" does here.
      case 14: {
        return "015:1";
      }
      case 15: {
        return "017:1";
      }
      case 16: {
        return "018:75";
      }
      case 17: {
        return "021:1";
      }
      case 18: {
        return "023:1";
      }
      case 19: {
        return "025:21";
      }
      case 20: {
        return "027:56";
      }
      case 21: {
        return "029:46";
      }
      case 22: {
        return "033:31";
      }
      case 23: {
        return "036:28";
      }
      case 24: {
        return "039:32";
      }
      case 25: {
        return "041:47";
      }

      // Juz 26 opens surah 46 at ayah 1, as juz 28, 29 and 30 below open their surahs.
      case 26: {
        return "046:1";
      }
      case 27: {
        return "051:31";
      }
      case 28: {
        return "058:1";
      }
      case 29: {
        return "067:1";
      }
      // "078:1" equals getPageStartKey(233), since 233 = 8 × 30 − 7, the last juz.
      case 30: {
        return "078:1";
      }
    }
    // 0, negatives and numbers above 30 fall back to juz 1's key.
    return "001:1";
  }

  /**
   * Maps 1..240 to the key of the numbered start, in the order of isHezbStart and the numbering of
   * getHezbNumber, formatted like getAyahKey; any other number gives "001:1". Examples: 20 gives
   * "002:283" and 240 gives "100:9".
   */
  public static String getPageStartKey (int page) {
    switch (page) {
      case 1 : {
        return "001:1";
      }
      case 2 : {
        return "002:26";
      }
      case 3 : {
        return "002:44";
      }
      case 4 : {
        return "002:60";
      }
      case 5 : {
        return "002:75";
      }
      case 6 : {
        return "002:92";
      }
      case 7 : {
        return "002:106";
      }
      case 8 : {
        return "002:124";
      }
      // Entry 9 = 8 × 2 − 7 is also juz 2's start; getAyahKey(2) returns the same key.
      case 9 : {
        return "002:142";
      }
      case 10 : {
        return "002:158";
      }
      case 11 : {
        return "002:177";
      }
      case 12 : {
        return "002:189";
      }
      case 13 : {
        return "002:203";
      }
      case 14 : {
        return "002:219";
      }
      case 15 : {
        return "002:233";
      }
      case 16 : {
        return "002:243";
      }
      // Entry 17 = 8 × 3 − 7 starts juz 3; getAyahKey(3) is "002:253".
      case 17 : {
        return "002:253";
      }
      case 18 : {
        return "002:263";
      }
      case 19 : {
        return "002:272";
      }
      case 20 : {
        return "002:283";
      }
      case 21 : {
        return "003:15";
      }
      case 22 : {
        return "003:33";
      }
      case 23 : {
        return "003:52";
      }
      case 24 : {
        return "003:75";
      }
      // Entry 25 = 8 × 4 − 7 starts juz 4; getAyahKey(4) is "003:93".
      case 25 : {
        return "003:93";
      }
      case 26 : {
        return "003:113";
      }
      case 27 : {
        return "003:133";
      }
      case 28 : {
        return "003:153";
      }
      case 29 : {
        return "003:171";
      }
      case 30 : {
        return "003:186";
      }
      case 31 : {
        return "004:1";
      }
      case 32 : {
        return "004:12";
      }
      // Entry 33 = 8 × 5 − 7 starts juz 5; getAyahKey(5) is "004:24".
      case 33 : {
        return "004:24";
      }
      case 34 : {
        return "004:36";
      }
      case 35 : {
        return "004:58";
      }
      case 36 : {
        return "004:74";
      }
      case 37 : {
        return "004:88";
      }
      case 38 : {
        return "004:100";
      }
      case 39 : {
        return "004:114";
      }
      case 40 : {
        return "004:135";
      }
      // Entry 41 = 8 × 6 − 7 starts juz 6; getAyahKey(6) is "004:148".
      case 41 : {
        return "004:148";
      }
      case 42 : {
        return "004:163";
      }
      case 43 : {
        return "005:1";
      }
      case 44 : {
        return "005:12";
      }
      case 45 : {
        return "005:27";
      }
      case 46 : {
        return "005:41";
      }
      case 47 : {
        return "005:51";
      }
      case 48 : {
        return "005:67";
      }
      // Entry 49 = 8 × 7 − 7 starts juz 7; getAyahKey(7) is "005:82".
      case 49 : {
        return "005:82";
      }
      case 50 : {
        return "005:97";
      }
      case 51 : {
        return "005:109";
      }
      case 52 : {
        return "006:13";
      }
      case 53 : {
        return "006:36";
      }
      case 54 : {
        return "006:59";
      }
      case 55 : {
        return "006:74";
      }
      case 56 : {
        return "006:95";
      }
      // Entry 57 = 8 × 8 − 7 starts juz 8; getAyahKey(8) is "006:111".
      case 57 : {
        return "006:111";
      }
      case 58 : {
        return "006:127";
      }
      case 59 : {
        return "006:141";
      }
      case 60 : {
        return "006:151";
      }
      case 61 : {
        return "007:1";
      }
      case 62 : {
        return "007:31";
      }
      case 63 : {
        return "007:47";
      }
      case 64 : {
        return "007:65";
      }
      // Entry 65 = 8 × 9 − 7 starts juz 9; getAyahKey(9) is "007:88".
      case 65 : {
        return "007:88";
      }
      case 66 : {
        return "007:117";
      }
      case 67 : {
        return "007:142";
      }
      case 68 : {
        return "007:156";
      }
      case 69 : {
        return "007:171";
      }
      case 70 : {
        return "007:189";
      }
      case 71 : {
        return "008:1";
      }
      case 72 : {
        return "008:22";
      }
      // Entry 73 = 8 × 10 − 7 starts juz 10; getAyahKey(10) is "008:41".
      case 73 : {
        return "008:41";
      }
      case 74 : {
        return "008:61";
      }
      case 75 : {
        return "009:1";
      }
      case 76 : {
        return "009:19";
      }
      case 77 : {
        return "009:34";
      }
      case 78 : {
        return "009:46";
      }
      case 79 : {
        return "009:60";
      }
      case 80 : {
        return "009:75";
      }
      // Entry 81 = 8 × 11 − 7 starts juz 11; getAyahKey(11) is "009:93".
      case 81 : {
        return "009:93";
      }
      case 82 : {
        return "009:111";
      }
      case 83 : {
        return "009:122";
      }
      case 84 : {
        return "010:11";
      }
      case 85 : {
        return "010:26";
      }
      case 86 : {
        return "010:53";
      }
      case 87 : {
        return "010:71";
      }
      case 88 : {
        return "010:90";
      }
      // Entry 89 = 8 × 12 − 7 starts juz 12; getAyahKey(12) is "011:6".
      case 89 : {
        return "011:6";
      }
      case 90 : {
        return "011:24";
      }
      case 91 : {
        return "011:41";
      }
      case 92 : {
        return "011:61";
      }
      case 93 : {
        return "011:84";
      }
      case 94 : {
        return "011:108";
      }
      case 95 : {
        return "012:7";
      }
      case 96 : {
        return "012:30";
      }
      // Entry 97 = 8 × 13 − 7 starts juz 13; getAyahKey(13) is "012:53".
      case 97 : {
        return "012:53";
      }
      case 98 : {
        return "012:77";
      }
      case 99 : {
        return "012:101";
      }
      case 100 : {
        return "013:5";
      }
      case 101 : {
        return "013:19";
      }
      case 102 : {
        return "013:35";
      }
      case 103 : {
        return "014:10";
      }
      case 104 : {
        return "014:28";
      }
      // Entry 105 = 8 × 14 − 7 starts juz 14; getAyahKey(14) is "015:1".
      case 105 : {
        return "015:1";
      }
      case 106 : {
        return "015:50";
      }
      case 107 : {
        return "016:1";
      }
      case 108 : {
        return "016:30";
      }
      case 109 : {
        return "016:51";
      }
      case 110 : {
        return "016:75";
      }
      case 111 : {
        return "016:90";
      }
      case 112 : {
        return "016:111";
      }
      // Entry 113 = 8 × 15 − 7 starts juz 15; getAyahKey(15) is "017:1".
      case 113 : {
        return "017:1";
      }
      case 114 : {
        return "017:23";
      }
      case 115 : {
        return "017:50";
      }
      case 116 : {
        return "017:70";
      }
      case 117 : {
        return "017:99";
      }
      case 118 : {
        return "018:17";
      }
      case 119 : {
        return "018:32";
      }
      case 120 : {
        return "018:51";
      }
      // Entry 121 = 8 × 16 − 7 starts juz 16; getAyahKey(16) is "018:75".
      case 121 : {
        return "018:75";
      }
      case 122 : {
        return "018:99";
      }
      case 123 : {
        return "019:22";
      }
      case 124 : {
        return "019:59";
      }
      case 125 : {
        return "020:1";
      }
      case 126 : {
        return "020:55";
      }
      case 127 : {
        return "020:83";
      }
      case 128 : {
        return "020:111";
      }
      // Entry 129 = 8 × 17 − 7 starts juz 17; getAyahKey(17) is "021:1".
      case 129 : {
        return "021:1";
      }
      case 130 : {
        return "021:29";
      }
      case 131 : {
        return "021:51";
      }
      case 132 : {
        return "021:83";
      }
      case 133 : {
        return "022:1";
      }
      case 134 : {
        return "022:19";
      }
      case 135 : {
        return "022:38";
      }
      case 136 : {
        return "022:60";
      }
      // Entry 137 = 8 × 18 − 7 starts juz 18; getAyahKey(18) is "023:1".
      case 137 : {
        return "023:1";
      }
      case 138 : {
        return "023:36";
      }
      case 139 : {
        return "023:75";
      }
      case 140 : {
        return "024:1";
      }
      case 141 : {
        return "024:21";
      }
      case 142 : {
        return "024:35";
      }
      case 143 : {
        return "024:53";
      }
      case 144 : {
        return "025:1";
      }
      // Entry 145 = 8 × 19 − 7 starts juz 19; getAyahKey(19) is "025:21".
      case 145 : {
        return "025:21";
      }
      case 146 : {
        return "025:53";
      }
      case 147 : {
        return "026:1";
      }
      case 148 : {
        return "026:52";
      }
      case 149 : {
        return "026:111";
      }
      case 150 : {
        return "026:181";
      }
      case 151 : {
        return "027:1";
      }
      case 152 : {
        return "027:27";
      }
      // Entry 153 = 8 × 20 − 7 starts juz 20; getAyahKey(20) is "027:56".
      case 153 : {
        return "027:56";
      }
      case 154 : {
        return "027:82";
      }
      case 155 : {
        return "028:12";
      }
      case 156 : {
        return "028:29";
      }
      case 157 : {
        return "028:51";
      }
      case 158 : {
        return "028:76";
      }
      case 159 : {
        return "029:1";
      }
      case 160 : {
        return "029:26";
      }
      // Entry 161 = 8 × 21 − 7 starts juz 21; getAyahKey(21) is "029:46".
      case 161 : {
        return "029:46";
      }
      case 162 : {
        return "030:1";
      }
      case 163 : {
        return "030:31";
      }
      case 164 : {
        return "030:54";
      }
      case 165 : {
        return "031:22";
      }
      case 166 : {
        return "032:11";
      }
      case 167 : {
        return "033:1";
      }
      case 168 : {
        return "033:18";
      }
      // Entry 169 = 8 × 22 − 7 starts juz 22; getAyahKey(22) is "033:31".
      case 169 : {
        return "033:31";
      }
      case 170 : {
        return "033:51";
      }
      case 171 : {
        return "033:60";
      }
      case 172 : {
        return "034:10";
      }
      case 173 : {
        return "034:24";
      }
      case 174 : {
        return "034:46";
      }
      case 175 : {
        return "035:15";
      }
      case 176 : {
        return "035:41";
      }
      // Entry 177 = 8 × 23 − 7 starts juz 23; getAyahKey(23) is "036:28".
      case 177 : {
        return "036:28";
      }
      case 178 : {
        return "036:60";
      }
      case 179 : {
        return "037:22";
      }
      case 180 : {
        return "037:83";
      }
      case 181 : {
        return "037:145";
      }
      case 182 : {
        return "038:21";
      }
      case 183 : {
        return "038:52";
      }
      case 184 : {
        return "039:8";
      }
      // Entry 185 = 8 × 24 − 7 starts juz 24; getAyahKey(24) is "039:32".
      case 185 : {
        return "039:32";
      }
      case 186 : {
        return "039:53";
      }
      case 187 : {
        return "040:1";
      }
      case 188 : {
        return "040:21";
      }
      case 189 : {
        return "040:41";
      }
      case 190 : {
        return "040:66";
      }
      case 191 : {
        return "041:9";
      }
      case 192 : {
        return "041:25";
      }
      // Entry 193 = 8 × 25 − 7 starts juz 25; getAyahKey(25) is "041:47".
      case 193 : {
        return "041:47";
      }
      case 194 : {
        return "042:13";
      }
      case 195 : {
        return "042:27";
      }
      case 196 : {
        return "042:51";
      }
      case 197 : {
        return "043:24";
      }
      case 198 : {
        return "043:57";
      }
      case 199 : {
        return "044:17";
      }
      case 200 : {
        return "045:12";
      }
      // Entry 201 = 8 × 26 − 7 starts juz 26; getAyahKey(26) is "046:1".
      case 201 : {
        return "046:1";
      }
      case 202 : {
        return "046:21";
      }
      case 203 : {
        return "047:10";
      }
      case 204 : {
        return "047:33";
      }
      case 205 : {
        return "048:18";
      }
      case 206 : {
        return "049:1";
      }
      case 207 : {
        return "049:14";
      }
      case 208 : {
        return "050:27";
      }
      // Entry 209 = 8 × 27 − 7 starts juz 27; getAyahKey(27) is "051:31".
      case 209 : {
        return "051:31";
      }
      case 210 : {
        return "052:24";
      }
      case 211 : {
        return "053:26";
      }
      case 212 : {
        return "054:9";
      }
      case 213 : {
        return "055:1";
      }
      case 214 : {
        return "056:1";
      }
      case 215 : {
        return "056:75";
      }
      case 216 : {
        return "057:16";
      }
      // Entry 217 = 8 × 28 − 7 starts juz 28; getAyahKey(28) is "058:1".
      case 217 : {
        return "058:1";
      }
      case 218 : {
        return "058:14";
      }
      case 219 : {
        return "059:11";
      }
      case 220 : {
        return "060:7";
      }
      case 221 : {
        return "062:1";
      }
      case 222 : {
        return "063:4";
      }
      case 223 : {
        return "065:1";
      }
      case 224 : {
        return "066:1";
      }
      // Entry 225 = 8 × 29 − 7 starts juz 29; getAyahKey(29) is "067:1".
      case 225 : {
        return "067:1";
      }
      case 226 : {
        return "068:1";
      }
      case 227 : {
        return "069:1";
      }
      case 228 : {
        return "070:19";
      }
      case 229 : {
        return "072:1";
      }
      case 230 : {
        return "073:20";
      }
      case 231 : {
        return "075:1";
      }
      case 232 : {
        return "076:19";
      }
      // Entry 233 = 8 × 30 − 7 starts juz 30; the seven entries after it lie inside that last juz.
      case 233 : {
        return "078:1";
      }
      case 234 : {
        return "080:1";
      }
      case 235 : {
        return "082:1";
      }
      case 236 : {
        return "084:1";
      }
      case 237 : {
        return "087:1";
      }
      case 238 : {
        return "090:1";
      }
      case 239 : {
        return "094:1";
      }
      // 240 is the last entry; numbers above it, and numbers below 1, fall back to "001:1".
      case 240 : {
        return "100:9";
      }
    }
    return "001:1";
  }

  /**
   * Converts a reciter choice position to a reciter number, in the pro build only. Positions 1 to
   * 6 map to themselves and 7 maps to 8, skipping reciter 7; anything else, and every input in the
   * free build, gives 0. It is the inverse of getReciterChoiceIndex: toProIndex(7) is 8 and
   * getReciterChoiceIndex(8) is 7.
   */
  public static int toProIndex (int index) {
    if (isProVersion) {
      return
          (
              index == 1 ? 1 :
                  index == 2 ? 2 :
                      index == 3 ? 3 :
                          index == 4 ? 4 :
                              index == 5 ? 5 :
                                  index == 6 ? 6 :
                                      index == 7 ? 8 : 0

          );
    }
    // The free build always gets 0, whatever the index.
    return 0;
  }

  /**
   * The reverse of toProIndex: reciter numbers 1 to 6 keep their value and 8 becomes position 7.
   * Reciter 7, which toProIndex never produces, and any other number give 0, as does every input
   * in the free build.
   */
  public static int getReciterChoiceIndex (int proIndex) {
    if (isProVersion) {
      return
          (
              proIndex == 1 ? 1 :
                  proIndex == 2 ? 2 :
                      proIndex == 3 ? 3 :
                          proIndex == 4 ? 4 :
                              proIndex == 5 ? 5 :
                                  proIndex == 6 ? 6 :
                                      proIndex == 8 ? 7 : 0

          );
    }
    return 0;
  }

  /**
   * Converts a translation list position to a translation id. In the free build 0 gives 0, 1 gives
   * 1000, 2 gives 3 and everything else gives −1. In the pro build the list depends on the SDK
   * level (see below), and positions past its end give −1.
   */
  public static int getTranslatorIdAtIndex (int index) {
    if (!isProVersion) {
      if (index == 0) return 0;
      if (index == 1) return 1000;
      if (index == 2) return 3;
      // Positions 3 to 23 return −1 here, and 24 and above skip every if and reach the −1 at the
      // end, so the free list has exactly three entries.
      if (index < 24) return -1;
    } else {
      // Before Honeycomb (API 11) the pro list leaves out ids 15 and 16 and ends at position 22
      // with id 23.
      if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
        switch (index) {
          case 0: return 0;
          case 1: return 1000;
          case 2: return 1;
          case 3: return 2;
          case 4: return 3;
          case 5: return 4;
          case 6: return 12;
          case 7: return 10;
          // From position 8 the two pro lists differ: here 8 gives 5, while the newer list puts
          // ids 15 and 16 at 8 and 9 and shifts every later id two places down.
          case 8: return 5;
          case 9: return 6;
          case 10: return 7;
          case 11: return 8;
          case 12: return 9;
          case 13: return 11;
          case 14: return 13;
          case 15: return 14;
          case 16: return 17;
          case 17: return 18;
          case 18: return 19;
          case 19: return 20;
          case 20: return 21;
          case 21: return 22;
          case 22: return 23;
          // Positions past 22, and negative positions, give −1 in the older pro list.
          default: return -1;
        }
      } else {
        // From API 11 on, the pro list has 24 entries (0 to 23) and ends with id 22; id 23 appears
        // only in the older list.
        switch (index) {
          case 0: return 0;
          case 1: return 1000;
          case 2: return 1;
          case 3: return 2;
          case 4: return 3;
          case 5: return 4;
          case 6: return 12;
          case 7: return 10;
          // Ids 15 and 16 sit at positions 8 and 9; every id after them is two positions later
          // than in the pre-Honeycomb list, e.g. id 5 is at 10 here and at 8 there.
          case 8: return 15;
          case 9: return 16;
          case 10: return 5;
          case 11: return 6;
          case 12: return 7;
          case 13: return 8;
          case 14: return 9;
          case 15: return 11;
          case 16: return 13;
          case 17: return 14;
          case 18: return 17;
          case 19: return 18;
          case 20: return 19;
          case 21: return 20;
          case 22: return 21;
          case 23: return 22;
          default: return -1;
        }
      }
    }
    // Reached only in the free build, for positions 24 and above.
    return -1;
  }

  public static int getTranslatorId (int index) {
    // Same as getTranslatorIdAtIndex.
    return getTranslatorIdAtIndex (index);
  }

  /**
   * The inverse of getTranslatorIdAtIndex for the same build and SDK level, so a saved id maps
   * back to its list position. Example, pro build on API 11 or later: id 15 gives 8, and
   * getTranslatorIdAtIndex(8) gives 15. Ids the active list lacks go to a fixed fallback position.
   */
  public static int getTranslatorIndex (int audioCode) {
    if (!isProVersion) {
      // Free build: 0 gives 0, 1000 gives 1, and every other id, including 3, gives 2, the last
      // free position.
      return audioCode == 0 ? 0 : audioCode == 1000 ? 1 : audioCode == 3 ? 2 : 2;
    } else {
      if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
        switch (audioCode) {
          case 0: return 0;
          // Id 1 maps to position 2 because position 1 belongs to id 1000 in every list.
          case 1: return 2;
          case 2: return 3;
          case 3: return 4;
          case 4: return 5;
          case 12: return 6;
          case 10: return 7;
          case 5: return 8;
          case 6: return 9;
          case 7: return 10;
          case 8: return 11;
          case 9: return 12;
          case 11: return 13;
          case 13: return 14;
          case 14: return 15;
          case 17: return 16;
          case 18: return 17;
          case 19: return 18;
          case 20: return 19;
          case 21: return 20;
          case 22: return 21;
          case 23: return 22;
          // 1000 is listed last, but the order of cases does not matter in a switch. Unknown ids,
          // including 15 and 16, which this older list lacks, go to position 3.
          case 1000: return 1;
          default: return 3;
        }
      } else {
        switch (audioCode) {
          case 0: return 0;
          case 1: return 2;
          case 2: return 3;
          case 3: return 4;
          case 4: return 5;
          case 12: return 6;
          case 10: return 7;
          // The two ids missing from the older list take positions 8 and 9, so id 5 moves to 10
          // here instead of 8.
          case 15: return 8;
          case 16: return 9;
          case 5: return 10;
          case 6: return 11;
          case 7: return 12;
          case 8: return 13;
          case 9: return 14;
          case 11: return 15;
          case 13: return 16;
          case 14: return 17;
          case 17: return 18;
          case 18: return 19;
          case 19: return 20;
          case 20: return 21;
          case 21: return 22;
          case 22: return 23;
          case 1000: return 1;
          // Unknown ids, including 23, which this list lacks, go to position 3, which holds id 2.
          default: return 3;
        }
      }
    }
  }

  /**
   * Surah 1 ayah 3 returns true without checking storage. For every other pair the answer depends
   * only on the external storage state, not on the surah or ayah.
   */
  public static boolean isTranslationAvailable (int surah, int ayah) {
    if (surah == 1 && ayah == 3) return true;
    String state = Environment.getExternalStorageState();
    // Only the removed, bad-removal, unmountable and unmounted states count as unavailable; any
    // other state, such as mounted read-only, shared or checking, returns true.
    return !(Environment.MEDIA_REMOVED.equals (state) ||
        Environment.MEDIA_BAD_REMOVAL.equals (state) ||
        Environment.MEDIA_UNMOUNTABLE.equals (state) ||
        Environment.MEDIA_UNMOUNTED.equals (state));
  }

  /**
   * Extracts every entry of a tar archive into folder, creating folder first; the archive is
   * gzip-compressed unless uncompressed is true. An entry name ending in mp3 is written with dat
   * in its place. An entry that resolves outside folder closes the archive and throws an
   * IOException; entries written before it stay on disk.
   */
  public static void unpackArchive (String tarFile, File folder, boolean uncompressed)
      throws IOException {
    // mkdirs also creates missing parent folders. Its result is not checked, so a folder that
    // cannot be created shows up later as a failure to open an output file.
    folder.mkdirs ();

    TarInputStream tin = null;

    // The flag picks the stream stack: a plain file stream, or the same stream wrapped in
    // GZIPInputStream so that a compressed archive is read the same way.
    if (uncompressed) {
      tin = new TarInputStream (new FileInputStream (new File (tarFile)));
    } else {
      tin = new TarInputStream (new GZIPInputStream (new FileInputStream (new File (tarFile))));
    }

    // getNextEntry returns null after the last entry, which ends the loop, so an empty archive
    // writes nothing.
    TarEntry tarEntry = tin.getNextEntry ();

    while (tarEntry != null) {
      String name = tarEntry.getName ();
      // The test ignores case, but then the whole name is lowercased and every "mp3" in it is
      // replaced, so "Sura/001.MP3" becomes "sura/001.dat". Other names keep their case.
      if (name.toLowerCase ().endsWith ("mp3")) name = name.toLowerCase ().replaceAll ("mp3", "dat");

      // The path is built from the renamed entry name, so the containment check below sees the
      // path that will actually be written.
      File destPath = new File (folder.toString () + File.separatorChar + name);
      // An entry that resolves outside the folder (e.g. "../x") stops the whole extraction.
      if (!isWithinDirectory (folder, destPath)) {
        tin.close ();
        throw new IOException ("Tar entry outside of destination directory: " + tarEntry.getName ());
      }
      // mkdir creates only the last path element, so a directory entry needs its parent directory
      // to exist already, for example from an earlier entry.
      if (tarEntry.isDirectory ()) {
        destPath.mkdir ();
      } else {
        // A new FileOutputStream replaces any existing file of the same name, so extracting again
        // overwrites the earlier copies; the parent directory must already exist.
        FileOutputStream fout = new FileOutputStream (destPath);
        tin.copyEntryTo (fout);
        fout.close ();
      }

      // Moves to the next header; entries are processed strictly in archive order.
      tarEntry = tin.getNextEntry ();
    }

    tin.close ();

  }

  /**
   * Compares canonical paths, which resolve "." and ".." and symbolic links, so "folder/../x" is
   * judged by where it really lands. With base "/data/q": "/data/q/001.dat" passes, "/data/x"
   * fails, and "/data/qq/x" fails because the prefix tested is "/data/q/", separator included.
   */
  private static boolean isWithinDirectory (File dir, File path) throws IOException {
    String base = dir.getCanonicalPath ();
    String target = path.getCanonicalPath ();
    // The separator is appended unless base already ends with one, as the root "/" does; without
    // it a sibling whose name begins with the folder's name would count as inside.
    String prefix = base.endsWith (File.separator) ? base : base + File.separator;
    // A path equal to the folder itself, such as an entry named ".", also passes.
    return target.equals (base) || target.startsWith (prefix);
  }

  public static float pxToDp (Context context, float px) {
    // Delegates the whole conversion to AppInfo.pxToDp.
    return AppInfo.pxToDp (context, px);
  }

  public static int dpToPx (Context context, float dp) {
    // Scales by densityDpi / 160 in floating point, then truncates toward zero: 10 dp at 480 dpi
    // is 30 px, 10 dp at 240 dpi is 15 px, and 1.5 dp at 160 dpi is 1 px. The float cast matters:
    // integer division would make 240 / 160 equal 1.
    return (int) (dp * (context.getResources ().getDisplayMetrics ().densityDpi / (float) DisplayMetrics.DENSITY_DEFAULT));
  }

  public static float getDpWidth (Context context, int px) {
    // Widens the int pixel width to float and converts it through pxToDp.
    return pxToDp (context, px);
  }

  public static boolean isArabicLanguage () {
    // Reads the default locale on every call, unlike isArabicLocale, which keeps the value from
    // initialize.
    return Locale.getDefault ().getISO3Language ().equals ("ara");
  }

  public static boolean isArabicUi () {
    // Same as isArabicLanguage.
    return isArabicLanguage ();
  }

  // The program writes a key under one of these four names and reads it under another: they
  // must all name one file.
  public static String getPrefsName () {
    // isProVersion is set only in initialize, so a call before initialize returns the free file
    // name even in the pro build.
    return QuranUtils.isProVersion ? proPrefsName : prefsName;
  }

  public static String getPreferencesName () {
    return getPrefsName ();
  }

  public static String getSurahPrefsName () {
    return getPrefsName ();
  }

  public static String prefsName () {
    return getPrefsName ();
  }

  /**
   * Maps translation ids 1 to 22 and 1000 to string resources; 0, 23 and every other id get the
   * fallback resource. The ids are the ones getTranslatorIdAtIndex produces.
   */
  public static int getTranslatorNameRes (int translation) {
    switch (translation) {
      case 1: return R.string.eH;
      case 2: return R.string.eP;
      case 3: return R.string.eL;
      case 4: return R.string.eI;
      case 5: return R.string.eC;
      case 6: return R.string.eG;
      case 7: return R.string.eB;
      case 8: return R.string.eA;
      case 9: return R.string.eM;
      case 10: return R.string.eN;
      case 11: return R.string.eO;
      case 12: return R.string.ev;
      case 13: return R.string.eK;
      case 14: return R.string.ex;
      case 15: return R.string.eE;
      case 16: return R.string.ez;
      case 17: return R.string.ey;
      case 18: return R.string.eD;
      case 19: return R.string.eu;
      case 20: return R.string.eJ;
      case 21: return R.string.eF;
      case 22: return R.string.ew;
      // 1000, the id that position 1 maps to in every translator list, has its own resource.
      case 1000: return R.string.dc;
      default: return R.string.cY;
    }
  }

  /**
   * Literal display names for the same ids as getTranslatorNameRes. They are returned as written
   * rather than looked up as resources, so they do not follow the device language. 0 and unknown
   * ids give "No Translation".
   */
  public static String getTranslatorName (int translation) {
    switch (translation) {
      case 1: return "English - Mohsin Khan";
      case 2: return "English - Yusuf Ali";
      case 3: return "English - Shakir";
      case 4: return "English - Pickthal";
      case 5: return "Indonesian";
      case 6: return "Melayu";
      case 7: return "German";
      case 8: return "French";
      case 9: return "Spanish";
      case 10: return "Transliteration";
      case 11: return "Turkish";
      case 12: return "English - Mohd Asad";
      case 13: return "Russian";
      case 14: return "Bosnian - Korkut";
      case 15: return "Urdu - Jalandhry";
      case 16: return "Farsi";
      case 17: return "Dutch - Keyzer";
      case 18: return "Italian - Piccardo";
      case 19: return "Albanian - Ahmeti";
      case 20: return "Romanian";
      case 21: return "Japanese";
      case 22: return "Bangla";
      // Id 1000 gives the notes label that every list reaches at position 1.
      case 1000: return "Notes";
      default: return "No Translation";
    }
  }

  public static int getSurahNameResId (int surah) {
    // Same as getSurahNameRes.
    return getSurahNameRes (surah);
  }

  public static int getSurahDisplayRes (int surah) {
    // Same as getSurahNameRes.
    return getSurahNameRes (surah);
  }

  /**
   * Maps surah numbers 1 to 114 to string resources; any other number falls through the switch to
   * surah 1's resource.
   */
  public static int getSurahNameRes (int surah) {
    switch (surah) {
      case 1: return R.string.N;
      case 2: return R.string.an;
      case 3: return R.string.ay;
      case 4: return R.string.aJ;
      case 5: return R.string.aU;
      case 6: return R.string.bf;
      case 7: return R.string.bq;
      case 8: return R.string.bB;
      case 9: return R.string.bM;
      case 10: return R.string.O;
      case 11: return R.string.Z;
      case 12: return R.string.af;
      case 13: return R.string.ag;
      case 14: return R.string.ah;
      case 15: return R.string.ai;
      case 16: return R.string.aj;
      case 17: return R.string.ak;
      case 18: return R.string.al;
      case 19: return R.string.am;
      case 20: return R.string.ao;
      case 21: return R.string.ap;
      case 22: return R.string.aq;
      case 23: return R.string.ar;
      case 24: return R.string.as;
      case 25: return R.string.at;
      case 26: return R.string.au;
      case 27: return R.string.av;
      case 28: return R.string.aw;
      case 29: return R.string.ax;
      case 30: return R.string.az;
      case 31: return R.string.aA;
      case 32: return R.string.aB;
      case 33: return R.string.aC;
      case 34: return R.string.aD;
      case 35: return R.string.aE;
      case 36: return R.string.aF;
      case 37: return R.string.aG;
      case 38: return R.string.aH;
      case 39: return R.string.aI;
      case 40: return R.string.aK;
      case 41: return R.string.aL;
      case 42: return R.string.aM;
      case 43: return R.string.aN;
      case 44: return R.string.aO;
      case 45: return R.string.aP;
      case 46: return R.string.aQ;
      case 47: return R.string.aR;
      case 48: return R.string.aS;
      case 49: return R.string.aT;
      case 50: return R.string.aV;
      case 51: return R.string.aW;
      case 52: return R.string.aX;
      case 53: return R.string.aY;
      case 54: return R.string.aZ;
      case 55: return R.string.ba;
      case 56: return R.string.bb;
      case 57: return R.string.bc;
      case 58: return R.string.bd;
      case 59: return R.string.be;
      case 60: return R.string.bg;
      case 61: return R.string.bh;
      case 62: return R.string.bi;
      case 63: return R.string.bj;
      case 64: return R.string.bk;
      case 65: return R.string.bl;
      case 66: return R.string.bm;
      case 67: return R.string.bn;
      case 68: return R.string.bo;
      case 69: return R.string.bp;
      case 70: return R.string.br;
      case 71: return R.string.bs;
      case 72: return R.string.bt;
      case 73: return R.string.bu;
      case 74: return R.string.bv;
      case 75: return R.string.bw;
      case 76: return R.string.bx;
      case 77: return R.string.by;
      case 78: return R.string.bz;
      case 79: return R.string.bA;
      case 80: return R.string.bC;
      case 81: return R.string.bD;
      case 82: return R.string.bE;
      case 83: return R.string.bF;
      case 84: return R.string.bG;
      case 85: return R.string.bH;
      case 86: return R.string.bI;
      case 87: return R.string.bJ;
      case 88: return R.string.bK;
      case 89: return R.string.bL;
      case 90: return R.string.bN;
      case 91: return R.string.bO;
      case 92: return R.string.bP;
      case 93: return R.string.bQ;
      case 94: return R.string.bR;
      case 95: return R.string.bS;
      case 96: return R.string.bT;
      case 97: return R.string.bU;
      case 98: return R.string.bV;
      case 99: return R.string.bW;
      case 100: return R.string.P;
      case 101: return R.string.Q;
      case 102: return R.string.R;
      case 103: return R.string.S;
      case 104: return R.string.T;
      case 105: return R.string.U;
      case 106: return R.string.V;
      case 107: return R.string.W;
      case 108: return R.string.X;
      case 109: return R.string.Y;
      case 110: return R.string.aa;
      case 111: return R.string.ab;
      case 112: return R.string.ac;
      case 113: return R.string.ad;
      case 114: return R.string.ae;
    }
    // Fallback for 0, negatives and numbers above 114.
    return R.string.N;
  }

  public static String getSurahTransliteration (int surah) {
    // Same as getSurahName.
    return getSurahName (surah);
  }

  /**
   * Literal transliterated names, one per surah number. AudioService uses them as the title of its
   * notification.
   */
  public static String getSurahName (int surah) {
    switch (surah) {
      case 1: return "Al-Fatiha";
      case 2: return "Al-Baqara";
      case 3: return "Aal-e-Imran";
      case 4: return "An-Nisa";
      case 5: return "Al-Maeda";
      case 6: return "Al-Anaam";
      case 7: return "Al-Araf";
      case 8: return "Al-Anfal";
      case 9: return "At-Taubah";
      case 10: return "Yunus";
      case 11: return "Hud";
      case 12: return "Yusuf";
      case 13: return "Ar-Rad";
      case 14: return "Ibrahim";
      case 15: return "Al-Hijr";
      case 16: return "An-Nahl";
      case 17: return "Al-Isra";
      case 18: return "Al-Kahf";
      case 19: return "Maryam";
      case 20: return "Taha";
      case 21: return "Al-Anbiya";
      case 22: return "Al-Hajj";
      case 23: return "Al-Mumenoon";
      case 24: return "An-Noor";
      case 25: return "Al-Furqan";
      case 26: return "Ash-Shuara";
      case 27: return "An-Naml";
      case 28: return "Al-Qasas";
      case 29: return "Al-Ankaboot";
      case 30: return "Ar-Room";
      case 31: return "Luqman";
      case 32: return "As-Sajda";
      case 33: return "Al-Ahzab";
      case 34: return "Saba";
      case 35: return "Fatir";
      case 36: return "Ya Seen";
      case 37: return "As-Saaffat";
      case 38: return "Sad";
      case 39: return "Az-Zumar";
      case 40: return "Ghafir";
      case 41: return "Fussilat";
      case 42: return "Ash-Shura";
      case 43: return "Az-Zukhruf";
      case 44: return "Ad-Dukhan";
      case 45: return "Al-Jathiya";
      case 46: return "Al-Ahqaf";
      case 47: return "Muhammad";
      case 48: return "Al-Fath";
      case 49: return "Al-Hujraat";
      case 50: return "Qaf";
      case 51: return "Adh-Dhariyat";
      case 52: return "At-tur";
      case 53: return "An-Najm";
      case 54: return "Al-Qamar";
      case 55: return "Al-Rahman";
      case 56: return "Al-Waqia";
      case 57: return "Al-Hadid";
      case 58: return "Al-Mujadila";
      case 59: return "Al-Hashr";
      case 60: return "Al-Mumtahina";
      case 61: return "As-Saff";
      case 62: return "Al-Jumua";
      case 63: return "Al-Munafiqoon";
      case 64: return "At-Taghabun";
      case 65: return "At-Talaq";
      case 66: return "At-Tahrim";
      case 67: return "Al-Mulk";
      case 68: return "Al-Qalam";
      case 69: return "Al-Haaqqa";
      case 70: return "Al-Maarij";
      case 71: return "Nooh";
      case 72: return "Al-Jinn";
      case 73: return "Al-Muzzammil";
      case 74: return "Al-Muddathir";
      case 75: return "Al-Qiyama";
      case 76: return "Al-Insan";
      case 77: return "Al-Mursalat";
      case 78: return "An-Naba";
      case 79: return "An-Naziat";
      case 80: return "Abasa";
      case 81: return "At-Takwir";
      case 82: return "Al-Infitar";
      case 83: return "Al-Mutaffifin";
      case 84: return "Al-Inshiqaq";
      case 85: return "Al-Burooj";
      case 86: return "At-Tariq";
      case 87: return "Al-Ala";
      case 88: return "Al-Ghashiya";
      case 89: return "Al-Fajr";
      case 90: return "Al-Balad";
      case 91: return "Ash-Shams";
      case 92: return "Al-Lail";
      case 93: return "Ad-Dhuha";
      case 94: return "Al-Inshirah";
      case 95: return "At-Tin";
      case 96: return "Al-Alaq";
      case 97: return "Al-Qadr";
      case 98: return "Al-Bayyina";
      case 99: return "Al-Zalzala";
      case 100: return "Al-Adiyat";
      case 101: return "Al-Qaria";
      case 102: return "At-Takathur";
      case 103: return "Al-Asr";
      case 104: return "Al-Humaza";
      case 105: return "Al-fil";
      case 106: return "Quraish";
      case 107: return "Al-Maun";
      case 108: return "Al-Kauther";
      case 109: return "Al-Kafiroon";
      case 110: return "An-Nasr";
      case 111: return "Al-Masadd";
      case 112: return "Al-Ikhlas";
      case 113: return "Al-Falaq";
      case 114: return "An-Nas";
    }
    // An unknown number gets surah 1's name with the number appended: 0 gives "Al-Fatiha 0" and
    // 115 gives "Al-Fatiha 115".
    return "Al-Fatiha " + surah;
  }

  /**
   * One drawable per surah number; an unknown number gets surah 1's drawable through the fallback
   * at the end.
   */
  public static int getSurahIconRes (int surah) {
    switch (surah) {
      case 1: return R.drawable.O;
      case 2: return R.drawable.aO;
      case 3: return R.drawable.bk;
      case 4: return R.drawable.bG;
      case 5: return R.drawable.cc;
      case 6: return R.drawable.cy;
      case 7: return R.drawable.cU;
      case 8: return R.drawable.dq;
      case 9: return R.drawable.dM;
      case 10: return R.drawable.P;
      case 11: return R.drawable.al;
      case 12: return R.drawable.ax;
      case 13: return R.drawable.az;
      case 14: return R.drawable.aB;
      case 15: return R.drawable.aD;
      case 16: return R.drawable.aF;
      case 17: return R.drawable.aH;
      case 18: return R.drawable.aJ;
      case 19: return R.drawable.aL;
      case 20: return R.drawable.aP;
      case 21: return R.drawable.aR;
      case 22: return R.drawable.aT;
      case 23: return R.drawable.aV;
      case 24: return R.drawable.aX;
      case 25: return R.drawable.aZ;
      case 26: return R.drawable.bb;
      case 27: return R.drawable.bd;
      case 28: return R.drawable.bf;
      case 29: return R.drawable.bh;
      case 30: return R.drawable.bl;
      case 31: return R.drawable.bn;
      case 32: return R.drawable.bp;
      case 33: return R.drawable.br;
      case 34: return R.drawable.bt;
      case 35: return R.drawable.bv;
      case 36: return R.drawable.bx;
      case 37: return R.drawable.bz;
      case 38: return R.drawable.bB;
      case 39: return R.drawable.bD;
      case 40: return R.drawable.bH;
      case 41: return R.drawable.bJ;
      case 42: return R.drawable.bL;
      case 43: return R.drawable.bN;
      case 44: return R.drawable.bP;
      case 45: return R.drawable.bR;
      case 46: return R.drawable.bT;
      case 47: return R.drawable.bV;
      case 48: return R.drawable.bX;
      case 49: return R.drawable.bZ;
      case 50: return R.drawable.cd;
      case 51: return R.drawable.cf;
      case 52: return R.drawable.ch;
      case 53: return R.drawable.cj;
      case 54: return R.drawable.cl;
      case 55: return R.drawable.cn;
      case 56: return R.drawable.cp;
      case 57: return R.drawable.cr;
      case 58: return R.drawable.ct;
      case 59: return R.drawable.cv;
      case 60: return R.drawable.cz;
      case 61: return R.drawable.cB;
      case 62: return R.drawable.cD;
      case 63: return R.drawable.cF;
      case 64: return R.drawable.cH;
      case 65: return R.drawable.cJ;
      case 66: return R.drawable.cL;
      case 67: return R.drawable.cN;
      case 68: return R.drawable.cP;
      case 69: return R.drawable.cR;
      case 70: return R.drawable.cV;
      case 71: return R.drawable.cX;
      case 72: return R.drawable.cZ;
      case 73: return R.drawable.db;
      case 74: return R.drawable.dd;
      case 75: return R.drawable.df;
      case 76: return R.drawable.dh;
      case 77: return R.drawable.dj;
      case 78: return R.drawable.dl;
      case 79: return R.drawable.dn;
      case 80: return R.drawable.dr;
      case 81: return R.drawable.dt;
      case 82: return R.drawable.dv;
      case 83: return R.drawable.dx;
      case 84: return R.drawable.dz;
      case 85: return R.drawable.dB;
      case 86: return R.drawable.dD;
      case 87: return R.drawable.dF;
      case 88: return R.drawable.dH;
      case 89: return R.drawable.dJ;
      case 90: return R.drawable.dN;
      case 91: return R.drawable.dP;
      case 92: return R.drawable.dR;
      case 93: return R.drawable.dT;
      case 94: return R.drawable.dV;
      case 95: return R.drawable.dX;
      case 96: return R.drawable.dZ;
      case 97: return R.drawable.eb;
      case 98: return R.drawable.ed;
      case 99: return R.drawable.ef;
      case 100: return R.drawable.Q;
      case 101: return R.drawable.S;
      case 102: return R.drawable.U;
      case 103: return R.drawable.W;
      case 104: return R.drawable.Y;
      case 105: return R.drawable.aa;
      case 106: return R.drawable.ac;
      case 107: return R.drawable.ae;
      case 108: return R.drawable.ag;
      case 109: return R.drawable.ai;
      case 110: return R.drawable.am;
      case 111: return R.drawable.ao;
      case 112: return R.drawable.aq;
      case 113: return R.drawable.as;
      case 114: return R.drawable.au;
    }
    // Fallback for numbers outside 1 to 114.
    return R.drawable.O;
  }

  /**
   * A second per-surah drawable table, separate from getSurahIconRes; unknown numbers get surah
   * 1's entry.
   */
  public static int getSurahImageResource (int surah) {
    switch (surah) {
      case 1: return R.drawable.aN;
      case 2: return R.drawable.bj;
      case 3: return R.drawable.bF;
      case 4: return R.drawable.cb;
      case 5: return R.drawable.cx;
      case 6: return R.drawable.cT;
      case 7: return R.drawable.dp;
      case 8: return R.drawable.dL;
      case 9: return R.drawable.eh;
      case 10: return R.drawable.ak;
      case 11: return R.drawable.aw;
      case 12: return R.drawable.ay;
      case 13: return R.drawable.aA;
      case 14: return R.drawable.aC;
      case 15: return R.drawable.aE;
      case 16: return R.drawable.aG;
      case 17: return R.drawable.aI;
      case 18: return R.drawable.aK;
      case 19: return R.drawable.aM;
      case 20: return R.drawable.aQ;
      case 21: return R.drawable.aS;
      case 22: return R.drawable.aU;
      case 23: return R.drawable.aW;
      case 24: return R.drawable.aY;
      case 25: return R.drawable.ba;
      case 26: return R.drawable.bc;
      case 27: return R.drawable.be;
      case 28: return R.drawable.bg;
      case 29: return R.drawable.bi;
      case 30: return R.drawable.bm;
      case 31: return R.drawable.bo;
      case 32: return R.drawable.bq;
      case 33: return R.drawable.bs;
      case 34: return R.drawable.bu;
      case 35: return R.drawable.bw;
      case 36: return R.drawable.by;
      case 37: return R.drawable.bA;
      case 38: return R.drawable.bC;
      case 39: return R.drawable.bE;
      case 40: return R.drawable.bI;
      case 41: return R.drawable.bK;
      case 42: return R.drawable.bM;
      case 43: return R.drawable.bO;
      case 44: return R.drawable.bQ;
      case 45: return R.drawable.bS;
      case 46: return R.drawable.bU;
      case 47: return R.drawable.bW;
      case 48: return R.drawable.bY;
      case 49: return R.drawable.ca;
      case 50: return R.drawable.ce;
      case 51: return R.drawable.cg;
      case 52: return R.drawable.ci;
      case 53: return R.drawable.ck;
      case 54: return R.drawable.cm;
      case 55: return R.drawable.co;
      case 56: return R.drawable.cq;
      case 57: return R.drawable.cs;
      case 58: return R.drawable.cu;
      case 59: return R.drawable.cw;
      case 60: return R.drawable.cA;
      case 61: return R.drawable.cC;
      case 62: return R.drawable.cE;
      case 63: return R.drawable.cG;
      case 64: return R.drawable.cI;
      case 65: return R.drawable.cK;
      case 66: return R.drawable.cM;
      case 67: return R.drawable.cO;
      case 68: return R.drawable.cQ;
      case 69: return R.drawable.cS;
      case 70: return R.drawable.cW;
      case 71: return R.drawable.cY;
      case 72: return R.drawable.da;
      case 73: return R.drawable.dc;
      case 74: return R.drawable.de;
      case 75: return R.drawable.dg;
      case 76: return R.drawable.di;
      case 77: return R.drawable.dk;
      case 78: return R.drawable.dm;
      case 79: return R.drawable.do_;
      case 80: return R.drawable.ds;
      case 81: return R.drawable.du;
      case 82: return R.drawable.dw;
      case 83: return R.drawable.dy;
      case 84: return R.drawable.dA;
      case 85: return R.drawable.dC;
      case 86: return R.drawable.dE;
      case 87: return R.drawable.dG;
      case 88: return R.drawable.dI;
      case 89: return R.drawable.dK;
      case 90: return R.drawable.dO;
      case 91: return R.drawable.dQ;
      case 92: return R.drawable.dS;
      case 93: return R.drawable.dU;
      case 94: return R.drawable.dW;
      case 95: return R.drawable.dY;
      case 96: return R.drawable.ea;
      case 97: return R.drawable.ec;
      case 98: return R.drawable.ee;
      case 99: return R.drawable.eg;
      case 100: return R.drawable.R;
      case 101: return R.drawable.T;
      case 102: return R.drawable.V;
      case 103: return R.drawable.X;
      case 104: return R.drawable.Z;
      case 105: return R.drawable.ab;
      case 106: return R.drawable.ad;
      case 107: return R.drawable.af;
      case 108: return R.drawable.ah;
      case 109: return R.drawable.aj;
      case 110: return R.drawable.an;
      case 111: return R.drawable.ap;
      case 112: return R.drawable.ar;
      case 113: return R.drawable.at;
      case 114: return R.drawable.av;
    }
    return R.drawable.aN;
  }

  /**
   * English renderings of the surah names; unknown numbers give an empty string rather than a
   * fallback name.
   */
  public static String getSurahEnglishName (int surah) {
    switch (surah) {
      case 1: return "The Opening";
      case 2: return "The Cow";
      case 3: return "The Family of Imran";
      case 4: return "The Women";
      case 5: return "The Table Spread";
      case 6: return "The Cattle";
      case 7: return "The Heights";
      case 8: return "Spoils of War";
      case 9: return "Repentance";
      case 10: return "Jonah";
      case 11: return "Hud";
      case 12: return "Joseph";
      case 13: return "The Thunder";
      case 14: return "Abraham";
      case 15: return "Rock City";
      case 16: return "The Bee";
      case 17: return "The Night Journey";
      case 18: return "The Cave";
      case 19: return "Mary";
      case 20: return "Taha";
      case 21: return "The Prophets";
      case 22: return "The Pilgrimage";
      case 23: return "The Believers";
      case 24: return "The Light";
      case 25: return "The Standard";
      case 26: return "The Poets";
      case 27: return "The Ant";
      case 28: return "The Story";
      case 29: return "The Spider";
      case 30: return "The Romans";
      case 31: return "Luqman";
      case 32: return "The Prostration";
      case 33: return "The Coalition";
      case 34: return "Saba";
      case 35: return "Originator";
      case 36: return "Ya Seen";
      case 37: return "Those Who set the Ranks";
      case 38: return "Sad";
      case 39: return "The Troops";
      case 40: return "The Forgiver";
      case 41: return "Explained in Detail";
      case 42: return "Council, Consultation";
      case 43: return "Ornaments of Gold";
      case 44: return "The Smoke";
      case 45: return "Crouching";
      case 46: return "The Wind-curved Sandhills";
      case 47: return "Muhammad";
      case 48: return "The Victory";
      case 49: return "The Private Apartments";
      case 50: return "Qaf";
      case 51: return "The Winnowing Winds";
      case 52: return "Mount Sinai";
      case 53: return "The Star";
      case 54: return "The Moon";
      case 55: return "The Beneficient";
      case 56: return "The Inevitable";
      case 57: return "The Iron";
      case 58: return "She that Disputes";
      case 59: return "Exile";
      case 60: return "She that is to be Examined";
      case 61: return "The Ranks";
      case 62: return "Friday";
      case 63: return "The Hypocrites";
      case 64: return "Mutual Disillusion";
      case 65: return "Divorce";
      case 66: return "Banning";
      case 67: return "The Sovereignty";
      case 68: return "The Pen";
      case 69: return "The Reality";
      case 70: return "The Ascending Stairways";
      case 71: return "Nooh";
      case 72: return "The Jinn";
      case 73: return "The Enshrouded one";
      case 74: return "The Cloaked One";
      case 75: return "The Rising of the Dead";
      case 76: return "The Man";
      case 77: return "The Emissaries";
      case 78: return "The Tidings";
      case 79: return "Those who Drag Forth";
      case 80: return "He Frowned";
      case 81: return "The Overthrowing";
      case 82: return "The Cleaving";
      case 83: return "Defrauding";
      case 84: return "The Sundering";
      case 85: return "The Mansions of the Stars";
      case 86: return "The Morning Star";
      case 87: return "The Most High";
      case 88: return "The Overwhelming";
      case 89: return "The Dawn";
      case 90: return "The City";
      case 91: return "The Sun";
      case 92: return "The Night";
      case 93: return "The Morning Hours";
      case 94: return "Solace";
      case 95: return "The Fig";
      case 96: return "The Clot";
      case 97: return "The Power";
      case 98: return "The Clear Proof";
      case 99: return "The Earthquake";
      case 100: return "The Chargers";
      case 101: return "The Calamity";
      case 102: return "Competition";
      case 103: return "The Declining day";
      case 104: return "The Traducer";
      case 105: return "The Elephant";
      case 106: return "Quraish";
      case 107: return "Alms Giving";
      case 108: return "Abundance";
      case 109: return "The Disbelievers";
      case 110: return "The Succour";
      case 111: return "The Flame";
      case 112: return "Absoluteness";
      case 113: return "The Day Break";
      case 114: return "The Mankind";
    }
    // An empty result leaves any text view it is shown in blank.
    return "";
  }

  public static String getFileName (int surah) {
    // The surah number padded to three digits, e.g. 7 gives "007".
    return formatNumber (surah);
  }

  public static String getSurahFileName (int surah) {
    // Same as getFileName.
    return formatNumber (surah);
  }

  /**
   * Pads to three digits: 7 gives "007", 42 gives "042" and 114 gives "114". 1000 stays "1000",
   * and a negative number counts as under 10, so −5 gives "00-5".
   */
  public static String formatNumber (int pageNumber) {
    return pageNumber < 10 ?
        "00" + pageNumber : pageNumber < 100 ?
        "0" + pageNumber : "" + pageNumber;
  }

  public static String formatPartCount (int parts) {
    // Same as formatPartNumber.
    return formatPartNumber (parts);
  }

  /**
   * Pads to two digits: 5 gives "05", 12 gives "12" and 100 gives "100".
   */
  public static String formatPartNumber (int ruku) {
    return ruku < 10 ? "0" + ruku : ruku + "";
  }

  private static int getSurahRukuCount (int surah) {
    switch (surah) {
      case 1 : return 7;
      case 2 : return 10;
      case 3 : return 7;
      case 4 : return 13;
      case 5 : return 16;
      case 6 : return 13;
      case 7 : return 15;
      case 8 : return 13;
      case 9 : return 13;
      case 10 : return 13;
      case 11 : return 21;
      case 12 : return 15;
      case 13 : return 15;
      case 14 : return 14;
      case 15 : return 17;
      case 16 : return 15;
      case 17 : return 18;
      case 18 : return 14;
      case 19 : return 13;
      case 20 : return 19;
      case 21 : return 13;
      case 22 : return 20;
      case 23 : return 13;
      case 24 : return 16;
      case 25 : return 13;
      case 26 : return 18;
      case 27 : return 10;
      case 28 : return 12;
      case 29 : return 9;
      case 30 : return 14;
      case 31 : return 10;
      case 32 : return 12;
      case 33 : return 10;
      case 34 : return 17;
      case 35 : return 17;
      case 36 : return 14;
      case 37 : return 11;
      case 38 : return 13;
      case 39 : return 13;
      case 40 : return 15;
      case 41 : return 13;
      case 42 : return 13;
      case 43 : return 13;
      case 44 : return 14;
      case 45 : return 13;
      case 46 : return 9;
      case 47 : return 12;
      case 48 : return 16;
      case 49 : return 7;
      case 50 : return 15;
      case 51 : return 4;
      case 52 : return 16;
      case 53 : return 11;
      case 54 : return 9;
      case 55 : return 7;
      case 56 : return 8;
      case 57 : return 10;
      case 58 : return 8;
      case 59 : return 13;
      case 60 : return 6;
      case 61 : return 14;
      case 62 : return 5;
      case 63 : return 4;
      case 64 : return 7;
      case 65 : return 12;
      case 66 : return 11;
      case 67 : return 8;
      case 68 : return 8;
      case 69 : return 15;
      case 70 : return 11;
      case 71 : return 19;
      case 72 : return 15;
      case 73 : return 14;
      case 74 : return 12;
      case 75 : return 11;
      case 76 : return 11;
      case 77 : return 7;
      case 78 : return 15;
      case 79 : return 9;
      case 80 : return 13;
      case 81 : return 9;
      case 82 : return 9;
      case 83 : return 6;
      case 84 : return 7;
      case 85 : return 13;
      case 86 : return 13;
      case 87 : return 11;
      case 88 : return 6;
      case 89 : return 10;
      case 90 : return 13;
      case 91 : return 11;
      case 92 : return 10;
      case 93 : return 8;
      case 94 : return 10;
      case 95 : return 10;
      case 96 : return 12;
      case 97 : return 6;
      case 98 : return 9;
      case 99 : return 10;
      case 100 : return 5;
      case 101 : return 5;
      case 102 : return 4;
      case 103 : return 13;
      case 104 : return 12;
      case 105 : return 8;
      case 106 : return 8;
      case 107 : return 8;
      case 108 : return 9;
      case 109 : return 4;
      case 110 : return 8;
      case 111 : return 8;
      case 112 : return 5;
      case 113 : return 11;
      case 114 : return 9;
    }
    return 0;
  }

  /**
   * Picks one of two string resources by surah range. The chain is tested from the top down: cD
   * for surahs 2–5, 8–9, 22, 24, 33, 47–49, 57–66, 76, 98–99 and 110, and cE for every other
   * number, including 0 and numbers above 114.
   */
  public static int getRangeStringRes (int surah) {
    // Order matters: 110 stops at the second test (cD), while 105 passes both and stops at ">=
    // 100" (cE). Moving a test changes which branch catches a number.
    return
        surah >= 111 ? R.string.cE :
            surah == 110 ? R.string.cD :
                surah >= 100 ? R.string.cE:
                    surah >= 98 ? R.string.cD:
                        surah >= 77 ? R.string.cE:
                            surah == 76 ? R.string.cD:
                                surah >= 67 ? R.string.cE:
                                    surah >= 57 ? R.string.cD:
                                        surah >= 50 ? R.string.cE:
                                            surah >= 47 ? R.string.cD:
                                                surah >= 34 ? R.string.cE:
                                                    surah == 33 ? R.string.cD:
                                                        surah >= 25 ? R.string.cE:
                                                            surah == 24 ? R.string.cD:
                                                                surah == 23 ? R.string.cE:
                                                                    surah == 22 ? R.string.cD:
                                                                        surah >= 10 ? R.string.cE:
                                                                            surah >= 8 ? R.string.cD:
                                                                                surah >= 6 ? R.string.cE:
                                                                                    surah >= 2 ? R.string.cD:
                                                                                        surah == 1 ? R.string.cE:R.string.cE;
  }

  // The surah title images (numbered like getSurahIconRes) and their highlighted versions.
  public static int getSurahNameImage (int surah) {
    switch (surah) {
      case 1: return R.drawable.sname_1;
      case 2: return R.drawable.sname_2;
      case 3: return R.drawable.sname_3;
      case 4: return R.drawable.sname_4;
      case 5: return R.drawable.sname_5;
      case 6: return R.drawable.sname_6;
      case 7: return R.drawable.sname_7;
      case 8: return R.drawable.sname_8;
      case 9: return R.drawable.sname_9;
      case 10: return R.drawable.sname_10;
      case 11: return R.drawable.sname_11;
      case 12: return R.drawable.sname_12;
      case 13: return R.drawable.sname_13;
      case 14: return R.drawable.sname_14;
      case 15: return R.drawable.sname_15;
      case 16: return R.drawable.sname_16;
      case 17: return R.drawable.sname_17;
      case 18: return R.drawable.sname_18;
      case 19: return R.drawable.sname_19;
      case 20: return R.drawable.sname_20;
      case 21: return R.drawable.sname_21;
      case 22: return R.drawable.sname_22;
      case 23: return R.drawable.sname_23;
      case 24: return R.drawable.sname_24;
      case 25: return R.drawable.sname_25;
      case 26: return R.drawable.sname_26;
      case 27: return R.drawable.sname_27;
      case 28: return R.drawable.sname_28;
      case 29: return R.drawable.sname_29;
      case 30: return R.drawable.sname_30;
      case 31: return R.drawable.sname_31;
      case 32: return R.drawable.sname_32;
      case 33: return R.drawable.sname_33;
      case 34: return R.drawable.sname_34;
      case 35: return R.drawable.sname_35;
      case 36: return R.drawable.sname_36;
      case 37: return R.drawable.sname_37;
      case 38: return R.drawable.sname_38;
      case 39: return R.drawable.sname_39;
      case 40: return R.drawable.sname_40;
      case 41: return R.drawable.sname_41;
      case 42: return R.drawable.sname_42;
      case 43: return R.drawable.sname_43;
      case 44: return R.drawable.sname_44;
      case 45: return R.drawable.sname_45;
      case 46: return R.drawable.sname_46;
      case 47: return R.drawable.sname_47;
      case 48: return R.drawable.sname_48;
      case 49: return R.drawable.sname_49;
      case 50: return R.drawable.sname_50;
      case 51: return R.drawable.sname_51;
      case 52: return R.drawable.sname_52;
      case 53: return R.drawable.sname_53;
      case 54: return R.drawable.sname_54;
      case 55: return R.drawable.sname_55;
      case 56: return R.drawable.sname_56;
      case 57: return R.drawable.sname_57;
      case 58: return R.drawable.sname_58;
      case 59: return R.drawable.sname_59;
      case 60: return R.drawable.sname_60;
      case 61: return R.drawable.sname_61;
      case 62: return R.drawable.sname_62;
      case 63: return R.drawable.sname_63;
      case 64: return R.drawable.sname_64;
      case 65: return R.drawable.sname_65;
      case 66: return R.drawable.sname_66;
      case 67: return R.drawable.sname_67;
      case 68: return R.drawable.sname_68;
      case 69: return R.drawable.sname_69;
      case 70: return R.drawable.sname_70;
      case 71: return R.drawable.sname_71;
      case 72: return R.drawable.sname_72;
      case 73: return R.drawable.sname_73;
      case 74: return R.drawable.sname_74;
      case 75: return R.drawable.sname_75;
      case 76: return R.drawable.sname_76;
      case 77: return R.drawable.sname_77;
      case 78: return R.drawable.sname_78;
      case 79: return R.drawable.sname_79;
      case 80: return R.drawable.sname_80;
      case 81: return R.drawable.sname_81;
      case 82: return R.drawable.sname_82;
      case 83: return R.drawable.sname_83;
      case 84: return R.drawable.sname_84;
      case 85: return R.drawable.sname_85;
      case 86: return R.drawable.sname_86;
      case 87: return R.drawable.sname_87;
      case 88: return R.drawable.sname_88;
      case 89: return R.drawable.sname_89;
      case 90: return R.drawable.sname_90;
      case 91: return R.drawable.sname_91;
      case 92: return R.drawable.sname_92;
      case 93: return R.drawable.sname_93;
      case 94: return R.drawable.sname_94;
      case 95: return R.drawable.sname_95;
      case 96: return R.drawable.sname_96;
      case 97: return R.drawable.sname_97;
      case 98: return R.drawable.sname_98;
      case 99: return R.drawable.sname_99;
      case 100: return R.drawable.sname_100;
      case 101: return R.drawable.sname_101;
      case 102: return R.drawable.sname_102;
      case 103: return R.drawable.sname_103;
      case 104: return R.drawable.sname_104;
      case 105: return R.drawable.sname_105;
      case 106: return R.drawable.sname_106;
      case 107: return R.drawable.sname_107;
      case 108: return R.drawable.sname_108;
      case 109: return R.drawable.sname_109;
      case 110: return R.drawable.sname_110;
      case 111: return R.drawable.sname_111;
      case 112: return R.drawable.sname_112;
      case 113: return R.drawable.sname_113;
      case 114: return R.drawable.sname_114;
    }
    // Any other number, including 0, gets surah 1's image.
    return R.drawable.sname_1;
  }

  public static int getSurahBackgroundRes (int surah) {
    switch (surah) {
      case 1: return R.drawable.snameh_1;
      case 2: return R.drawable.snameh_2;
      case 3: return R.drawable.snameh_3;
      case 4: return R.drawable.snameh_4;
      case 5: return R.drawable.snameh_5;
      case 6: return R.drawable.snameh_6;
      case 7: return R.drawable.snameh_7;
      case 8: return R.drawable.snameh_8;
      case 9: return R.drawable.snameh_9;
      case 10: return R.drawable.snameh_10;
      case 11: return R.drawable.snameh_11;
      case 12: return R.drawable.snameh_12;
      case 13: return R.drawable.snameh_13;
      case 14: return R.drawable.snameh_14;
      case 15: return R.drawable.snameh_15;
      case 16: return R.drawable.snameh_16;
      case 17: return R.drawable.snameh_17;
      case 18: return R.drawable.snameh_18;
      case 19: return R.drawable.snameh_19;
      case 20: return R.drawable.snameh_20;
      case 21: return R.drawable.snameh_21;
      case 22: return R.drawable.snameh_22;
      case 23: return R.drawable.snameh_23;
      case 24: return R.drawable.snameh_24;
      case 25: return R.drawable.snameh_25;
      case 26: return R.drawable.snameh_26;
      case 27: return R.drawable.snameh_27;
      case 28: return R.drawable.snameh_28;
      case 29: return R.drawable.snameh_29;
      case 30: return R.drawable.snameh_30;
      case 31: return R.drawable.snameh_31;
      case 32: return R.drawable.snameh_32;
      case 33: return R.drawable.snameh_33;
      case 34: return R.drawable.snameh_34;
      case 35: return R.drawable.snameh_35;
      case 36: return R.drawable.snameh_36;
      case 37: return R.drawable.snameh_37;
      case 38: return R.drawable.snameh_38;
      case 39: return R.drawable.snameh_39;
      case 40: return R.drawable.snameh_40;
      case 41: return R.drawable.snameh_41;
      case 42: return R.drawable.snameh_42;
      case 43: return R.drawable.snameh_43;
      case 44: return R.drawable.snameh_44;
      case 45: return R.drawable.snameh_45;
      case 46: return R.drawable.snameh_46;
      case 47: return R.drawable.snameh_47;
      case 48: return R.drawable.snameh_48;
      case 49: return R.drawable.snameh_49;
      case 50: return R.drawable.snameh_50;
      case 51: return R.drawable.snameh_51;
      case 52: return R.drawable.snameh_52;
      case 53: return R.drawable.snameh_53;
      case 54: return R.drawable.snameh_54;
      case 55: return R.drawable.snameh_55;
      case 56: return R.drawable.snameh_56;
      case 57: return R.drawable.snameh_57;
      case 58: return R.drawable.snameh_58;
      case 59: return R.drawable.snameh_59;
      case 60: return R.drawable.snameh_60;
      case 61: return R.drawable.snameh_61;
      case 62: return R.drawable.snameh_62;
      case 63: return R.drawable.snameh_63;
      case 64: return R.drawable.snameh_64;
      case 65: return R.drawable.snameh_65;
      case 66: return R.drawable.snameh_66;
      case 67: return R.drawable.snameh_67;
      case 68: return R.drawable.snameh_68;
      case 69: return R.drawable.snameh_69;
      case 70: return R.drawable.snameh_70;
      case 71: return R.drawable.snameh_71;
      case 72: return R.drawable.snameh_72;
      case 73: return R.drawable.snameh_73;
      case 74: return R.drawable.snameh_74;
      case 75: return R.drawable.snameh_75;
      case 76: return R.drawable.snameh_76;
      case 77: return R.drawable.snameh_77;
      case 78: return R.drawable.snameh_78;
      case 79: return R.drawable.snameh_79;
      case 80: return R.drawable.snameh_80;
      case 81: return R.drawable.snameh_81;
      case 82: return R.drawable.snameh_82;
      case 83: return R.drawable.snameh_83;
      case 84: return R.drawable.snameh_84;
      case 85: return R.drawable.snameh_85;
      case 86: return R.drawable.snameh_86;
      case 87: return R.drawable.snameh_87;
      case 88: return R.drawable.snameh_88;
      case 89: return R.drawable.snameh_89;
      case 90: return R.drawable.snameh_90;
      case 91: return R.drawable.snameh_91;
      case 92: return R.drawable.snameh_92;
      case 93: return R.drawable.snameh_93;
      case 94: return R.drawable.snameh_94;
      case 95: return R.drawable.snameh_95;
      case 96: return R.drawable.snameh_96;
      case 97: return R.drawable.snameh_97;
      case 98: return R.drawable.snameh_98;
      case 99: return R.drawable.snameh_99;
      case 100: return R.drawable.snameh_100;
      case 101: return R.drawable.snameh_101;
      case 102: return R.drawable.snameh_102;
      case 103: return R.drawable.snameh_103;
      case 104: return R.drawable.snameh_104;
      case 105: return R.drawable.snameh_105;
      case 106: return R.drawable.snameh_106;
      case 107: return R.drawable.snameh_107;
      case 108: return R.drawable.snameh_108;
      case 109: return R.drawable.snameh_109;
      case 110: return R.drawable.snameh_110;
      case 111: return R.drawable.snameh_111;
      case 112: return R.drawable.snameh_112;
      case 113: return R.drawable.snameh_113;
      case 114: return R.drawable.snameh_114;
    }
    // Unknown numbers fall back to surah 1's highlighted image, the same fallback
    // getSurahNameImage uses.
    return R.drawable.snameh_1;
  }

  // Short translator names, numbered like getTranslatorNameRes.
  public static String getTranslatorShortName (int translation) {
    // res always gets a value, because the default branch covers 0, 23 and every unknown id.
    int res;
    switch (translation) {
      case 1: res = R.string.trans_mohsin; break;
      case 2: res = R.string.trans_yusuf; break;
      case 3: res = R.string.trans_shakir; break;
      case 4: res = R.string.trans_pickthal; break;
      case 5: res = R.string.trans_indonesian; break;
      case 6: res = R.string.trans_melayu; break;
      case 7: res = R.string.trans_german; break;
      case 8: res = R.string.trans_french; break;
      case 9: res = R.string.trans_spanish; break;
      case 10: res = R.string.trans_transliteration; break;
      case 11: res = R.string.trans_turkish; break;
      case 12: res = R.string.trans_asad; break;
      case 13: res = R.string.trans_russian; break;
      case 14: res = R.string.trans_bosnian; break;
      case 15: res = R.string.trans_jalandhry; break;
      case 16: res = R.string.trans_farsi; break;
      case 17: res = R.string.trans_dutch; break;
      case 18: res = R.string.trans_italian; break;
      case 19: res = R.string.trans_albanian; break;
      case 20: res = R.string.trans_romanian; break;
      case 21: res = R.string.trans_japanese; break;
      case 22: res = R.string.trans_bangla; break;
      default: res = R.string.no_translation;
    }
    // Resolves the resource through the object returned by iQuran.getInstance(), so no Context
    // argument is needed; a null instance would throw here.
    return iQuran.getInstance ().getString (res);
  }

  // Reciter numbers 0..8 (1..8 gapped, 7 is reciter 1's alternate folder, see AudioFiles).
  public static int getReciterCount () {
    return 9;
  }

  /**
   * Reciter numbers 1 to 5 have their own name resources; 0, 6, 7, 8 and any other number share
   * the fallback resource.
   */
  public static int getReciterNameRes (int reciter) {
    switch (reciter) {
      case 1: return R.string.audio_mishary;
      case 2: return R.string.audio_saood;
      case 3: return R.string.audio_abubark;
      case 4: return R.string.audio_basit;
      case 5: return R.string.audio_ghamdi;
      default: return R.string.audio_husary;
    }
  }

  public static String getReciterName (int reciter) {
    // Looks the name up through the same getInstance() object as getTranslatorShortName;
    // AudioService uses the result in its notification.
    return iQuran.getInstance ().getString (getReciterNameRes (reciter));
  }

  /**
   * The glyph bytes of one verse of assets chaps/<surah>.jet (line <verse>), ending with its 0x0A,
   * or null when the file or the line is missing.
   */
  public static byte[] loadChapterData (int surah, int verse, Context context) {
    try {
      // Opens the asset fresh and reads from the start on every call, so loading verse n scans
      // every earlier line; the buffered stream keeps each single-byte read cheap. The asset name
      // uses the bare surah number, so surah 2 is "chaps/2.jet", with no padding as in
      // formatNumber.
      InputStream in = new BufferedInputStream (context.getAssets ().open ("chaps/" + surah + ".jet"));
      ByteArrayOutputStream out = new ByteArrayOutputStream ();
      // Lines are counted from 1, matching verse numbers.
      int line = 1;
      for (int b = in.read (); b != -1 && line <= verse; b = in.read ()) {
        if (line == verse) out.write (b);
        if (b == 0x0A) line++;
      }
      in.close ();
      // Nothing written means the line was not found: verse is past the last line, or it is 0 or
      // less, which fails the loop test at once. Both cases return null.
      return out.size () > 0 ? out.toByteArray () : null;
    } catch (IOException e) {
      // A missing asset makes open throw, and it ends here with null, like any other read failure.
      Logger.error ("iQuran", "Could not load verse " + surah + ":" + verse + ": " + e);
      return null;
    }
  }
}
