/*
 * Answers fixed lookup questions about the Quran text, keyed by chapter (surah) number or by a
 * (surah, verse) pair: names, meanings, title image ids, verse counts, city of revelation, and
 * whether a verse begins a prostration, hizb or juz marker. Reverse tables turn a hizb or juz
 * number back into a zero-padded "SSS:V" position code that matches the forward checks. Every
 * lookup is a pure switch or comparison chain, so calls need no order and share no state beyond a
 * few public static fields. It also maps translation and reciter numbers to labels, checks
 * external storage, and unpacks gzip-compressed tar archives into a directory.
 */
package com.quadalix.iQuran;

import android.os.Environment;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.GZIPInputStream;

/**
 * Every member is static and the class is final, so it only groups functions and constants and is
 * never meant to be extended. Chapter numbers run from 1 to 114 in each table; each method defines
 * its own result for numbers outside that range rather than throwing, so read the specific method
 * before relying on a fallback value.
 */
public final class ChapterHelper {
	
	/**
	 * Public, static and not final, so a single assignment anywhere in the process is seen by
	 * every reader; both flags start false.
	 */
	public static boolean IsLowDensity = false;
	public static boolean IsHighDensity = false;
	
	public static final boolean IsForHTC 	= false;
	/**
	 * A compile-time constant. Because it is false, getPrefsName always yields PREFS_NAME, and
	 * canLoadChapterTranslation skips the storage check only for chapter 1 with translator 3.
	 */
	public static final boolean IsPro = false;
	public static final String VERSION = "v1.1.1";
	
	/**
	 * The two preference file names that getPrefsName chooses between; code that goes through
	 * getPrefsName follows the IsPro switch instead of naming one file directly.
	 */
	public static final String PREFS_NAME = "iQuranPrefs";
	public static final String PREFS_NAME_PRO = "iQuranPrefsPro";
	/**
	 * Unlike the constants around it, this is not final, so it can be reassigned at run time and
	 * every later reader sees the new value.
	 */
	public static String DATA_DIR = "data13";
	
	/**
	 * Chooses the preference file name from IsPro; with IsPro fixed at false, every call returns
	 * PREFS_NAME.
	 */
	public static String getPrefsName() {
		if (IsPro)
			return PREFS_NAME_PRO;
		else
			return PREFS_NAME;
	}
	
	/**
	 * Maps a reciter number to a string resource id. Numbers 1 to 5 each have their own label;
	 * every other value, including 0, 6 and negatives, takes the default branch, so an unset or
	 * unknown reciter still yields a valid id instead of failing.
	 */
	public static int getReciterShortNameFromNumber(int reciter) {
		switch (reciter) {
			case 1:
				return R.string.audio_mishary;
			case 2:
				return R.string.audio_saood;
			case 3:
				return R.string.audio_abubark;
			case 4:
				return R.string.audio_basit;
			case 5:
				return R.string.audio_ghamdi;
			default:
				return R.string.audio_husary;
		}
	}

	/**
	 * Returns the transliterated name for chapters 1 to 114. Any other number takes the default
	 * branch, which appends the number itself to the first chapter's name, so 0 gives "Al-Fatiha
	 * 0" and 115 gives "Al-Fatiha 115"; the result is never null or empty, and an out-of-range
	 * input stays visible in the text.
	 */
	public static String getNameFromNumber (int chap) {
		String name = "Al-Fatiha"; 
		switch (chap) {
			case 1:  name = "Al-Fatiha"; break;	
			case 2:  name = "Al-Baqara"; break;
			case 3:  name = "Aal-e-Imran"; break;
			case 4:  name = "An-Nisa"; break;
			case 5:  name = "Al-Maeda"; break;
			case 6:  name = "Al-Anaam"; break;
			case 7:  name = "Al-Araf"; break;
			case 8:  name = "Al-Anfal"; break;
			case 9:  name = "At-Taubah"; break;			
			case 10: name = "Yunus"; break;
			case 11: name = "Hud"; break;			
			case 12: name = "Yusuf"; break;
			case 13: name = "Ar-Rad"; break;
			case 14: name = "Ibrahim"; break;
			case 15: name = "Al-Hijr"; break;
			case 16: name = "An-Nahl"; break;			
			case 17: name = "Al-Isra"; break;			
			case 18: name = "Al-Kahf"; break;
			case 19: name = "Maryam"; break;
			case 20: name = "Taha"; break;
			case 21: name = "Al-Anbiya"; break;
			case 22: name = "Al-Hajj"; break;
			case 23: name = "Al-Mumenoon"; break;
			case 24: name = "An-Noor"; break;
			case 25: name = "Al-Furqan"; break;
			case 26: name = "Ash-Shuara"; break;			
			case 27: name = "An-Naml"; break;			
			case 28: name = "Al-Qasas"; break;
			case 29: name = "Al-Ankaboot"; break;
			case 30: name = "Ar-Room"; break;
			case 31: name = "Luqman"; break;
			case 32: name = "As-Sajda"; break;
			case 33: name = "Al-Ahzab"; break;
			case 34: name = "Saba"; break;
			case 35: name = "Fatir"; break;
			case 36: name = "Ya Seen"; break;
			case 37: name = "As-Saaffat"; break;
			case 38: name = "Sad"; break;
			case 39: name = "Az-Zumar"; break;
			case 40: name = "Ghafir"; break;
			case 41: name = "Fussilat"; break;
			case 42: name = "Ash-Shura"; break;
			case 43: name = "Az-Zukhruf"; break;
			case 44: name = "Ad-Dukhan"; break;
			case 45: name = "Al-Jathiya"; break;
			case 46: name = "Al-Ahqaf"; break;
			case 47: name = "Muhammad"; break;
			case 48: name = "Al-Fath"; break;
			case 49: name = "Al-Hujraat"; break;
			case 50: name = "Qaf"; break;
			case 51: name = "Adh-Dhariyat"; break;
			case 52: name = "At-tur"; break;
			case 53: name = "An-Najm"; break;
			case 54: name = "Al-Qamar"; break;
			case 55: name = "Al-Rahman"; break;
			case 56: name = "Al-Waqia"; break;
			case 57: name = "Al-Hadid"; break;
			case 58: name = "Al-Mujadila"; break;
			case 59: name = "Al-Hashr"; break;
			case 60: name = "Al-Mumtahina"; break;
			case 61: name = "As-Saff"; break;
			case 62: name = "Al-Jumua"; break;
			case 63: name = "Al-Munafiqoon"; break;
			case 64: name = "At-Taghabun"; break;
			case 65: name = "At-Talaq"; break;
			case 66: name = "At-Tahrim"; break;
			case 67: name = "Al-Mulk"; break;
			case 68: name = "Al-Qalam"; break;						
			case 69: name = "Al-Haaqqa";break;
			case 70: name = "Al-Maarij"; break;
			case 71: name = "Nooh"; break;
			case 72: name = "Al-Jinn"; break;
			case 73: name = "Al-Muzzammil"; break;
			case 74: name = "Al-Muddathir"; break;
			case 75: name = "Al-Qiyama"; break;
			case 76: name = "Al-Insan"; break;
			case 77: name = "Al-Mursalat"; break;
			case 78: name = "An-Naba"; break;
			case 79: name = "An-Naziat"; break;
			case 80: name = "Abasa"; break;
			case 81: name = "At-Takwir"; break;
			case 82: name = "Al-Infitar"; break;
			case 83: name = "Al-Mutaffifin"; break;
			case 84: name = "Al-Inshiqaq"; break;
			case 85: name = "Al-Burooj"; break;
			case 86: name = "At-Tariq"; break;
			case 87: name = "Al-Ala"; break;
			case 88: name = "Al-Ghashiya"; break;
			case 89: name = "Al-Fajr"; break;
			case 90: name = "Al-Balad"; break;
			case 91: name = "Ash-Shams"; break;
			case 92: name = "Al-Lail"; break;
			case 93: name = "Ad-Dhuha"; break;
			case 94: name = "Al-Inshirah"; break;
			case 95: name = "At-Tin"; break;
			case 96: name = "Al-Alaq"; break;
			case 97: name = "Al-Qadr"; break;
			case 98: name = "Al-Bayyina"; break;
			case 99: name = "Al-Zalzala"; break;
			case 100: name = "Al-Adiyat"; break;
			case 101: name = "Al-Qaria"; break;
			case 102: name = "At-Takathur"; break;
			case 103: name = "Al-Asr"; break;
			case 104: name = "Al-Humaza"; break;
			case 105: name = "Al-fil"; break;
			case 106: name = "Quraish"; break;
			case 107: name = "Al-Maun"; break;
			case 108: name = "Al-Kauther"; break;
			case 109: name = "Al-Kafiroon"; break;						
			case 110: name = "An-Nasr"; break;			
			case 111: name = "Al-Masadd"; break;
			case 112: name = "Al-Ikhlas"; break;
			case 113: name = "Al-Falaq"; break;			
			case 114: name = "An-Nas"; break;			
			default:
				name = "Al-Fatiha " + chap;
				break;
		}		
		
		return name;
	}	
	
