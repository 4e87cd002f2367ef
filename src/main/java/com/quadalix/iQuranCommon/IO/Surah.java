/*
 * Loads one chapter's text from the app assets into a byte buffer, splits it into verses at
 * newline bytes, and measures or draws single verses through an ArabicFont. startLoading calls run
 * on a new thread when an observer is set, and on the caller's thread otherwise. run fills the
 * buffer through loadData and readInto, then records each verse's start and length in
 * verseOffsets. Progress goes from 0 to 15 while reading, 15 to 90 while scanning, then 100.
 * setFontResolution must create the font before measureVerse, drawVerse or releaseFont are called.
 */
package com.quadalix.iQuranCommon.IO;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Canvas;
import android.graphics.Paint;

import com.quadalix.iQuranCommon.ArabicEngine.ArabicFont;
import com.quadalix.iQuranCommon.Helpers.ChapterHelper;

import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;

public class Surah implements Runnable  {

	/**
	 * Capacity of the data buffer, replaced in the constructor by chapter number; readInto never
	 * stores more than this.
	 */
	private int bufferSize = 150000;

	public int surahNumber = 1;

	public int verseCount = 1;

	public int loadMode = 0;
	public int variant = 1;
	public boolean loaded = false;
	public boolean cached = false;

	private Context context = null;
	private boolean indexed = false;
	
	private byte[] data = null;
	private int dataLength = 0;
	private ISurahLoadingObserver observer = null;
	// Each entry packs the verse start offset (upper bits) and its length (lower 14 bits)
	private int[] verseOffsets = null;
	
	private long[] packedOffsets = null;

	private ArabicFont arabicFont;
	
	
	public void releaseFont() {
		arabicFont.release();
	}

	/**
	 * Returns 0 when ayaNumber is outside 1..verseCount or the font throws. An entry of (120 <<
	 * 14) | 80 decodes to offset 120 and length 200, so length holds the exclusive end index, not
	 * a count.
	 */
	public int measureVerse(int ayaNumber, int width, boolean mRightToLeft) {
		int retVal = 0;
		if ((ayaNumber > 0) && (ayaNumber < verseOffsets.length)) {
			int packedOffset = verseOffsets[ayaNumber - 1];
			int offset = packedOffset >> 14;
			int length = (packedOffset & 16383) + offset;

			try {
					if (length < offset)
						length = offset;

					retVal = arabicFont.measureVerse(ayaNumber, ayaNumber == verseCount, data,
							offset, length, width, false);
			} catch (Exception e) {}
		}
		return retVal;
	}

	/**
	 * Decodes the entry as measureVerse does, but checks only the lower bound, so ayaNumber must
	 * not exceed verseCount.
	 */
	public void drawVerse(Canvas ca, Paint paint, int xCoord, int ayaNumber, int width) {
		if (ayaNumber > 0) {
			int packedOffset = verseOffsets[ayaNumber - 1];
			int offset = packedOffset >> 14;
			int length = (packedOffset & 16383) + offset;

			if (length < offset)
				length = offset;
			
			arabicFont.drawVerse(ca, paint, ayaNumber, ayaNumber == verseCount, data, offset, length, xCoord, width);
		}
	}

	public Surah(Context context, int surahNumber,int variant, int loadMode, boolean cached) {
		this.context = context;
		this.surahNumber = surahNumber;
		this.variant = variant;
		this.verseCount = ChapterHelper.getVerseCount(surahNumber);
		this.loadMode = loadMode;
		this.cached = cached;
		this.loadMode = 0;
		
		if (this.loadMode == 0)
			indexed = false;
		else
			indexed = true;
		indexed = false;
		
		// One slot more than verseCount; run fills one slot per verse, starting at slot 0.
		this.verseOffsets = new int[verseCount + 1];
		if (indexed)
			this.packedOffsets = new long[(verseCount + 1)];

		if (indexed) {
			if (surahNumber == 1) {
			this.bufferSize = 1500;
		} else if (surahNumber == 2) {
			this.bufferSize = 150000;
		} else if (surahNumber <= 20) {
	
			this.bufferSize = 80000;
		} else if (surahNumber <= 45) {
			this.bufferSize = 40000;
		} else
			this.bufferSize = 18000;
		} else {
			// A file's bytes beyond this size are not read; for example, chapter 10 gets 40000
			// bytes.
			if (surahNumber == 1) {
				bufferSize = 1500;
			} else if (surahNumber == 2) {
				bufferSize = 70000;
			} else if (surahNumber <= 20) {

				bufferSize = 40000;
			} else if (surahNumber <= 45) {
				bufferSize = 17000;
			} else
				bufferSize = 12000;
		}

	}

	/**
	 * Releases any earlier font before creating one for the new resolution.
	 */
	public void setFontResolution(int resolution, boolean mUseHDResources) {
		if (this.arabicFont != null) {
			this.arabicFont.release();
			this.arabicFont = null;
		}

		Log.debug("iQuran","Arabic Font Loading for Resolution: " + resolution);

		this.arabicFont = new ArabicFont(this.context, resolution,mUseHDResources);
	}

	/**
	 * Without an observer, loaded is already true on return unless run caught an exception.
	 */
	public void startLoading() {
		if (observer != null)
			new Thread(this).start();
		else
			run();
	}

	public void setObserver(ISurahLoadingObserver observer) {
		this.observer = observer;
	}
	
