/*
 * Loads one surah's Arabic text from the asset chaps/<surah>.jet into a byte buffer and records
 * where each verse lies, then passes verse byte ranges to ArabicFontHelper for measuring and
 * drawing. Call order matters: initFont creates the font helper that ClearCache, getHeightOfVerse
 * and DrawImageForVerse use. loadSurah fills lastLoadedPartBytes and arabicVerseByteOffsets, which
 * those drawing calls read. With an observer set, loadSurah runs the work on a new thread and the
 * callbacks arrive on that thread; without one, it runs synchronously on the caller's thread.
 */
package com.quadalix.iQuran.data.model;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;

import com.quadalix.iQuran.icons.ArabicFontHelper;
import com.quadalix.iQuran.logging.Logger;
import com.quadalix.iQuran.util.QuranUtils;

import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;

public class Surah implements Runnable {

    /**
     * run calls loadingProgress with percentages rising to 100, then calls loadingFinished once at
     * the end with result code 0 and a null message, even after a caught exception.
     */
    public interface ISurahLoadingObserver {
        void loadingCancelled(Surah surah);
        void loadingFinished(Surah surah, int resultCode,  String resultMessage);
        void loadingProgress(int progress);
    }

	/**
	 * Size of the read buffer and the most bytes read from the asset; the constructor picks it by
	 * surah number.
	 */
	private int MAX_PART_BYTES = 150000;

	private Context thisContext = null;

    public int iSurah = 1;
	public int iVerseCount = 1;
	public int iTranslation = 0;
	public int VerseToGoto = 1;

	public boolean TranslationNotFound = false;
	public boolean StartPlaying = false;

	private boolean showingTranslation = false;
	private byte[] lastLoadedPartBytes = null;
	private int lastLoadedPartTotalSize = 0;

	private ISurahLoadingObserver surahObserver = null;

	private ArabicFontHelper arabicFontHelper;

	/**
	 * One packed int per verse: the start byte shifted left by 14, ORed with the length in the
	 * lower 14 bits, so a verse can span at most 16383 bytes.
	 */
	private int[] arabicVerseByteOffsets = null;
	private long[] transVerseByteOffsets = null;

	public Surah(Context context, int iChap, int iVerseToGoto, int iTrans,
                 boolean startPlaying) {
		thisContext = context;
		iSurah = iChap;
		VerseToGoto = iVerseToGoto;
		iVerseCount = QuranUtils.getVerseCount(iSurah);
		iTranslation = iTrans;
		StartPlaying = startPlaying;

		if (iTranslation == 0) {
			iTranslation = 0;
			showingTranslation = false;
		} else {
			iTranslation = 0;
			showingTranslation = false;
		}

		// Initialize Verse Byte Offset Array - Need to have one more as we are
		// going in "finds the next step plus 1"
		arabicVerseByteOffsets = new int[iVerseCount + 1];
		if (showingTranslation) {
			transVerseByteOffsets = new long[iVerseCount + 1];

			if (iSurah == 1) {
				MAX_PART_BYTES = 1500;
			} else if (iSurah == 2) {
				MAX_PART_BYTES = 150000;
			} else if (iSurah <= 20) {
				MAX_PART_BYTES = 80000;
			} else if (iSurah <= 45) {
				MAX_PART_BYTES = 40000;
			} else {
				MAX_PART_BYTES = 18000;
			}
		} else {
			// Buffer cap by surah number: surah 1 gets 1500 bytes, surah 2 gets 70000, surahs 3 to
			// 20 get 40000, surahs 21 to 45 get 17000 and the rest get 12000. Surah 30, for
			// example, reads at most 17000 bytes.
			if (iSurah == 1) {
				MAX_PART_BYTES = 1500;
			} else if (iSurah == 2) {
				MAX_PART_BYTES = 70000;
			} else if (iSurah <= 20) {
				MAX_PART_BYTES = 40000;
			} else if (iSurah <= 45) {
				MAX_PART_BYTES = 17000;
			} else {
				MAX_PART_BYTES = 12000;
			}
		}

	}

	public void ClearCache() {
		// Needs initFont to have run first, since arabicFontHelper starts out null.
		arabicFontHelper.clearCache();
	}