	/**
	 * Picks the plain title drawable for a chapter. Each resource id is named directly in a case,
	 * so a missing image stops the build rather than failing at run time; keep the cases in step
	 * with getSurahHighlightTitleResourceFromChapter when images change.
	 */
	public static int getSurahTitleResourceFromChapter(int chap) {
		// There is no default branch below, so this starting value is what any number outside 1 to
		// 114 returns: the first chapter's image.
		int id = R.drawable.sname_1;
		
		switch (chap) {
			case 1: id = R.drawable.sname_1; break;	
			case 2: id = R.drawable.sname_2; break;
			case 3: id = R.drawable.sname_3; break;
			case 4: id = R.drawable.sname_4; break;
			case 5: id = R.drawable.sname_5; break;
			case 6: id = R.drawable.sname_6; break;
			case 7: id = R.drawable.sname_7; break;
			case 8: id = R.drawable.sname_8; break;
			case 9: id = R.drawable.sname_9; break;			
			case 10: id = R.drawable.sname_10; break;
			case 11: id = R.drawable.sname_11; break;			
			case 12: id = R.drawable.sname_12; break;
			case 13: id = R.drawable.sname_13; break;
			case 14: id = R.drawable.sname_14; break;
			case 15: id = R.drawable.sname_15; break;
			case 16: id = R.drawable.sname_16; break;
			case 17: id = R.drawable.sname_17; break;
			case 18: id = R.drawable.sname_18; break;
			case 19: id = R.drawable.sname_19; break;
			case 20: id = R.drawable.sname_20; break;
			case 21: id = R.drawable.sname_21; break;
			case 22: id = R.drawable.sname_22; break;
			case 23: id = R.drawable.sname_23; break;
			case 24: id = R.drawable.sname_24; break;
			case 25: id = R.drawable.sname_25; break;	
			case 26: id = R.drawable.sname_26; break;	
			case 27: id = R.drawable.sname_27; break;	
			case 28: id = R.drawable.sname_28; break;
			case 29: id = R.drawable.sname_29; break;
			case 30: id = R.drawable.sname_30; break;
			case 31: id = R.drawable.sname_31; break;
			case 32: id = R.drawable.sname_32; break;
			case 33: id = R.drawable.sname_33; break;
			case 34: id = R.drawable.sname_34; break;
			case 35: id = R.drawable.sname_35; break;
			case 36: id = R.drawable.sname_36; break;
			case 37: id = R.drawable.sname_37; break;
			case 38: id = R.drawable.sname_38; break;
			case 39: id = R.drawable.sname_39; break;
			case 40: id = R.drawable.sname_40; break;
			case 41: id = R.drawable.sname_41; break;
			case 42: id = R.drawable.sname_42; break;
			case 43: id = R.drawable.sname_43; break;
			case 44: id = R.drawable.sname_44; break;
			case 45: id = R.drawable.sname_45; break;
			case 46: id = R.drawable.sname_46; break;
			case 47: id = R.drawable.sname_47; break;
			case 48: id = R.drawable.sname_48; break;
			case 49: id = R.drawable.sname_49; break;
			case 50: id = R.drawable.sname_50; break;
			case 51: id = R.drawable.sname_51; break;
			case 52: id = R.drawable.sname_52; break;
			case 53: id = R.drawable.sname_53; break;
			case 54: id = R.drawable.sname_54; break;
			case 55: id = R.drawable.sname_55; break;
			case 56: id = R.drawable.sname_56; break;
			case 57: id = R.drawable.sname_57; break;
			case 58: id = R.drawable.sname_58; break;
			case 59: id = R.drawable.sname_59; break;			
			case 60: id = R.drawable.sname_60; break;
			case 61: id = R.drawable.sname_61; break;
			case 62: id = R.drawable.sname_62; break;
			case 63: id = R.drawable.sname_63; break;
			case 64: id = R.drawable.sname_64; break;
			case 65: id = R.drawable.sname_65; break;
			case 66: id = R.drawable.sname_66; break;
			case 67: id = R.drawable.sname_67; break;
			case 68: id = R.drawable.sname_68; break;
			case 69: id = R.drawable.sname_69; break;
			case 70: id = R.drawable.sname_70; break;
			case 71: id = R.drawable.sname_71; break;
			case 72: id = R.drawable.sname_72; break;
			case 73: id = R.drawable.sname_73; break;
			case 74: id = R.drawable.sname_74; break;
			case 75: id = R.drawable.sname_75; break;
			case 76: id = R.drawable.sname_76; break;
			case 77: id = R.drawable.sname_77; break;
			case 78: id = R.drawable.sname_78; break;			
			case 79: id = R.drawable.sname_79; break;			
			case 80: id = R.drawable.sname_80; break;
			case 81: id = R.drawable.sname_81; break;
			case 82: id = R.drawable.sname_82; break;
			case 83: id = R.drawable.sname_83; break;			
			case 84: id = R.drawable.sname_84; break;			
			case 85: id = R.drawable.sname_85; break;			
			case 86: id = R.drawable.sname_86; break;			
			case 87: id = R.drawable.sname_87; break;
			case 88: id = R.drawable.sname_88; break;			
			case 89: id = R.drawable.sname_89; break;
			case 90: id = R.drawable.sname_90; break;
			case 91: id = R.drawable.sname_91; break;
			case 92: id = R.drawable.sname_92; break;
			case 93: id = R.drawable.sname_93; break;
			case 94: id = R.drawable.sname_94; break;
			case 95: id = R.drawable.sname_95; break;
			case 96: id = R.drawable.sname_96; break;
			case 97: id = R.drawable.sname_97; break;
			case 98: id = R.drawable.sname_98; break;
			case 99: id = R.drawable.sname_99; break;
			case 100: id = R.drawable.sname_100; break;
			case 101: id = R.drawable.sname_101; break;
			case 102: id = R.drawable.sname_102; break;
			case 103: id = R.drawable.sname_103; break;
			case 104: id = R.drawable.sname_104; break;			
			case 105: id = R.drawable.sname_105; break;			
			case 106: id = R.drawable.sname_106; break;			
			case 107: id = R.drawable.sname_107; break;
			case 108: id = R.drawable.sname_108; break;			
			case 109: id = R.drawable.sname_109; break;
			case 110: id = R.drawable.sname_110; break;				
			case 111: id = R.drawable.sname_111; break;			
			case 112: id = R.drawable.sname_112; break;
			case 113: id = R.drawable.sname_113; break;			
			case 114: id = R.drawable.sname_114; break;				
		}		
		
		return id;
	}	
	
	/**
	 * Same chapter-to-image mapping as getSurahTitleResourceFromChapter, but into the highlighted
	 * set (snameh_ prefix instead of sname_); a chapter added to one switch needs a matching case
	 * in the other.
	 */
	public static int getSurahHighlightTitleResourceFromChapter(int chap) {
		// As in the plain version, this starting value is returned for any number outside 1 to
		// 114, since the switch has no default.
		int id = R.drawable.snameh_1;
		
		switch (chap) {
			case 1: id = R.drawable.snameh_1; break;	
			case 2: id = R.drawable.snameh_2; break;
			case 3: id = R.drawable.snameh_3; break;
			case 4: id = R.drawable.snameh_4; break;
			case 5: id = R.drawable.snameh_5; break;
			case 6: id = R.drawable.snameh_6; break;
			case 7: id = R.drawable.snameh_7; break;
			case 8: id = R.drawable.snameh_8; break;
			case 9: id = R.drawable.snameh_9; break;			
			case 10: id = R.drawable.snameh_10; break;
			case 11: id = R.drawable.snameh_11; break;			
			case 12: id = R.drawable.snameh_12; break;
			case 13: id = R.drawable.snameh_13; break;
			case 14: id = R.drawable.snameh_14; break;
			case 15: id = R.drawable.snameh_15; break;
			case 16: id = R.drawable.snameh_16; break;
			case 17: id = R.drawable.snameh_17; break;
			case 18: id = R.drawable.snameh_18; break;
			case 19: id = R.drawable.snameh_19; break;
			case 20: id = R.drawable.snameh_20; break;
			case 21: id = R.drawable.snameh_21; break;
			case 22: id = R.drawable.snameh_22; break;
			case 23: id = R.drawable.snameh_23; break;
			case 24: id = R.drawable.snameh_24; break;
			case 25: id = R.drawable.snameh_25; break;	
			case 26: id = R.drawable.snameh_26; break;	
			case 27: id = R.drawable.snameh_27; break;	
			case 28: id = R.drawable.snameh_28; break;
			case 29: id = R.drawable.snameh_29; break;
			case 30: id = R.drawable.snameh_30; break;
			case 31: id = R.drawable.snameh_31; break;
			case 32: id = R.drawable.snameh_32; break;
			case 33: id = R.drawable.snameh_33; break;
			case 34: id = R.drawable.snameh_34; break;
			case 35: id = R.drawable.snameh_35; break;
			case 36: id = R.drawable.snameh_36; break;
			case 37: id = R.drawable.snameh_37; break;
			case 38: id = R.drawable.snameh_38; break;
			case 39: id = R.drawable.snameh_39; break;
			case 40: id = R.drawable.snameh_40; break;
			case 41: id = R.drawable.snameh_41; break;
			case 42: id = R.drawable.snameh_42; break;
			case 43: id = R.drawable.snameh_43; break;
			case 44: id = R.drawable.snameh_44; break;
			case 45: id = R.drawable.snameh_45; break;
			case 46: id = R.drawable.snameh_46; break;
			case 47: id = R.drawable.snameh_47; break;
			case 48: id = R.drawable.snameh_48; break;
			case 49: id = R.drawable.snameh_49; break;
			case 50: id = R.drawable.snameh_50; break;
			case 51: id = R.drawable.snameh_51; break;
			case 52: id = R.drawable.snameh_52; break;
			case 53: id = R.drawable.snameh_53; break;
			case 54: id = R.drawable.snameh_54; break;
			case 55: id = R.drawable.snameh_55; break;
			case 56: id = R.drawable.snameh_56; break;
			case 57: id = R.drawable.snameh_57; break;
			case 58: id = R.drawable.snameh_58; break;
			case 59: id = R.drawable.snameh_59; break;			
			case 60: id = R.drawable.snameh_60; break;
			case 61: id = R.drawable.snameh_61; break;
			case 62: id = R.drawable.snameh_62; break;
			case 63: id = R.drawable.snameh_63; break;
			case 64: id = R.drawable.snameh_64; break;
			case 65: id = R.drawable.snameh_65; break;
			case 66: id = R.drawable.snameh_66; break;
			case 67: id = R.drawable.snameh_67; break;
			case 68: id = R.drawable.snameh_68; break;
			case 69: id = R.drawable.snameh_69; break;
			case 70: id = R.drawable.snameh_70; break;
			case 71: id = R.drawable.snameh_71; break;
			case 72: id = R.drawable.snameh_72; break;
			case 73: id = R.drawable.snameh_73; break;
			case 74: id = R.drawable.snameh_74; break;
			case 75: id = R.drawable.snameh_75; break;
			case 76: id = R.drawable.snameh_76; break;
			case 77: id = R.drawable.snameh_77; break;
			case 78: id = R.drawable.snameh_78; break;			
			case 79: id = R.drawable.snameh_79; break;
			case 80: id = R.drawable.snameh_80; break;
			case 81: id = R.drawable.snameh_81; break;
			case 82: id = R.drawable.snameh_82; break;
			case 83: id = R.drawable.snameh_83; break;			
			case 84: id = R.drawable.snameh_84; break;			
			case 85: id = R.drawable.snameh_85; break;			
			case 86: id = R.drawable.snameh_86; break;			
			case 87: id = R.drawable.snameh_87; break;			
			case 88: id = R.drawable.snameh_88; break;			
			case 89: id = R.drawable.snameh_89; break;
			case 90: id = R.drawable.snameh_90; break;
			case 91: id = R.drawable.snameh_91; break;
			case 92: id = R.drawable.snameh_92; break;
			case 93: id = R.drawable.snameh_93; break;			
			case 94: id = R.drawable.snameh_94; break;			
			case 95: id = R.drawable.snameh_95; break;
			case 96: id = R.drawable.snameh_96; break;
			case 97: id = R.drawable.snameh_97; break;			
			case 98: id = R.drawable.snameh_98; break;							
			case 99: id = R.drawable.snameh_99; break;			
			case 100: id = R.drawable.snameh_100; break;				
			case 101: id = R.drawable.snameh_101; break;
			case 102: id = R.drawable.snameh_102; break;						
			case 103: id = R.drawable.snameh_103; break;						
			case 104: id = R.drawable.snameh_104; break;						
			case 105: id = R.drawable.snameh_105; break;						
			case 106: id = R.drawable.snameh_106; break;						
			case 107: id = R.drawable.snameh_107; break;
			case 108: id = R.drawable.snameh_108; break;						
			case 109: id = R.drawable.snameh_109; break;
			case 110: id = R.drawable.snameh_110; break;				
			case 111: id = R.drawable.snameh_111; break;			
			case 112: id = R.drawable.snameh_112; break;
			case 113: id = R.drawable.snameh_113; break;			
			case 114: id = R.drawable.snameh_114; break;				
		}		
		
		return id;
	}	
	