	/**
	 * If the asset cannot be opened or read, the exception is only printed and dataLength keeps
	 * its previous value.
	 */
	private void loadData(byte variant) {
		data = new byte[bufferSize];

		try {
			AssetManager am = context.getAssets();
		    String path = "chaps/" + surahNumber + ".jet";
		    InputStream in = am.open(path);
		    dataLength = this.readInto(data, in, 0, true);
		    in.close();
		} catch(Exception e) {
			System.out.println("Exception in Loading File!");
			e.printStackTrace();
		}
	}

	private void notifyProgress(int progress) {
		if (observer != null)
			observer.onProgress(progress);
	}

	private void notifyError(int errorCode, String errorMessage) {
		if (observer != null)
			observer.onError(this, errorCode, errorMessage);
	}

	@Override
	public void run() {
		int cnt = 0;

		try {
			loadData((byte) 0);
			
			boolean packedOffsetsHaveBeenFilled = false;
			boolean packedEntryWritten = false;

			int nextPackedIndex = 0;
			int nextVerseOffsetIndex = 0;

			// Verse 1 starts at byte 0; each later start is stored when the previous verse's
			// newline is seen.
			verseOffsets[0] = 0;
			
			while(cnt < dataLength) {
				// A newline (byte 10) ends the current verse. Its slot, which held the start,
				// becomes start << 14 | length: start 120 with a newline at 200 gives 1966160. The
				// next slot then takes the byte after the newline as its start.
				if (this.data[cnt] == 10)
				{
					if (packedOffsetsHaveBeenFilled == false){
						int startOfVerse = this.verseOffsets[(nextVerseOffsetIndex)];
						int verseOffset = startOfVerse << 14;
						int endOfVerse = cnt;

						verseOffset |= endOfVerse - startOfVerse;

						this.verseOffsets[(nextVerseOffsetIndex++)] = verseOffset;

						if (nextVerseOffsetIndex < this.verseCount) {
							this.verseOffsets[(nextVerseOffsetIndex)] = (cnt + 1);
						}

						if (nextVerseOffsetIndex == this.verseCount && indexed) {
							this.packedOffsets[nextPackedIndex] = (cnt + 1);
							packedOffsetsHaveBeenFilled = true;
						}
					} else if (indexed) {
						
						long start = this.packedOffsets[nextPackedIndex];
						long packedOffset = start << 16;

						long end = cnt;
						packedOffset |= end - start;

						this.packedOffsets[(nextPackedIndex++)] = packedOffset;
						if (nextPackedIndex <= this.verseCount)
							this.packedOffsets[(nextPackedIndex)] = (cnt + 1);
						packedEntryWritten = true;
					} else {
						packedEntryWritten = true;
					}

				}

				// Every 2000 bytes, cnt is mapped into the 15–90 range: cnt 2000 of 8000 gives 15
				// + 18 = 33.
				if ((observer != null) && (cnt % 2000 == 0)){
					notifyProgress(15 + (int) ((float) cnt * 75.0 / (float) dataLength));
					Thread.sleep(3);
				}

				cnt++;
			}


			if (indexed && packedEntryWritten == false)
				packedOffsets[0] = 0L;

			notifyProgress(100);
			loaded = true;
			if (observer != null)
				observer.onLoaded(this);

		} catch (Exception e) {
			e.printStackTrace();
			notifyError(0, null);
		}

		
	}

	/**
	 * Returns the offset reached, or 0 on a non-EOF exception. Reading stops when the stream
	 * returns -1, or after ten zero-byte reads in a row. Once the buffer is full, each read asks
	 * for zero bytes and gets 0, so that limit ends the loop.
	 */
	public int readInto(byte[] buffer, InputStream input, int offset,
			boolean reportProgress) {
		DataInputStream dataIn = null;
		try {
			dataIn = new DataInputStream(input);
			int bytesRead = -1;
			boolean firstRead = true;
			int zeroReads = 0;
			do {
				if (offset > bufferSize || bytesRead == -1 && !firstRead)
					break;
				bytesRead = dataIn.read(buffer, offset, bufferSize - offset);
				if (!reportProgress) {
					if (bytesRead != -1) {
						offset += bytesRead;
						if (bytesRead == 0)
							zeroReads++;
						else
							zeroReads = 0;
					}
				} else {
					if (bytesRead != -1) {
						offset += bytesRead;
						// Read progress spans 0–15: offset 10000 of a 40000-byte buffer gives 3.
						// It is sent only when the offset lands on a multiple of 500.
						if (observer != null && bytesRead != 0 && offset % 500 == 0) {
							notifyProgress((int) ((float) offset * 15 / bufferSize));
							Thread.sleep(3);
						}
						if (bytesRead == 0)
							zeroReads++;
						else
							zeroReads = 0;
					}
				}

				// Give up after repeated reads that return no data
				if (zeroReads >= 10)
					break;
				firstRead = false;
			} while (true);

			notifyProgress(15);
		} catch (EOFException eofException) {
			eofException.printStackTrace();
			return offset;
		} catch (Exception exception) {
			exception.printStackTrace();
			return 0;
		} finally {
			if (dataIn != null)
				try {
					dataIn.close();
				} catch (IOException closeException) {
					closeException.printStackTrace();
				}
		}
		return offset;
	}

}