	@SuppressWarnings("resource")
	private void loadPart(byte partNumber) {
		// A new buffer is made for each load, so bytes from an earlier load are discarded.
		// readFully's return value becomes lastLoadedPartTotalSize, the byte count that run scans.
		lastLoadedPartBytes = new byte[MAX_PART_BYTES];
		try {
			InputStream tmpIn = thisContext.getAssets().open(
					"chaps/" + iSurah + ".jet");
			lastLoadedPartTotalSize = readFully(lastLoadedPartBytes, tmpIn, 0,
					true);
			tmpIn.close();
			tmpIn = null;

		} catch (Exception e) {
			System.out.println("Exception in Loading File!");
			e.printStackTrace();
		}
	}

    private void notifyFinished(int resultCode,  String resultMessage) {
        if (surahObserver != null) {
            surahObserver.loadingFinished(this, resultCode, resultMessage);
        }
    }

    private void notifyProgress(int iPercent) {
        if (surahObserver != null) {
            surahObserver.loadingProgress(iPercent);
        }
    }

	public void DrawImageForVerse(Canvas canvas, Paint paint,
			int iVerseAntialiasColor, int verse, int atY) {
		// Verses are 1-based and are read at index verse - 1; a verse of 0 or less draws nothing,
		// and verse must not exceed iVerseCount.
		if (verse <= 0)
			return;
		// Unpacks the range built in run: for the entry 179 | (121 << 14), startPos is 121 and
		// endPos is 300, the index of the newline that ended the verse.
		int startPos = arabicVerseByteOffsets[verse - 1] >> 14;
		int endPos = (arabicVerseByteOffsets[verse - 1] & 0x00003fff) + startPos;
		if (endPos < startPos)
			endPos = startPos;
		arabicFontHelper.drawVerse(canvas, paint,
				verse,
				verse == iVerseCount, lastLoadedPartBytes, startPos, endPos,
				iVerseAntialiasColor, atY);
	}

	public int getHeightOfVerse(int verseNumber, int widthOfCanvas) {
		if (verseNumber <= 0)
			return 0;
		// Verse numbers outside the array give height 0, as does any exception from the font
		// helper, including the one thrown when the helper is null before initFont.
		if (verseNumber >= arabicVerseByteOffsets.length)
			return 0;
		int startPos = arabicVerseByteOffsets[verseNumber - 1] >> 14;
		int endPos = (arabicVerseByteOffsets[verseNumber - 1] & 0x00003fff)
				+ startPos;
		if (endPos < startPos)
			endPos = startPos;
		try {
			return arabicFontHelper.measureVerseHeight(verseNumber,
					verseNumber == iVerseCount, lastLoadedPartBytes,
					startPos, endPos, widthOfCanvas, false);
		} catch (Exception e) {
			return 0;
		}
	}

	public void initFont(int drawingPixels, boolean isRightToLeft) {
		// Re-initializing clears the old helper's cache and drops it, so a new size or direction
		// replaces it instead of adding a second helper.
		if (arabicFontHelper != null) {
			arabicFontHelper.clearCache();
			arabicFontHelper = null;
		}
		Logger.debug("iQuran", "Arabic Font Loading for Resolution: " + drawingPixels);
		arabicFontHelper = new ArabicFontHelper(thisContext,
				drawingPixels, isRightToLeft);
	}

	public void loadSurah() {
		// The observer decides the threading, so call setObserver before this method.
		if (surahObserver != null) {
			// we need to execute asynchronously
			(new Thread(this)).start();
		} else {
			run();
		}
	}