	/**
	 * Returns the English meaning of a chapter's name, covering the same 1 to 114 numbers as
	 * getNameFromNumber but with a different fallback, shown in the default branch.
	 */
	public static String getMeaningFromNumber(int chap) {
		String name = ""; 
		switch (chap) {
			case 1:  name = "The Opening"; break;	
			case 2:  name = "The Cow"; break;
			case 3:  name = "The Family of Imran"; break;
			case 4:  name = "The Women"; break;
			case 5:  name = "The Table Spread"; break;
			case 6:  name = "The Cattle"; break;
			case 7:  name = "The Heights"; break;
			case 8:  name = "Spoils of War"; break;
			case 9:  name = "Repentance"; break;
			case 10: name = "Jonah"; break;
			case 11: name = "Hud"; break;
			case 12: name = "Joseph"; break;
			case 13: name = "The Thunder"; break;
			case 14: name = "Abraham"; break;
			case 15: name = "Rock City"; break;
			case 16: name = "The Bee"; break;
			case 17: name = "The Night Journey"; break;
			case 18: name = "The Cave"; break;
			case 19: name = "Mary"; break;
			case 20: name = "Taha"; break;
			case 21: name = "The Prophets"; break;
			case 22: name = "The Pilgrimage"; break;
			case 23: name = "The Believers"; break;
			case 24: name = "The Light"; break;
			case 25: name = "The Standard"; break;
			case 26: name = "The Poets"; break;
			case 27: name = "The Ant"; break;
			case 28: name = "The Story"; break;
			case 29: name = "The Spider"; break;
			case 30: name = "The Romans"; break;
			case 31: name = "Luqman"; break;
			case 32: name = "The Prostration"; break;
			case 33: name = "The Coalition"; break;
			case 34: name = "Saba"; break;
			case 35: name = "Originator"; break;
			case 36: name = "Ya Seen"; break;
			case 37: name = "Those Who set the Ranks"; break;
			case 38: name = "Sad"; break;
			case 39: name = "The Troops"; break;
			case 40: name = "The Forgiver"; break;
			case 41: name = "Explained in Detail"; break;
			case 42: name = "Council, Consultation"; break;
			case 43: name = "Ornaments of Gold"; break;
			case 44: name = "The Smoke"; break;
			case 45: name = "Crouching"; break;
			case 46: name = "The Wind-curved Sandhills"; break;
			case 47: name = "Muhammad"; break;
			case 48: name = "The Victory"; break;
			case 49: name = "The Private Apartments"; break;
			case 50: name = "Qaf"; break;
			case 51: name = "The Winnowing Winds"; break;
			case 52: name = "Mount Sinai"; break;
			case 53: name = "The Star"; break;
			case 54: name = "The Moon"; break;
			case 55: name = "The Beneficient"; break;
			case 56: name = "The Inevitable"; break;
			case 57: name = "The Iron"; break;
			case 58: name = "She that Disputes"; break;
			case 59: name = "Exile"; break;
			case 60: name = "She that is to be Examined"; break;
			case 61: name = "The Ranks"; break;
			case 62: name = "Friday"; break;
			case 63: name = "The Hypocrites"; break;
			case 64: name = "Mutual Disillusion"; break;
			case 65: name = "Divorce"; break;
			case 66: name = "Banning"; break;
			case 67: name = "The Sovereignty"; break;
			case 68: name = "The Pen"; break;						
			case 69: name = "The Reality";break;
			case 70: name = "The Ascending Stairways"; break;
			case 71: name = "Nooh"; break;
			case 72: name = "The Jinn"; break;
			case 73: name = "The Enshrouded one"; break;
			case 74: name = "The Cloaked One"; break;
			case 75: name = "The Rising of the Dead"; break;
			case 76: name = "The Man"; break;
			case 77: name = "The Emissaries"; break;
			case 78: name = "The Tidings"; break;
			case 79: name = "Those who Drag Forth"; break;
			case 80: name = "He Frowned"; break;
			case 81: name = "The Overthrowing"; break;
			case 82: name = "The Cleaving"; break;
			case 83: name = "Defrauding"; break;
			case 84: name = "The Sundering"; break;
			case 85: name = "The Mansions of the Stars"; break;
			case 86: name = "The Morning Star"; break;
			case 87: name = "The Most High"; break;
			case 88: name = "The Overwhelming"; break;
			case 89: name = "The Dawn"; break;
			case 90: name = "The City"; break;
			case 91: name = "The Sun"; break;
			case 92: name = "The Night"; break;
			case 93: name = "The Morning Hours"; break;
			case 94: name = "Solace"; break;
			case 95: name = "The Fig"; break;
			case 96: name = "The Clot"; break;				
			case 97: name = "The Power"; break;
			case 98: name = "The Clear Proof"; break;
			case 99: name = "The Earthquake"; break;
			case 100: name = "The Chargers"; break;
			case 101: name = "The Calamity"; break;
			case 102: name = "Competition"; break;
			case 103: name = "The Declining day"; break;
			case 104: name = "The Traducer"; break;
			case 105: name = "The Elephant"; break;
			case 106: name = "Quraish"; break;
			case 107: name = "Alms Giving"; break;
			case 108: name = "Abundance"; break;
			case 109: name = "The Disbelievers"; break;						
			case 110: name = "The Succour"; break;			
			case 111: name = "The Flame"; break;
			case 112: name = "Absoluteness"; break;
			case 113: name = "The Day Break"; break;			
			case 114: name = "The Mankind"; break;	
			// Unknown numbers leave the empty string set at the top, so callers that concatenate
			// the result simply get no text, unlike getNameFromNumber's numbered placeholder.
			default:
				break;
		}		
		
		return name;
	}
	
	// Returns a string for the city where a surah was revealed.
	public static String getCityFromNumber(int chap) {
		// The tests run from the highest chapter numbers down and the first true one wins, so each
		// >= test covers only the span up to the previous threshold. Trace: 76 fails >=111, ==110,
		// >=100, >=98 and >=77, then matches ==76 and gives "Madina"; 99 stops at >=98, "Madina";
		// 9 stops at >=8, "Madina". Reordering tests changes results. Numbers above 114 return
		// "Makkah" from the first test, and 0 or negatives fall through every test to the final
		// "Makkah".
		return     (chap >=111 ? "Makkah"   // Surah 111
					: (chap == 110 ? "Madina"
					: (chap >= 100 ? "Makkah"  // Surah 100
					: (chap >= 98 ? "Madina"  // Surah 98
					: (chap >= 77 ? "Makkah"  // Surah 77
					: (chap == 76 ? "Madina"  // Surah 76
					: (chap >= 67 ? "Makkah"  // Surah 67
					: (chap >= 57 ? "Madina"  // Surah 57
					: (chap >= 50 ? "Makkah"  // Surah 50
					: (chap >= 47 ? "Madina"  // Surah 47
					: (chap >= 34 ? "Makkah"  // Surah 34
					: (chap == 33 ? "Madina"  // Surah 33
					: (chap >= 25 ? "Makkah"  // Surah 25
					: (chap == 24 ? "Madina"  // Surah 24
					: (chap == 23 ? "Makkah"  // Surah 23
					: (chap == 22 ? "Madina"  // Surah 22
					: (chap >= 10 ? "Makkah"  // Surah 10
					: (chap >= 8 	 ? "Madina" // Surah 8
					: (chap >= 6   ? "Makkah" // Surah 6
					: (chap >= 2   ? "Madina" // Surah 2
					: (chap == 1   ? "Makkah" // Surah 1
					: "Makkah")))))))))))))))))))));
	}
	
	/**
	 * Returns how many verses a chapter has, which is also its last valid verse number: 286 for
	 * chapter 2, 3 for chapter 103. A loop from verse 1 up to the result therefore visits each
	 * verse once, and for an unknown chapter it runs zero times.
	 */
	public static int getVersesFromNumber(int chap) {
		int verses = 8;
		
		switch (chap) {
			case 1:  verses =  7; break;	
			case 2:  verses =  286; break;
			case 3:  verses =  200; break;
			case 4:  verses =  176; break;
			case 5:  verses =  120; break;
			case 6:  verses =  165; break;
			case 7:  verses =  206; break;
			case 8:  verses =  75; break;
			case 9:  verses =  129; break;
			case 10: verses =  109; break;
			case 11: verses =  123; break;
			case 12: verses =  111; break;
			case 13: verses =  43; break;
			case 14: verses =  52; break;
			case 15: verses =  99; break;
			case 16: verses =  128; break;
			case 17: verses =  111; break;
			case 18: verses =  110; break;
			case 19: verses =  98; break;
			case 20: verses =  135; break;
			case 21: verses =  112; break;
			case 22: verses =  78; break;
			case 23: verses =  118; break;
			case 24: verses =  64; break;
			case 25: verses =  77; break;
			case 26: verses =  227; break;
			case 27: verses =  93; break;
			case 28: verses =  88; break;
			case 29: verses =  69; break;
			case 30: verses =  60; break;
			case 31: verses =  34; break;
			case 32: verses =  30; break;
			case 33: verses =  73; break;
			case 34: verses =  54; break;
			case 35: verses =  45; break;
			case 36: verses =  83; break;
			case 37: verses =  182; break;
			case 38: verses =  88; break;
			case 39: verses =  75; break;
			case 40: verses =  85; break;
			case 41: verses =  54; break;
			case 42: verses =  53; break;
			case 43: verses =  89; break;
			case 44: verses =  59; break;
			case 45: verses =  37; break;
			case 46: verses =  35; break;
			case 47: verses =  38; break;
			case 48: verses =  29; break;
			case 49: verses =  18; break;
			case 50: verses =  45; break;
			case 51: verses =  60; break;
			case 52: verses =  49; break;
			case 53: verses =  62; break;
			case 54: verses =  55; break;
			case 55: verses =  78; break;
			case 56: verses =  96; break;
			case 57: verses =  29; break;
			case 58: verses =  22; break;
			case 59: verses =  24; break;
			case 60: verses =  13; break;
			case 61: verses =  14; break;
			case 62: verses =  11; break;
			case 63: verses =  11; break;
			case 64: verses =  18; break;
			case 65: verses =  12; break;
			case 66: verses =  12; break;
			case 67: verses =  30; break;
			case 68: verses =  52; break;						
			case 69: verses =  52; break;
			case 70: verses =  44; break;
			case 71: verses =  28; break;
			case 72: verses =  28; break;
			case 73: verses =  20; break;
			case 74: verses =  56; break;
			case 75: verses =  40; break;
			case 76: verses =  31; break;
			case 77: verses =  50; break;
			case 78: verses =  40; break;
			case 79: verses =  46; break;
			case 80: verses =  42; break;
			case 81: verses =  29; break;
			case 82: verses =  19; break;
			case 83: verses =  36; break;
			case 84: verses =  25; break;
			case 85: verses =  22; break;
			case 86: verses =  17; break;
			case 87: verses =  19; break;
			case 88: verses =  26; break;
			case 89: verses =  30; break;
			case 90: verses =  20; break;
			case 91: verses =  15; break;
			case 92: verses =  21; break;
			case 93: verses =  11; break;
			case 94: verses =  8; break;
			case 95: verses =  8; break;
			case 96: verses =  19; break;				
			case 97: verses =  5; break;
			case 98: verses =  8; break;
			case 99: verses =  8; break;
			case 100: verses =  11; break;
			case 101: verses =  11; break;
			case 102: verses =  8; break;
			case 103: verses =  3; break;
			case 104: verses =  9; break;
			case 105: verses =  5; break;
			case 106: verses =  4; break;
			case 107: verses =  7; break;
			case 108: verses =  3; break;
			case 109: verses =  6; break;
			case 110: verses =  3; break;
			case 111: verses =  5; break;
			case 112: verses =  4; break;
			case 113: verses =  5; break;
			case 114: verses =  6; break;
			// Zero marks an unknown chapter and is the only zero result, because every listed
			// chapter has at least 3 verses.
			default:
				verses =  0;
				break;
		}		
		
		return verses;
	}	
	
	
	/**
	 * Returns true for exactly fifteen (surah, verse) pairs, checked one by one with an early
	 * return on the first match; every other pair, including out-of-range numbers, returns false.
	 * Each pair names a single verse, so a neighbour such as (7, 205) is false.
	 */
	public static boolean isSajda (int surah, int verse) {
		boolean ret = false;
		
		// Several listed verses are the final verse of their chapter: 206 for chapter 7, 62 for
		// chapter 53 and 19 for chapter 96 equal getVersesFromNumber for those chapters.
		if (surah == 7 	&& verse == 206) return true;
		if (surah == 13 && verse == 15)  return true;
		if (surah == 16 && verse == 50)  return true;
		if (surah == 17 && verse == 109)  return true;
		if (surah == 19 && verse == 58)  return true;
		// A chapter may carry more than one marker; chapter 22 is the only one listed twice, at
		// verses 18 and 77.
		if (surah == 22 && verse == 18)  return true;
		if (surah == 22 && verse == 77)  return true;
		if (surah == 25 && verse == 60)  return true;
		if (surah == 27 && verse == 26)  return true;
		if (surah == 32 && verse == 15)  return true;
		if (surah == 38 && verse == 24)  return true;
		if (surah == 41 && verse == 38)  return true;
		if (surah == 53 && verse == 62)  return true;
		if (surah == 84 && verse == 21)  return true;
		if (surah == 96 && verse == 19)  return true;
		
		return ret;
	}
	
	/**
	 * Tells whether a verse is exactly the start of an entry in the hizb table: each pair checked
	 * here is one that hezbFrom numbers and getSurahVerseForHizb returns. The tests are
	 * independent exact matches, so their order changes only how many comparisons run, not the
	 * answer; a verse inside a section, such as (2, 27), returns false.
	 */
	public static boolean isHizb (int surah, int verse) {
		boolean ret = false;
		
		// The first verse of the text opens entry 1, so (1, 1) is a start here and also a juz
		// start in isJuz.
		if (surah == 1 && verse == 1) return true;
		// Chapter 2 holds nineteen starts, from verse 26 to verse 283, which hezbFrom numbers 2
		// through 20 in the same order.
		if (surah == 2 && verse == 26) return true;
		if (surah == 2 && verse == 44) return true;
		if (surah == 2 && verse == 60) return true;
		if (surah == 2 && verse == 75) return true;
		
		if (surah == 2 && verse == 92) return true;
		if (surah == 2 && verse == 106) return true;
		if (surah == 2 && verse == 124) return true;
		if (surah == 2 && verse == 142) return true;
		if (surah == 2 && verse == 158) return true;
		
		if (surah == 2 && verse == 177) return true;
		if (surah == 2 && verse == 189) return true;
		if (surah == 2 && verse == 203) return true;
		if (surah == 2 && verse == 219) return true;
		if (surah == 2 && verse == 233) return true;
		
		if (surah == 2 && verse == 243) return true;
		if (surah == 2 && verse == 253) return true;
		if (surah == 2 && verse == 263) return true;
		if (surah == 2 && verse == 272) return true;
		if (surah == 2 && verse == 283) return true;
		
		
		
		// Chapter 3 continues the sequence with ten starts, numbered 21 through 30 by hezbFrom.
		if (surah == 3 && verse == 15) return true;
		if (surah == 3 && verse == 33) return true;
		if (surah == 3 && verse == 52) return true;
		if (surah == 3 && verse == 75) return true;
		if (surah == 3 && verse == 93) return true;
		
		if (surah == 3 && verse == 113) return true;
		if (surah == 3 && verse == 133) return true;
		if (surah == 3 && verse == 153) return true;
		if (surah == 3 && verse == 171) return true;
		if (surah == 3 && verse == 186) return true;
		
		

		// Chapter 4 opens a new entry at verse 1, but a new chapter does not always do so: the
		// first starts in chapters 10, 12 and 13 are at verses 11, 7 and 5, so verse 1 of those
		// chapters returns false.
		if (surah == 4 && verse == 1) return true;
		if (surah == 4 && verse == 12) return true;
		if (surah == 4 && verse == 24) return true;
		if (surah == 4 && verse == 36) return true;
		if (surah == 4 && verse == 58) return true;
		if (surah == 4 && verse == 74) return true;
		if (surah == 4 && verse == 88) return true;
		if (surah == 4 && verse == 100) return true;
		if (surah == 4 && verse == 114) return true;
		if (surah == 4 && verse == 135) return true;
		if (surah == 4 && verse == 148) return true;
		if (surah == 4 && verse == 163) return true;
		
		

		if (surah == 5 && verse == 1) return true;
		if (surah == 5 && verse == 12) return true;
		if (surah == 5 && verse == 27) return true;
		if (surah == 5 && verse == 41) return true;
		if (surah == 5 && verse == 51) return true;
		if (surah == 5 && verse == 67) return true;
		if (surah == 5 && verse == 82) return true;
		if (surah == 5 && verse == 97) return true;
		if (surah == 5 && verse == 109) return true;
		
		
		

		if (surah == 6 && verse == 13) return true;
		if (surah == 6 && verse == 36) return true;
		if (surah == 6 && verse == 59) return true;
		if (surah == 6 && verse == 74) return true;
		if (surah == 6 && verse == 95) return true;   
		if (surah == 6 && verse == 111) return true;
		if (surah == 6 && verse == 127) return true;
		if (surah == 6 && verse == 141) return true;
		if (surah == 6 && verse == 151) return true;
		
		
		if (surah == 7 && verse == 1) return true;
		if (surah == 7 && verse == 31) return true;
		if (surah == 7 && verse == 47) return true;
		if (surah == 7 && verse == 65) return true;
		if (surah == 7 && verse == 88) return true;
		
		if (surah == 7 && verse == 117) return true;
		if (surah == 7 && verse == 142) return true;
		if (surah == 7 && verse == 156) return true;
		if (surah == 7 && verse == 171) return true;
		if (surah == 7 && verse == 189) return true;
		
		
		if (surah == 8 && verse == 1) return true;
		if (surah == 8 && verse == 22) return true;
		if (surah == 8 && verse == 41) return true;
		if (surah == 8 && verse == 61) return true;
		
		if (surah == 9 && verse == 1) return true;
		if (surah == 9 && verse == 19) return true;
		if (surah == 9 && verse == 34) return true;
		if (surah == 9 && verse == 46) return true;
		if (surah == 9 && verse == 60) return true;
		if (surah == 9 && verse == 75) return true;
		if (surah == 9 && verse == 93) return true;
		if (surah == 9 && verse == 111) return true;
		if (surah == 9 && verse == 122) return true;
		

		if (surah == 10 && verse == 11) return true;
		if (surah == 10 && verse == 26) return true;
		if (surah == 10 && verse == 53) return true;
		if (surah == 10 && verse == 71) return true;
		if (surah == 10 && verse == 90) return true;
		

		if (surah == 11 && verse == 6) return true;
		if (surah == 11 && verse == 24) return true;
		if (surah == 11 && verse == 41) return true;
		if (surah == 11 && verse == 61) return true;
		if (surah == 11 && verse == 84) return true;
		if (surah == 11 && verse == 108) return true;
		
		
		if (surah == 12 && verse == 7) return true;
		if (surah == 12 && verse == 30) return true;
		if (surah == 12 && verse == 53) return true;
		if (surah == 12 && verse == 77) return true;
		if (surah == 12 && verse == 101) return true;
		

		if (surah == 13 && verse == 5) return true;
		if (surah == 13 && verse == 19) return true;
		if (surah == 13 && verse == 35) return true;
		

		if (surah == 14 && verse == 10) return true;
		if (surah == 14 && verse == 28) return true;
		

		if (surah == 15 && verse == 1) return true;
		if (surah == 15 && verse == 50) return true;
		

		if (surah == 16 && verse == 1) return true;
		if (surah == 16 && verse == 30) return true;
		if (surah == 16 && verse == 51) return true;
		if (surah == 16 && verse == 75) return true;
		if (surah == 16 && verse == 90) return true;
		if (surah == 16 && verse == 111) return true;
		

		if (surah == 17 && verse == 1) return true;
		if (surah == 17 && verse == 23) return true;
		if (surah == 17 && verse == 50) return true;
		if (surah == 17 && verse == 70) return true;
		if (surah == 17 && verse == 99) return true;
		

		if (surah == 18 && verse == 17) return true;
		if (surah == 18 && verse == 32) return true;
		if (surah == 18 && verse == 51) return true;
		if (surah == 18 && verse == 75) return true;
		if (surah == 18 && verse == 99) return true;
		

		if (surah == 19 && verse == 22) return true;
		if (surah == 19 && verse == 59) return true;
		

		if (surah == 20 && verse == 1) return true;
		if (surah == 20 && verse == 55) return true;
		if (surah == 20 && verse == 83) return true;
		if (surah == 20 && verse == 111) return true;
		

		if (surah == 21 && verse == 1) return true;
		if (surah == 21 && verse == 29) return true;
		if (surah == 21 && verse == 51) return true;
		if (surah == 21 && verse == 83) return true;
		

		if (surah == 22 && verse == 1) return true;
		if (surah == 22 && verse == 19) return true;
		if (surah == 22 && verse == 38) return true;
		if (surah == 22 && verse == 60) return true;
		

		
		if (surah == 23 && verse == 1) return true;
		if (surah == 23 && verse == 36) return true;
		if (surah == 23 && verse == 75) return true;
		

		
		if (surah == 24 && verse == 1) return true;
		if (surah == 24 && verse == 21) return true;
		if (surah == 24 && verse == 35) return true;
		if (surah == 24 && verse == 53) return true;
		

		
		if (surah == 25 && verse == 1) return true;
		if (surah == 25 && verse == 21) return true;
		if (surah == 25 && verse == 53) return true;
		

		
		if (surah == 26 && verse == 1) return true;
		if (surah == 26 && verse == 52) return true;
		if (surah == 26 && verse == 111) return true;
		if (surah == 26 && verse == 181) return true;
		
		
		if (surah == 27 && verse == 1) return true;
		if (surah == 27 && verse == 27) return true;
		if (surah == 27 && verse == 56) return true;
		if (surah == 27 && verse == 82) return true;
		

		
		if (surah == 28 && verse == 12) return true;
		if (surah == 28 && verse == 29) return true;
		if (surah == 28 && verse == 51) return true;
		if (surah == 28 && verse == 76) return true;
		

		
		if (surah == 29 && verse == 1) return true;
		if (surah == 29 && verse == 26) return true;
		if (surah == 29 && verse == 46) return true;
		

		
		if (surah == 30 && verse == 1) return true;
		if (surah == 30 && verse == 31) return true;
		if (surah == 30 && verse == 54) return true;
		
		
		
		if (surah == 31 && verse == 22) return true;
		

		
		if (surah == 32 && verse == 11) return true;
		
		
		
		if (surah == 33 && verse == 1) return true;
		if (surah == 33 && verse == 18) return true;
		if (surah == 33 && verse == 31) return true;
		if (surah == 33 && verse == 51) return true;
		if (surah == 33 && verse == 60) return true;
		

		
		if (surah == 34 && verse == 10) return true;
		if (surah == 34 && verse == 24) return true;
		if (surah == 34 && verse == 46) return true;
		 
		
		if (surah == 35 && verse == 15) return true;
		if (surah == 35 && verse == 41) return true;
		

		
		if (surah == 36 && verse == 28) return true;
		if (surah == 36 && verse == 60) return true;
		

		
		if (surah == 37 && verse == 22) return true;
		if (surah == 37 && verse == 83) return true;
		if (surah == 37 && verse == 145) return true;
		

		
		if (surah == 38 && verse == 21) return true;
		if (surah == 38 && verse == 52) return true;
		

		
		if (surah == 39 && verse == 8) return true;
		if (surah == 39 && verse == 32) return true;
		if (surah == 39 && verse == 53) return true;
		

		
		if (surah == 40 && verse == 1) return true;
		if (surah == 40 && verse == 21) return true;
		if (surah == 40 && verse == 41) return true;
		if (surah == 40 && verse == 66) return true;
		

		
		if (surah == 41 && verse == 9) return true;
		if (surah == 41 && verse == 25) return true;
		if (surah == 41 && verse == 47) return true;
		
		if (surah == 42 && verse == 13) return true;
		if (surah == 42 && verse == 27) return true;
		if (surah == 42 && verse == 51) return true;
		

		
		if (surah == 43 && verse == 24) return true;
		if (surah == 43 && verse == 57) return true;
		

		
		if (surah == 44 && verse == 17) return true;
		

		
		if (surah == 45 && verse == 12) return true;
		

		
		if (surah == 46 && verse == 1) return true;
		if (surah == 46 && verse == 21) return true;
		

		
		if (surah == 47 && verse == 10) return true;
		if (surah == 47 && verse == 33) return true;
		

		
		if (surah == 48 && verse == 18) return true;
		

		
		if (surah == 49 && verse == 1) return true;
		if (surah == 49 && verse == 14) return true;
		

		
		if (surah == 50 && verse == 27) return true;
		

		
		if (surah == 51 && verse == 31) return true;
		

		
		if (surah == 52 && verse == 24) return true;
		

		
		if (surah == 53 && verse == 26) return true;
		

		
		
		if (surah == 54 && verse == 9) return true;
		

		
		if (surah == 55 && verse == 1) return true;
		

		
		if (surah == 56 && verse == 1) return true;
		if (surah == 56 && verse == 75) return true;
		

		
		if (surah == 57 && verse == 16) return true;
		

		
		if (surah == 58 && verse == 1) return true;
		if (surah == 58 && verse == 14) return true;
		

		
		if (surah == 59 && verse == 11) return true;
		

		
		if (surah == 60 && verse == 7) return true;

		
		// No start falls in chapter 61, and from here on several chapters have none at all, such
		// as 61, 64, 71 and 74; any verse of those chapters returns false.
		if (surah == 62 && verse == 1) return true;

		
		if (surah == 63 && verse == 4) return true;

		
		if (surah == 65 && verse == 1) return true;

		
		if (surah == 66 && verse == 1) return true;

		
		if (surah == 67 && verse == 1) return true;

		
		if (surah == 68 && verse == 1) return true;

		
		if (surah == 69 && verse == 1) return true;
		

		
		if (surah == 70 && verse == 19) return true;
		

		
		if (surah == 72 && verse == 1) return true;

		
		if (surah == 73 && verse == 20) return true;

		
		if (surah == 75 && verse == 1) return true;

		
		if (surah == 76 && verse == 19) return true;

		
		if (surah == 78 && verse == 1) return true;

		if (surah == 80 && verse == 1) return true;

		
		if (surah == 82 && verse == 1) return true;

		
		if (surah == 84 && verse == 1) return true;
		
		if (surah == 87 && verse == 1) return true;

		
		if (surah == 90 && verse == 1) return true;

		
		if (surah == 94 && verse == 1) return true;

		
		// This is the last start in reading order, so every verse of chapters 101 to 114 returns
		// false.
		if (surah == 100 && verse == 9) return true;

		
		return ret;
	}