	/**
	 * Reads into b from off until MAX_PART_BYTES bytes are filled, the stream ends, or ten reads
	 * in a row return 0. It returns the final offset, which is the byte count when off starts at
	 * 0. A full buffer also ends through that zero-read count, since a read of length 0 returns 0.
	 * The stream is closed in finally. An EOFException returns the offset reached, and any other
	 * exception returns 0.
	 */
	public int readFully(byte b[], InputStream is, int off, boolean loading) {
		DataInputStream din = null;
		int numRead = -1;
		int numZeroCount = 0;
		boolean firstRead = true;
		try {
			din = new DataInputStream(is);

			while ((off <= MAX_PART_BYTES)
					&& ((numRead != -1) || firstRead == true)) {
				firstRead = false;
				numRead = din.read(b, off, MAX_PART_BYTES - off);
				if (!loading) {
					if (numRead != -1) {
						off += numRead;
						if (numRead == 0) {
							numZeroCount++;
						} else {
							numZeroCount = 0;
						}
					}
				} else {
					if (numRead != -1) {
						off += numRead;
						if (surahObserver != null) {
                            if (numRead != 0 && (off % 500 == 0)) {
                                int iPercent = (off / (MAX_PART_BYTES)) * 15;
                                notifyProgress(iPercent);
                                Thread.sleep(3);
                            }
						}
						if (numRead == 0) {
							numZeroCount++;
						} else {
							numZeroCount = 0;
						}
					}
				}

				if (numZeroCount >= 10)
					break;

			}
            // A completed read reports 15, the share of progress that run gives to file loading
            // before scanning.
            if (surahObserver != null) {
                notifyProgress(15);
            }
			return off;
		} catch (EOFException eo) {
			eo.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
			return 0;
		} finally {
			try {
				din.close();
				din = null;
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return off;
	}

	@Override
	public void run() {
		int iTranslationVerseCounter = 0;
		boolean translationStartFound = false;

		int iArVerseCounter = 0;
		boolean arabicStartFound = false;
		try {
			// Load Part 1 of surah
			loadPart((byte) 0);
			arabicVerseByteOffsets[0] = 0;
			// Each byte 10 (a newline) ends a verse, and the byte after it begins the next one.
			for (int i = 0; i < lastLoadedPartTotalSize; i++) {
				if (lastLoadedPartBytes[i] == 10) {
					if (arabicStartFound == false) {
						// End of an Arabic verse: pack its start position (upper bits)
						// and its length (lower 14 bits)
						int previousVerseArrayPosValue = arabicVerseByteOffsets[iArVerseCounter];
						// Before this line, the entry holds the verse's start. For a verse
						// starting at 121 whose newline is at 300, the entry becomes 179 | (121 <<
						// 14).
						arabicVerseByteOffsets[iArVerseCounter] = ((i - previousVerseArrayPosValue) | (previousVerseArrayPosValue << 14));
						iArVerseCounter++;

						// New Verse
						if (iArVerseCounter < iVerseCount)
							arabicVerseByteOffsets[iArVerseCounter] = i + 1;
						else if (iArVerseCounter == iVerseCount) {
							if (showingTranslation) {
								transVerseByteOffsets[iTranslationVerseCounter] = i + 1;
								arabicStartFound = true;
							}
						}
					} else {
						// Last bit with the translation
						if (showingTranslation) {
							long previousVerseTransposition = transVerseByteOffsets[iTranslationVerseCounter];
							transVerseByteOffsets[iTranslationVerseCounter] = previousVerseTransposition << 16;
							transVerseByteOffsets[iTranslationVerseCounter] = transVerseByteOffsets[iTranslationVerseCounter]
									| (i - previousVerseTransposition);
							iTranslationVerseCounter++;
							if (iTranslationVerseCounter <= iVerseCount)
								transVerseByteOffsets[iTranslationVerseCounter] = (i + 1);

						}
						translationStartFound = true;
					}
				}
                if (surahObserver != null) {
					if (i % 2000 == 0) {
						// Scanning maps to 15 to 90 percent, reported every 2000 bytes: at byte
						// 4000 of 8000, 4000 * 75 / 8000 = 37.5, truncated to 37, plus 15 gives
						// 52.
						int iPercent = (int) ((((float) i) * 75.0) / ((float) lastLoadedPartTotalSize));
						iPercent += 15;

                        notifyProgress(iPercent);
                        Thread.sleep(3);
					}
				}
			}

			if (showingTranslation) {
				if (!translationStartFound) {
					transVerseByteOffsets[0] = 0;
				}
			}
            // Reached only if the scan throws nothing; notifyFinished below runs either way.
            notifyProgress(100);

		} catch (Exception e) {
			e.printStackTrace();
		}

        // The result code and message are always 0 and null.
        notifyFinished(0, null);
	}

	/**
	 * Call this before loadSurah; a null observer makes loading synchronous and silences the
	 * callbacks.
	 */
	public void setObserver(ISurahLoadingObserver observer) {
		surahObserver = observer;
	}

}