	/**
	 * Gives the sequence number of the table entry that begins at exactly this verse, or 0 when
	 * the verse begins none, so 0 doubles as "not a start". It numbers each position isHizb
	 * accepts, and the numbers invert getSurahVerseForHizb: hezbFrom(2, 253) is 17 and
	 * getSurahVerseForHizb(17) is "002:253". Adding or moving a start means editing isHizb, this
	 * method and getSurahVerseForHizb together.
	 */
	public static int hezbFrom (int surah, int verse) {
		int ret = 0;
		
		// Numbers rise with reading order, so comparing two non-zero results tells which position
		// comes later in the text.
		if (surah == 1 && verse == 1) return 1;
		if (surah == 2 && verse == 26) return 2;
		if (surah == 2 && verse == 44) return 3;
		if (surah == 2 && verse == 60) return 4;
		if (surah == 2 && verse == 75) return 5;
		
		if (surah == 2 && verse == 92) return 6;
		if (surah == 2 && verse == 106) return 7;
		if (surah == 2 && verse == 124) return 8;
		// Every eighth entry from the first is also a juz start: entry 8(n-1)+1 begins juz n, so
		// entries 9, 17 and 233 are the starts of juz 2, 3 and 30 in getSurahVerseForJuz.
		if (surah == 2 && verse == 142) return 9;
		if (surah == 2 && verse == 158) return 10;
		
		if (surah == 2 && verse == 177) return 11;
		if (surah == 2 && verse == 189) return 12;
		if (surah == 2 && verse == 203) return 13;
		if (surah == 2 && verse == 219) return 14;
		if (surah == 2 && verse == 233) return 15;
		
		if (surah == 2 && verse == 243) return 16;
		if (surah == 2 && verse == 253) return 17;
		if (surah == 2 && verse == 263) return 18;
		if (surah == 2 && verse == 272) return 19;
		if (surah == 2 && verse == 283) return 20;
		
		
		
		// Entry 21 is the first in chapter 3, following entry 1 in chapter 1 and the nineteen
		// entries of chapter 2.
		if (surah == 3 && verse == 15) return 21;
		if (surah == 3 && verse == 33) return 22;
		if (surah == 3 && verse == 52) return 23;
		if (surah == 3 && verse == 75) return 24;
		if (surah == 3 && verse == 93) return 25;
		
		if (surah == 3 && verse == 113) return 26;
		if (surah == 3 && verse == 133) return 27;
		if (surah == 3 && verse == 153) return 28;
		if (surah == 3 && verse == 171) return 29;
		if (surah == 3 && verse == 186) return 30;
		
		

		if (surah == 4 && verse == 1) return 31;
		if (surah == 4 && verse == 12) return 32;
		if (surah == 4 && verse == 24) return 33;
		if (surah == 4 && verse == 36) return 34;
		if (surah == 4 && verse == 58) return 35;
		if (surah == 4 && verse == 74) return 36;
		if (surah == 4 && verse == 88) return 37;
		if (surah == 4 && verse == 100) return 38;
		if (surah == 4 && verse == 114) return 39;
		if (surah == 4 && verse == 135) return 40;
		if (surah == 4 && verse == 148) return 41;
		if (surah == 4 && verse == 163) return 42;
		
		

		if (surah == 5 && verse == 1) return 43;
		if (surah == 5 && verse == 12) return 44;
		if (surah == 5 && verse == 27) return 45;
		if (surah == 5 && verse == 41) return 46;
		if (surah == 5 && verse == 51) return 47;
		if (surah == 5 && verse == 67) return 48;
		if (surah == 5 && verse == 82) return 49;
		if (surah == 5 && verse == 97) return 50;
		if (surah == 5 && verse == 109) return 51;
		
		
		

		if (surah == 6 && verse == 13) return 52;
		if (surah == 6 && verse == 36) return 53;
		if (surah == 6 && verse == 59) return 54;
		if (surah == 6 && verse == 74) return 55;
		if (surah == 6 && verse == 95) return 56;   
		if (surah == 6 && verse == 111) return 57;
		if (surah == 6 && verse == 127) return 58;
		if (surah == 6 && verse == 141) return 59;
		if (surah == 6 && verse == 151) return 60;
		
		
		if (surah == 7 && verse == 1) return 61;
		if (surah == 7 && verse == 31) return 62;
		if (surah == 7 && verse == 47) return 63;
		if (surah == 7 && verse == 65) return 64;
		if (surah == 7 && verse == 88) return 65;
		
		if (surah == 7 && verse == 117) return 66;
		if (surah == 7 && verse == 142) return 67;
		if (surah == 7 && verse == 156) return 68;
		if (surah == 7 && verse == 171) return 69;
		if (surah == 7 && verse == 189) return 70;
		
		
		if (surah == 8 && verse == 1) return 71;
		if (surah == 8 && verse == 22) return 72;
		if (surah == 8 && verse == 41) return 73;
		if (surah == 8 && verse == 61) return 74;
		
		if (surah == 9 && verse == 1) return 75;
		if (surah == 9 && verse == 19) return 76;
		if (surah == 9 && verse == 34) return 77;
		if (surah == 9 && verse == 46) return 78;
		if (surah == 9 && verse == 60) return 79;
		if (surah == 9 && verse == 75) return 80;
		if (surah == 9 && verse == 93) return 81;
		if (surah == 9 && verse == 93) return 81;
		if (surah == 9 && verse == 111) return 82;
		if (surah == 9 && verse == 122) return 83;
		

		if (surah == 10 && verse == 11) return 84;
		if (surah == 10 && verse == 26) return 85;
		if (surah == 10 && verse == 53) return 86;
		if (surah == 10 && verse == 71) return 87;
		if (surah == 10 && verse == 90) return 88;
		

		if (surah == 11 && verse == 6) return 89;
		if (surah == 11 && verse == 24) return 90;
		if (surah == 11 && verse == 41) return 91;
		if (surah == 11 && verse == 61) return 92;
		if (surah == 11 && verse == 84) return 93;
		if (surah == 11 && verse == 108) return 94;
		
		
		if (surah == 12 && verse == 7) return 95;
		if (surah == 12 && verse == 30) return 96;
		if (surah == 12 && verse == 53) return 97;
		if (surah == 12 && verse == 77) return 98;
		if (surah == 12 && verse == 101) return 99;
		

		if (surah == 13 && verse == 5) return 100;
		if (surah == 13 && verse == 19) return 101;
		if (surah == 13 && verse == 35) return 102;
		

		if (surah == 14 && verse == 10) return 103;
		if (surah == 14 && verse == 28) return 104;
		

		if (surah == 15 && verse == 1) return 105;
		if (surah == 15 && verse == 50) return 106;
		

		if (surah == 16 && verse == 1) return 107;
		if (surah == 16 && verse == 30) return 108;
		if (surah == 16 && verse == 51) return 109;
		if (surah == 16 && verse == 75) return 110;
		if (surah == 16 && verse == 90) return 111;
		if (surah == 16 && verse == 111) return 112;
		

		if (surah == 17 && verse == 1) return 113;
		if (surah == 17 && verse == 23) return 114;
		if (surah == 17 && verse == 50) return 115;
		if (surah == 17 && verse == 70) return 116;
		if (surah == 17 && verse == 99) return 117;
		

		if (surah == 18 && verse == 17) return 118;
		if (surah == 18 && verse == 32) return 119;
		if (surah == 18 && verse == 51) return 120;
		if (surah == 18 && verse == 75) return 121;
		if (surah == 18 && verse == 99) return 122;
		

		if (surah == 19 && verse == 22) return 123;
		if (surah == 19 && verse == 59) return 124;
		

		if (surah == 20 && verse == 1) return 125;
		if (surah == 20 && verse == 55) return 126;
		if (surah == 20 && verse == 83) return 127;
		if (surah == 20 && verse == 111) return 128;
		

		if (surah == 21 && verse == 1) return 129;
		if (surah == 21 && verse == 29) return 130;
		if (surah == 21 && verse == 51) return 131;
		if (surah == 21 && verse == 83) return 132;
		

		if (surah == 22 && verse == 1) return 133;
		if (surah == 22 && verse == 19) return 134;
		if (surah == 22 && verse == 38) return 135;
		if (surah == 22 && verse == 60) return 136;
		

		
		if (surah == 23 && verse == 1) return 137;
		if (surah == 23 && verse == 36) return 138;
		if (surah == 23 && verse == 75) return 139;
		

		
		if (surah == 24 && verse == 1) return 140;
		if (surah == 24 && verse == 21) return 141;
		if (surah == 24 && verse == 35) return 142;
		if (surah == 24 && verse == 53) return 143;
		

		
		if (surah == 25 && verse == 1) return 144;
		if (surah == 25 && verse == 21) return 145;
		if (surah == 25 && verse == 53) return 146;
		

		
		if (surah == 26 && verse == 1) return 147;
		if (surah == 26 && verse == 52) return 148;
		if (surah == 26 && verse == 111) return 149;
		if (surah == 26 && verse == 181) return 150;
		
		
		if (surah == 27 && verse == 1) return 151;
		if (surah == 27 && verse == 27) return 152;
		if (surah == 27 && verse == 56) return 153;
		if (surah == 27 && verse == 82) return 154;
		

		
		if (surah == 28 && verse == 12) return 155;
		if (surah == 28 && verse == 29) return 156;
		if (surah == 28 && verse == 51) return 157;
		if (surah == 28 && verse == 76) return 158;
		

		
		if (surah == 29 && verse == 1) return 159;
		if (surah == 29 && verse == 26) return 160;
		if (surah == 29 && verse == 46) return 161;
		

		
		if (surah == 30 && verse == 1) return 162;
		if (surah == 30 && verse == 31) return 163;
		if (surah == 30 && verse == 54) return 164;
		
		
		
		if (surah == 31 && verse == 22) return 165;
		

		
		if (surah == 32 && verse == 11) return 166;
		
		
		
		if (surah == 33 && verse == 1) return 167;
		if (surah == 33 && verse == 18) return 168;
		if (surah == 33 && verse == 31) return 169;
		if (surah == 33 && verse == 51) return 170;
		if (surah == 33 && verse == 60) return 171;
		

		
		if (surah == 34 && verse == 10) return 172;
		if (surah == 34 && verse == 24) return 173;
		if (surah == 34 && verse == 46) return 174;
		 
		
		if (surah == 35 && verse == 15) return 175;
		if (surah == 35 && verse == 41) return 176;
		

		
		if (surah == 36 && verse == 28) return 177;
		if (surah == 36 && verse == 60) return 178;
		

		
		if (surah == 37 && verse == 22) return 179;
		if (surah == 37 && verse == 83) return 180;
		if (surah == 37 && verse == 145) return 181;
		

		
		if (surah == 38 && verse == 21) return 182;
		if (surah == 38 && verse == 52) return 183;
		

		
		if (surah == 39 && verse == 8) return 184;
		if (surah == 39 && verse == 32) return 185;
		if (surah == 39 && verse == 53) return 186;
		

		
		if (surah == 40 && verse == 1) return 187;
		if (surah == 40 && verse == 21) return 188;
		if (surah == 40 && verse == 41) return 189;
		if (surah == 40 && verse == 66) return 190;
		

		
		if (surah == 41 && verse == 9) return 191;
		if (surah == 41 && verse == 25) return 192;
		if (surah == 41 && verse == 47) return 193;
		
		if (surah == 42 && verse == 13) return 194;
		if (surah == 42 && verse == 27) return 195;
		if (surah == 42 && verse == 51) return 196;
		

		
		if (surah == 43 && verse == 24) return 197;
		if (surah == 43 && verse == 57) return 198;
		

		
		if (surah == 44 && verse == 17) return 199;
		

		
		if (surah == 45 && verse == 12) return 200;
		

		
		if (surah == 46 && verse == 1) return 201;
		if (surah == 46 && verse == 21) return 202;
		

		
		if (surah == 47 && verse == 10) return 203;
		if (surah == 47 && verse == 33) return 204;
		

		
		if (surah == 48 && verse == 18) return 205;
		

		
		if (surah == 49 && verse == 1) return 206;
		if (surah == 49 && verse == 14) return 207;
		

		
		if (surah == 50 && verse == 27) return 208;
		

		
		if (surah == 51 && verse == 31) return 209;
		

		
		if (surah == 52 && verse == 24) return 210;
		

		
		if (surah == 53 && verse == 26) return 211;
		

		
		
		if (surah == 54 && verse == 9) return 212;
		

		
		if (surah == 55 && verse == 1) return 213;
		

		
		if (surah == 56 && verse == 1) return 214;
		if (surah == 56 && verse == 75) return 215;
		

		
		if (surah == 57 && verse == 16) return 216;
		

		
		if (surah == 58 && verse == 1) return 217;
		if (surah == 58 && verse == 14) return 218;
		

		
		if (surah == 59 && verse == 11) return 219;
		

		
		if (surah == 60 && verse == 7) return 220;

		
		if (surah == 62 && verse == 1) return 221;

		
		if (surah == 63 && verse == 4) return 222;

		
		if (surah == 65 && verse == 1) return 223;

		
		if (surah == 66 && verse == 1) return 224;

		
		if (surah == 67 && verse == 1) return 225;

		
		if (surah == 68 && verse == 1) return 226;

		
		if (surah == 69 && verse == 1) return 227;
		

		
		if (surah == 70 && verse == 19) return 228;
		

		
		if (surah == 72 && verse == 1) return 229;

		
		if (surah == 73 && verse == 20) return 230;

		
		if (surah == 75 && verse == 1) return 231;

		
		if (surah == 76 && verse == 19) return 232;

		
		if (surah == 78 && verse == 1) return 233;

		if (surah == 80 && verse == 1) return 234;

		
		if (surah == 82 && verse == 1) return 235;

		
		if (surah == 84 && verse == 1) return 236;
		
		if (surah == 87 && verse == 1) return 237;

		
		if (surah == 90 && verse == 1) return 238;

		
		if (surah == 94 && verse == 1) return 239;

		
		if (surah == 100 && verse == 9) return 240;

		if (surah == 115 && verse == 1) return 241;
		// Any pair not matched above, including out-of-range chapters and verses, returns the
		// starting 0.
		return ret;
	}	
	
	/**
	 * Returns the juz number only when the verse is exactly the first verse of a juz; for every
	 * other verse it returns 1. Trace: (2, 142) gives 2, but (2, 143) matches no inner test and
	 * keeps the starting 1, and (10, 1) takes the default branch, also 1. A result of 1 is
	 * therefore ambiguous; only isJuz separates the real start of juz 1 from the fallback.
	 */
	public static int juzFrom (int surah, int verse) {
		int ret = 1;
		// Only chapters that contain a juz start have a case, and the verse tests inside a case
		// exclude each other, so ret is set at most once.
		switch (surah) {
			case 1:
				if (verse == 1) ret = 1;
				break;
			// Chapters 2 and 4 are the only ones with two juz starts; every other case holds a
			// single test.
			case 2:
				if (verse == 142) ret = 2;
				if (verse == 253) ret = 3;
				break;
			case 3:
				if (verse == 93) ret = 4;
				break;
			case 4:
				if (verse == 24) ret = 5;
				if (verse == 148) ret = 6;
				break;
			case 5:
				if (verse == 82) ret = 7;
				break;
			case 6:
				if (verse == 111) ret = 8;
				break;
			case 7:
				if (verse == 88) ret = 9;
				break;
			case 8:
				if (verse == 41) ret = 10;
				break;
			case 9:
				if (verse == 93) ret = 11;
				break;
			case 11:
				if (verse == 6) ret = 12;
				break;
			case 12:
				if (verse == 53) ret = 13;
				break;
			case 15:
				if (verse == 1) ret = 14;
				break;
			case 17:
				if (verse == 1) ret = 15;
				break;
			case 18:
				if (verse == 75) ret = 16;
				break;
			case 21:
				if (verse == 1) ret = 17;
				break;
			case 23:
				if (verse == 1) ret = 18;
				break;
			case 25:
				if (verse == 21) ret = 19;
				break;
			case 27:
				if (verse == 56) ret = 20;
				break;
			case 29:
				if (verse == 46) ret = 21;
				break;
			case 33:
				if (verse == 31) ret = 22;
				break;
			case 36:
				if (verse == 28) ret = 23;
				break;
			case 39:
				if (verse == 32) ret = 24;
				break;
			case 41:
				if (verse == 47) ret = 25;
				break;
			case 46:
				if (verse == 1) ret = 26;
				break;
			case 51:
				if (verse == 31) ret = 27;
				break;
			case 58:
				if (verse == 1) ret = 28;
				break;
			case 67:
				if (verse == 1) ret = 29;
				break;
			case 78:
				if (verse == 1) ret = 30;
				break;
			default:
				ret = 1;
				break;
		}
		return ret;
	}
	
	/**
	 * Accepts exactly the thirty (surah, verse) pairs that juzFrom numbers, using the same switch
	 * layout over the same 28 chapters. Chapters without a case have no default branch and simply
	 * leave the result false; keep this switch, juzFrom and getSurahVerseForJuz in step when a
	 * position changes.
	 */
	public static boolean isJuz (int surah, int verse) {
		boolean ret = false;
		switch (surah) {
			case 1:
				if (verse == 1) ret = true;
				break;
			case 2:
				if (verse == 142) ret = true;
				if (verse == 253) ret = true;
				break;
			case 3:
				if (verse == 93) ret = true;
				break;
			case 4:
				if (verse == 24) ret = true;
				if (verse == 148) ret = true;
				break;
			case 5:
				if (verse == 82) ret = true;
				break;
			case 6:
				if (verse == 111) ret = true;
				break;
			case 7:
				if (verse == 88) ret = true;
				break;
			case 8:
				if (verse == 41) ret = true;
				break;
			case 9:
				if (verse == 93) ret = true;
				break;
			case 11:
				if (verse == 6) ret = true;
				break;
			case 12:
				if (verse == 53) ret = true;
				break;
			case 15:
				if (verse == 1) ret = true;
				break;
			case 17:
				if (verse == 1) ret = true;
				break;
			case 18:
				if (verse == 75) ret = true;
				break;
			case 21:
				if (verse == 1) ret = true;
				break;
			case 23:
				if (verse == 1) ret = true;
				break;
			case 25:
				if (verse == 21) ret = true;
				break;
			case 27:
				if (verse == 56) ret = true;
				break;
			case 29:
				if (verse == 46) ret = true;
				break;
			case 33:
				if (verse == 31) ret = true;
				break;
			case 36:
				if (verse == 28) ret = true;
				break;
			case 39:
				if (verse == 32) ret = true;
				break;
			case 41:
				if (verse == 47) ret = true;
				break;
			case 46:
				if (verse == 1) ret = true;
				break;
			case 51:
				if (verse == 31) ret = true;
				break;
			case 58:
				if (verse == 1) ret = true;
				break;
			case 67:
				if (verse == 1) ret = true;
				break;
			case 78:
				if (verse == 1) ret = true;
				break;
		}
		return ret;
	}
	
	/* Given a juz number, what is the first surah and ayah in that juz */
	public static String getSurahVerseForJuz (int juz) {
		String svCode = "";
		// Codes are the surah padded to three digits, a colon, then the verse unpadded, e.g.
		// "036:28" for juz 23; the surah part is what getThreeDigitNumberFromInt produces. Each
		// code is the exact pair isJuz accepts and juzFrom maps back to this juz number.
		switch (juz) {
		case 1:
			svCode = "001:1";
			break;
		case 2:
			svCode = "002:142";
			break;
		case 3:
			svCode = "002:253";
			break;
		case 4:
			svCode = "003:93";
			break;
		case 5:
			svCode = "004:24";
			break;
		case 6:
			svCode = "004:148";
			break;
		case 7:
			svCode = "005:82";
			break;
		case 8:
			svCode = "006:111";
			break;
		case 9:
			svCode = "007:88";
			break;
		case 10:
			svCode = "008:41";
			break;
		case 11:
			svCode = "009:93";
			break;
		case 12:
			svCode = "011:6";
			break;
		case 13:
			svCode = "012:53";
			break;
		case 14:
			svCode = "015:1";
			break;
		case 15:
			svCode = "017:1";
			break;
		case 16:
			svCode = "018:75";
			break;
		case 17:
			svCode = "021:1";
			break;
		case 18:
			svCode = "023:1";
			break;
		case 19:
			svCode = "025:21";
			break;
		case 20:
			svCode = "027:56";
			break;
		case 21:
			svCode = "029:46";
			break;
		case 22:
			svCode = "033:31";
			break;
		case 23:
			svCode = "036:28";
			break;
		case 24:
			svCode = "039:32";
			break;
		case 25:
			svCode = "041:47";
			break;
		case 26:
			svCode = "046:1";
			break;
		case 27:
			svCode = "051:31";
			break;
		case 28:
			svCode = "058:1";
			break;
		case 29:
			svCode = "067:1";
			break;
		case 30:
			svCode = "078:1";
			break;
		// Juz numbers outside 1 to 30, including 0 and negatives, fall back to the first position
		// rather than the empty string set at the top, so the result always names a real verse.
		default:
			svCode = "001:1";
			break;
		}
		
		return svCode;
	}
	
	/**
	 * Returns the start position of a hizb table entry in the same "SSS:V" form as
	 * getSurahVerseForJuz. Entries 1 to 240 are listed; any other number, including the 0 that
	 * hezbFrom returns for "not a start", gives "001:1". Entry 8(n-1)+1 shares its code with juz
	 * n, so entry 17 and juz 3 both give "002:253".
	 */
	public static String getSurahVerseForHizb (int hezb) {
		String svCode = "";
		
		switch (hezb) {
		// Each case number is an entry number and must equal what hezbFrom returns for the same
		// position; the blank lines only group the cases by chapter.
		case 1: svCode = "001:1";break;
		case 2: svCode = "002:26";break;
		case 3: svCode = "002:44";break;
		case 4: svCode = "002:60";break;
		case 5: svCode = "002:75";break;
		
		case 6: svCode = "002:92";break;
		case 7: svCode = "002:106";break;
		case 8: svCode = "002:124";break;
		case 9: svCode = "002:142";break;
		case 10: svCode = "002:158";break;
		
		case 11: svCode = "002:177";break;
		case 12: svCode = "002:189";break;
		case 13: svCode = "002:203";break;
		case 14: svCode = "002:219";break;
		case 15: svCode = "002:233";break;
		
		case 16: svCode = "002:243";break;
		case 17: svCode = "002:253";break;
		case 18: svCode = "002:263";break;
		case 19: svCode = "002:272";break;
		case 20: svCode = "002:283";break;
		
		
		
		case 21: svCode = "003:15";break;
		case 22: svCode = "003:33";break;
		case 23: svCode = "003:52";break;
		case 24: svCode = "003:75";break;
		case 25: svCode = "003:93";break;
		
		case 26: svCode = "003:113";break;
		case 27: svCode = "003:133";break;
		case 28: svCode = "003:153";break;
		case 29: svCode = "003:171";break;
		case 30: svCode = "003:186";break;
		
		

		case 31: svCode = "004:1";break;
		case 32: svCode = "004:12";break;
		case 33: svCode = "004:24";break;
		case 34: svCode = "004:36";break;
		case 35: svCode = "004:58";break;
		
		case 36: svCode = "004:74";break;
		case 37: svCode = "004:88";break;
		case 38: svCode = "004:100";break;
		case 39: svCode = "004:114";break;
		case 40: svCode = "004:135";break;
		
		case 41: svCode = "004:148";break;
		case 42: svCode = "004:163";break;
		
		

		case 43: svCode = "005:1";break;
		case 44: svCode = "005:12";break;
		case 45: svCode = "005:27";break;
		case 46: svCode = "005:41";break;
		case 47: svCode = "005:51";break;
		
		case 48: svCode = "005:67";break;
		case 49: svCode = "005:82";break;
		case 50: svCode = "005:97";break;
		case 51: svCode = "005:109";break;
		
		
		
		

		case 52: svCode = "006:13";break;
		case 53: svCode = "006:36";break;
		case 54: svCode = "006:59";break;
		case 55: svCode = "006:74";break;
		case 56: svCode = "006:95";break;
		
		case 57: svCode = "006:111";break;
		case 58: svCode = "006:127";break;
		case 59: svCode = "006:141";break;
		case 60: svCode = "006:151";break;
		
		
		case 61: svCode = "007:1";break;
		case 62: svCode = "007:31";break;
		case 63: svCode = "007:47";break;
		case 64: svCode = "007:65";break;
		case 65: svCode = "007:88";break;
		
		case 66: svCode = "007:117";break;
		case 67: svCode = "007:142";break;
		case 68: svCode = "007:156";break;
		case 69: svCode = "007:171";break;
		case 70: svCode = "007:189";break;
		
		
		case 71: svCode = "008:1";break;
		case 72: svCode = "008:22";break;
		case 73: svCode = "008:41";break;
		case 74: svCode = "008:61";break;
		
		case 75: svCode = "009:1";break;
		case 76: svCode = "009:19";break;
		case 77: svCode = "009:34";break;
		case 78: svCode = "009:46";break;
		case 79: svCode = "009:60";break;
		
		case 80: svCode = "009:75";break;
		case 81: svCode = "009:93";break;
		case 82: svCode = "009:111";break;
		case 83: svCode = "009:122";break;
		

		case 84: svCode = "010:11";break;
		case 85: svCode = "010:26";break;
		case 86: svCode = "010:53";break;
		case 87: svCode = "010:71";break;
		case 88: svCode = "010:90";break;
		

		case 89: svCode = "011:6";break;
		case 90: svCode = "011:24";break;
		case 91: svCode = "011:41";break;
		case 92: svCode = "011:61";break;
		case 93: svCode = "011:84";break;
		
		case 94: svCode = "011:108";break;
		
		
		
		case 95: svCode = "012:7";break;
		case 96: svCode = "012:30";break;
		case 97: svCode = "012:53";break;
		case 98: svCode = "012:77";break;
		case 99: svCode = "012:101";break;
		

		case 100: svCode = "013:5";break;
		case 101: svCode = "013:19";break;
		case 102: svCode = "013:35";break;
		

		case 103: svCode = "014:10";break;
		case 104: svCode = "014:28";break;
		

		case 105: svCode = "015:1";break;
		case 106: svCode = "015:50";break;
		

		case 107: svCode = "016:1";break;
		case 108: svCode = "016:30";break;
		case 109: svCode = "016:51";break;
		
		case 110: svCode = "016:75";break;
		case 111: svCode = "016:90";break;
		case 112: svCode = "016:111";break;
		

		case 113: svCode = "017:1";break;
		case 114: svCode = "017:23";break;
		case 115: svCode = "017:50";break;
		case 116: svCode = "017:70";break;
		case 117: svCode = "017:99";break;
		

		case 118: svCode = "018:17";break;
		case 119: svCode = "018:32";break;
		case 120: svCode = "018:51";break;
		case 121: svCode = "018:75";break;
		case 122: svCode = "018:99";break;
		

		case 123: svCode = "019:22";break;
		case 124: svCode = "019:59";break;
		

		case 125: svCode = "020:1";break;
		case 126: svCode = "020:55";break;
		case 127: svCode = "020:83";break;
		case 128: svCode = "020:111";break;
		

		case 129: svCode = "021:1";break;
		case 130: svCode = "021:29";break;
		case 131: svCode = "021:51";break;
		case 132: svCode = "021:83";break;
		

		case 133: svCode = "022:1";break;
		case 134: svCode = "022:19";break;
		case 135: svCode = "022:38";break;
		case 136: svCode = "022:60";break;
		

		case 137: svCode = "023:1";break;
		case 138: svCode = "023:36";break;
		case 139: svCode = "023:75";break;
		

		case 140: svCode = "024:1";break;
		case 141: svCode = "024:21";break;
		case 142: svCode = "024:35";break;
		case 143: svCode = "024:53";break;
		

		
		case 144: svCode = "025:1";break;
		case 145: svCode = "025:21";break;
		case 146: svCode = "025:53";break;
		

		
		case 147: svCode = "026:1";break;
		case 148: svCode = "026:52";break;
		case 149: svCode = "026:111";break;
		case 150: svCode = "026:181";break;
		
		
		case 151: svCode = "027:1";break;
		case 152: svCode = "027:27";break;
		case 153: svCode = "027:56";break;
		case 154: svCode = "027:82";break;
		

		
		case 155: svCode = "028:12";break;
		case 156: svCode = "028:29";break;
		case 157: svCode = "028:51";break;
		case 158: svCode = "028:76";break;
		

		
		case 159: svCode = "029:1";break;
		case 160: svCode = "029:26";break;
		case 161: svCode = "029:46";break;
		

		
		case 162: svCode = "030:1";break;
		case 163: svCode = "030:31";break;
		case 164: svCode = "030:54";break;
		
		
		
		case 165: svCode = "031:22";break;
		

		
		case 166: svCode = "032:11";break;
		
		
		
		case 167: svCode = "033:1";break;
		case 168: svCode = "033:18";break;
		case 169: svCode = "033:31";break;
		case 170: svCode = "033:51";break;
		case 171: svCode = "033:60";break;
		

		
		case 172: svCode = "034:10";break;
		case 173: svCode = "034:24";break;
		case 174: svCode = "034:46";break;
		 
		
		case 175: svCode = "035:15";break;
		case 176: svCode = "035:41";break;
		

		
		case 177: svCode = "036:28";break;
		case 178: svCode = "036:60";break;
		

		
		case 179: svCode = "037:22";break;
		case 180: svCode = "037:83";break;
		case 181: svCode = "037:145";break;
		

		
		case 182: svCode = "038:21";break;
		case 183: svCode = "038:52";break;
		

		
		case 184: svCode = "039:8";break;
		case 185: svCode = "039:32";break;
		case 186: svCode = "039:53";break;
		

		
		case 187: svCode = "040:1";break;
		case 188: svCode = "040:21";break;
		case 189: svCode = "040:41";break;
		case 190: svCode = "040:66";break;
		

		
		case 191: svCode = "041:9";break;
		case 192: svCode = "041:25";break;
		case 193: svCode = "041:47";break;
		
		case 194: svCode = "042:13";break;
		case 195: svCode = "042:27";break;
		case 196: svCode = "042:51";break;
		

		
		case 197: svCode = "043:24";break;
		case 198: svCode = "043:57";break;
		

		
		case 199: svCode = "044:17";break;
		

		
		case 200: svCode = "045:12";break;
		

		
		case 201: svCode = "046:1";break;
		case 202: svCode = "046:21";break;
		

		
		case 203: svCode = "047:10";break;
		case 204: svCode = "047:33";break;
		

		
		case 205: svCode = "048:18";break;
		

		
		case 206: svCode = "049:1";break;
		case 207: svCode = "049:14";break;
		

		
		case 208: svCode = "050:27";break;
		

		
		case 209: svCode = "051:31";break;
		

		
		case 210: svCode = "052:24";break;
		

		
		case 211: svCode = "053:26";break;
		

		
		
		case 212: svCode = "054:9";break;
		

		
		case 213: svCode = "055:1";break;
		

		
		case 214: svCode = "056:1";break;
		case 215: svCode = "056:75";break;
		

		
		case 216: svCode = "057:16";break;
		

		
		case 217: svCode = "058:1";break;
		case 218: svCode = "058:14";break;
		

		
		case 219: svCode = "059:11";break;
		

		
		case 220: svCode = "060:7";break;

		
		case 221: svCode = "062:1";break;

		
		case 222: svCode = "063:4";break;

		
		case 223: svCode = "065:1";break;

		
		case 224: svCode = "066:1";break;

		
		case 225: svCode = "067:1";break;

		
		case 226: svCode = "068:1";break;					
		
		case 227: svCode = "069:1";break;

		
		case 228: svCode = "070:19";break;

		

		
		case 229: svCode = "072:1";break;

		
		case 230: svCode = "073:20";break;

		
		case 231: svCode = "075:1";break;

		
		case 232: svCode = "076:19";break;

		
		case 233: svCode = "078:1";break;

		case 234: svCode = "080:1";break;

		
		case 235: svCode = "082:1";break;

		
		case 236: svCode = "084:1";break;
		

		
		case 237: svCode = "087:1";break;

		
		case 238: svCode = "090:1";break;

		
		case 239: svCode = "094:1";break;

		
		case 240: svCode = "100:9";break;

		default: svCode = "001:1";break;
	}

	return svCode;
}	
	
	/**
	 * Maps a translation number to its short label resource. Numbers 1 to 22 are listed and any
	 * other value, such as 0, maps to the no-translation label. The numbering must match
	 * getTranslationFullNameForNumber, which lists the same 22 numbers as literal text.
	 */
	public static int getTranslationNameForNumber(int translator) {
		switch (translator) {
			case 1:
				return R.string.trans_mohsin;
			case 2:
				return R.string.trans_yusuf;
			case 3:
				return R.string.trans_shakir;
			case 4:
				return R.string.trans_pickthal;
			case 5:
				return R.string.trans_indonesian;
			case 6:
				return R.string.trans_melayu;
			case 7:
				return R.string.trans_german;
			case 8:
				return R.string.trans_french;
			case 9:
				return R.string.trans_spanish;
			case 10:
				return R.string.trans_transliteration;
			case 11:
				return R.string.trans_turkish;
			case 12:
				return R.string.trans_asad;
			case 13:
				return R.string.trans_russian;
			case 14:
				return R.string.trans_bosnian;
			case 15:
				return R.string.trans_jalandhry;
			case 16:
				return R.string.trans_farsi;
			case 17:
				return R.string.trans_dutch;
			case 18:
				return R.string.trans_italian;
			case 19:
				return R.string.trans_albanian;
			case 20:
				return R.string.trans_romanian;
			case 21:
				return R.string.trans_japanese;
			case 22:
				return R.string.trans_bangla;
			default:
				return R.string.no_translation;
		}
	}
	
	/**
	 * Full display text for the same translation numbers as getTranslationNameForNumber, returned
	 * as plain strings instead of resource ids, so the caller needs no resources to show it.
	 * Unknown numbers give "No Translation", mirroring the resource fallback.
	 */
	public static String getTranslationFullNameForNumber(int translator) {
		switch (translator) {
			case 1:
				return "English - Mohsin Khan";
			case 2:
				return "English - Yusuf Ali";
			case 3:
				return "English - Shakir";
			case 4:
				return "English - Pickthal";
			case 5:
				return "Indonesian";
			case 6:
				return "Melayu";
			case 7:
				return "German";
			case 8:
				return "French";
			case 9:
				return "Spanish";
			case 10:
				return "Transliteration";
			case 11:
				return "Turkish";
			case 12:
				return "English - Mohd Asad";
			case 13:
				return "Russian";
			case 14:
				return "Bosnian - Korkut";
			case 15:
				return "Jalandhry";
			case 16:
				return "Farsi";
			case 17:
				return "Dutch - Keyzer";
			case 18:
				return "Italian - Piccardo";
			case 19:
				return "Albanian - Ahmeti";
			case 20:
				return "Romanian";
			case 21:
				return "Japanese";
			case 22:
				return "Bangla";
			default:
				return "No Translation";
		}
	}	
	
	/**
	 * Left-pads a number with zeros to at least three characters, the format used for the surah
	 * part of the "SSS:V" codes: 7 gives "007", 42 gives "042", 114 gives "114". Numbers of 1000
	 * or more keep all their digits, e.g. 1234 stays "1234". A negative number counts as below 10,
	 * so -5 becomes "00-5".
	 */
	public static String getThreeDigitNumberFromInt (int num) {
		String chapIndex = "";
		
		// The smallest range is tested first, so a one-digit number gets two zeros and never
		// reaches the one-zero branch.
		if (num < 10) {
			chapIndex = "00" + num;
		} else if (num < 100) {
			chapIndex = "0" + num;
		} else {
			chapIndex = num + "";
		}
		
		return chapIndex;
	}	
	
	// Surah 1 with translator 3 is always available; anything else needs the external storage to be present.
	public static boolean canLoadChapterTranslation(int surah, int translator) {
		// With IsPro fixed at false, only chapter 1 with translator 3 skips the storage check; for
		// every other combination the answer depends solely on the storage state, not on which
		// chapter or translator was asked for.
		if (IsPro || (surah == 1 && translator == 3))
			return true;
		// Reads the primary external storage state from Android as a string, compared below with
		// equals against Environment's named constants.
		String state = Environment.getExternalStorageState();
		// A deny list: the four named states mean no usable storage, and any other state passes,
		// including a read-only mount, shared, or checking. A true result therefore does not
		// promise that files can be written.
		return (!Environment.MEDIA_REMOVED.equals ( state ) &&
				!Environment.MEDIA_BAD_REMOVAL.equals ( state ) &&
				!Environment.MEDIA_UNMOUNTABLE.equals( state ) &&
				!Environment.MEDIA_UNMOUNTED.equals ( state ));
	}

	/**
	 * Unpacks a gzip-compressed tar file into dest, one entry at a time in the order the archive
	 * stores them. Names ending in mp3, in any letter case, are rewritten to dat before the target
	 * path is built; each target must resolve inside dest before anything is created, and the call
	 * stops with an IOException at the first one that does not. Files already present at a target
	 * path are replaced.
	 */
	public static void untar(String tarFileName, File dest) throws IOException {
		// mkdirs also creates missing parents and returns false when dest already exists, the
		// normal case on a repeat run; if dest cannot be created, opening the first file below
		// fails with an IOException instead.
		dest.mkdirs();
		// The streams are layered file, then gzip decompression, then tar reading. A file that is
		// not gzip data makes the GZIPInputStream constructor throw a ZipException, an
		// IOException, before any entry is read, and a missing file throws FileNotFoundException
		// at the innermost stream.
		TarInputStream tin = new TarInputStream(new GZIPInputStream(new FileInputStream(new File(tarFileName))));
		// One entry is fetched before the loop and the next at the end of each pass; a null entry
		// ends the loop, so an empty archive leaves only dest on disk.
		TarEntry tarEntry = tin.getNextEntry();

		// tin is a tar stream
		while (tarEntry != null) {
			String rawFileName = tarEntry.getName();
			// The whole name is lowercased when it ends in mp3, directory part included, and
			// replaceAll swaps every "mp3" in it, not only the extension: "Disc1/Track01.MP3"
			// becomes "disc1/track01.dat". Names that do not end in mp3 keep their original case.
			if (rawFileName.toLowerCase().endsWith("mp3"))
				rawFileName = rawFileName.toLowerCase().replaceAll("mp3", "dat");

			// The entry name is joined to dest as text with a separator, so ".." segments or extra
			// separators in it are kept as written; they are only resolved by the canonical-path
			// test that follows.
			File destPath = new File(dest.toString() + File.separatorChar + rawFileName);

			// The test runs before the directory or file is made, so a rejected entry creates
			// nothing of its own; entries unpacked earlier in the loop stay in place.
			if (!isWithinDirectory(dest, destPath)) {
				// The tar stream is closed here because the throw leaves the method and skips the
				// close after the loop; the message carries the entry's stored name, not the
				// rewritten one.
				tin.close();
				throw new IOException("Tar entry outside of destination directory: " + tarEntry.getName());
			}

			if (tarEntry.isDirectory()) {
				// mkdir creates only the last path level, so a directory entry needs its parent to
				// exist already or to have come from an earlier entry; its false result for an
				// already existing directory is not treated as an error.
				destPath.mkdir();
			} else {
				// Opening the output creates the file or truncates an existing one; if the parent
				// directory does not exist this throws FileNotFoundException, an IOException that
				// ends the whole unpack.
				FileOutputStream fout = new FileOutputStream(destPath);
				// The open output stream is handed to the tar reader for the current entry and
				// closed right after, before the next entry is fetched, so at most one output file
				// is open at a time.
				tin.copyEntryContents(fout);
				fout.close();
			}

			// Advancing at the end of the pass keeps the null test at the loop head as the only
			// normal exit; the thrown exception is the other.
			tarEntry = tin.getNextEntry();
		}
		tin.close();
	}

	/**
	 * Decides whether path lies inside dir or is dir itself, after both are resolved by
	 * getCanonicalPath, which removes "." and ".." segments and follows symbolic links where the
	 * file system has them. getCanonicalPath can throw IOException, which untar passes on to its
	 * caller.
	 */
	private static boolean isWithinDirectory(File dir, File path) throws IOException {
		String base = dir.getCanonicalPath();
		String target = path.getCanonicalPath();
		// Appending the separator makes the test compare whole path segments: with base
		// "/sdcard/q" the prefix is "/sdcard/q/", so "/sdcard/q2/a.dat" fails while
		// "/sdcard/q/a.dat" passes. A base that already ends in a separator, such as the root "/",
		// is used unchanged so the prefix has no doubled separator.
		String prefix = base.endsWith(File.separator) ? base : base + File.separator;
		// Trace: dest "/sdcard/q" and entry "../x.dat" give "/sdcard/q/../x.dat", whose canonical
		// form "/sdcard/x.dat" neither equals the base nor starts with "/sdcard/q/", so the result
		// is false. The equality branch admits an entry such as "./" that resolves to dest itself.
		return target.equals(base) || target.startsWith(prefix);
	}	
}
