/*
 * Loads a chapter's Arabic text from the app assets and records where each verse lies, so
 * ArabicFont can measure and draw single verses from the loaded bytes. Load calls run on a new
 * thread when an observer is set, or inline otherwise. run reads the asset through loadPart and
 * readFully, then scans for newline bytes to fill the packed offset table. The observer sees
 * progress rise to 15 while reading and stay below 90 while scanning, then 100, then
 * loadingFinished. InitFont must come before GetHeightOfVerseImage, DrawImageForVerse or
 * ClearCache.
 */
package com.quadalix.iQuran.IO;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;

import com.quadalix.iQuran.ArabicEngine.ArabicFont;
import com.quadalix.iQuran.ChapterHelper;

import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;

public class Surah implements Runnable{

	public int iSurah=1;	
	public int iVerseCount=1;
	public int iTranslation=0;
	public int VerseToGoto=1;
	public boolean TranslationNotFound=false;
	public boolean StartPlaying=false;
	
	private Context thisContext=null;
	private boolean showingTranslation=false;
	
	private byte[] lastLoadedPartBytes=null;
	private int lastLoadedPartTotalSize=0;
	
	/**
	 * Buffer capacity and read limit for the asset, chosen in the constructor from the surah
	 * number; bytes past it are not read.
	 */
	private int MAX_PART_BYTES=150000;
	
	private ISurahLoadingObserver surahObserver=null;
	
	// Packed per verse: start offset in the upper bits, length in the low 14 bits
	private int[] arabicVerseByteOffsets=null;
	/**
	 * Same scheme as the Arabic table but as a long with a 16-bit length, filled only while
	 * showingTranslation is true.
	 */
	private long[] transVerseByteOffsets=null;
	
	private ArabicFont arabicFontHelper=null;
	
	public Surah(Context aContext,int surah,
				 int verseToJumpTo,int currTranslation,boolean startPlaying) {
		thisContext=aContext;
		iSurah=surah;
		VerseToGoto=verseToJumpTo;
		iVerseCount=ChapterHelper.getVersesFromNumber(surah);
		iTranslation=currTranslation;
		StartPlaying=startPlaying;
		iTranslation=0;
		if (iTranslation==0)
			showingTranslation=false;
		else
			showingTranslation=true;
		
		showingTranslation=false;
		
		// One slot per verse plus a spare; verse n uses slot n-1.
		arabicVerseByteOffsets=new int[iVerseCount+1];
		if(showingTranslation) {
			transVerseByteOffsets= new long[iVerseCount+1];
			if(surah==1)
				MAX_PART_BYTES=1500;
			else if(surah==2)
				MAX_PART_BYTES=150000;
			else {
				if(surah<=20)
					MAX_PART_BYTES=80000;
				else if (surah<=45)
					MAX_PART_BYTES=40000;
				else
					MAX_PART_BYTES=18000;				
			}				
		}
		else {
			if(surah==1)
				MAX_PART_BYTES=1500;
			else if(surah==2)
				MAX_PART_BYTES=70000;
			else {
				if(surah<=20)
					MAX_PART_BYTES=40000;
				else if(surah<=45)
					MAX_PART_BYTES=17000;				
				else
					MAX_PART_BYTES=12000;				
			}				
		}
				
	}
	
	public void ClearCache() {
		arabicFontHelper.ClearCache();
	}
	
	public int	 GetHeightOfVerseImage(int verse,int width,boolean isTranslation) {
		int packedData=0;
		boolean isLast=false;
		int partStartOffset=0,partEndOffset=0;
		
		// Example: a verse starting at byte 100 with length 30 packs to 100<<14|30 = 1638430.
		// Shifting gives back 100 and masking gives 30, so the span is bytes 100 to 130.
		packedData=arabicVerseByteOffsets[verse-1];
		partStartOffset=(packedData>>14);
		partEndOffset=partStartOffset+(packedData & 0x3fff);
		// Clamps a negative span to empty before it reaches the font.
		if(partEndOffset<partStartOffset) partEndOffset=partStartOffset;
		
		if(verse==iVerseCount)
			isLast=true;
		
		return(arabicFontHelper.GetHeightOfVerseImage(verse, isLast, lastLoadedPartBytes, partStartOffset, partEndOffset, width,false));
	}
	
	public void	DrawImageForVerse(Canvas aCanvas, Paint aPaint,int startY,int verse,int width) {
		int packedData=0;
		boolean isLast=false;
		int partStartOffset=0,partEndOffset=0;
		
		// Non-positive verses draw nothing instead of indexing before the table.
		if(verse<=0) return;
		
		packedData=arabicVerseByteOffsets[verse-1];
		partStartOffset=(packedData>>14);
		partEndOffset=partStartOffset+(packedData & 0x3fff);
		if(partEndOffset<partStartOffset) partEndOffset=partStartOffset;
		
		if(verse==iVerseCount)
			isLast=true;
		
		arabicFontHelper.DrawVerseImageFromBytes(aCanvas, aPaint, verse,
												 isLast,lastLoadedPartBytes, 
												 partStartOffset, partEndOffset,startY, width);
	}
	
	public void	InitFont(int fontResolution) {
		arabicFontHelper=new ArabicFont(thisContext,fontResolution);
	}
	
	/**
	 * With an observer, callbacks arrive on the new thread, so setObserver must be called before
	 * Load to get the background path.
	 */
	public void Load() {
		if(surahObserver!=null) {
			Thread aThread=new Thread(this);
			aThread.start();
		} else {
			run();
		}
	}
	
	public void setObserver(ISurahLoadingObserver aObserver) {
		surahObserver = aObserver;
	}
	
	private void loadPart(byte aPart) {
		// A fresh buffer on each call; lastLoadedPartTotalSize records how many bytes readFully
		// filled.
		lastLoadedPartBytes=new byte[MAX_PART_BYTES];
		try {
			InputStream stream=thisContext.getAssets().open("chaps/"+iSurah+".res");
			lastLoadedPartTotalSize=readFully(lastLoadedPartBytes, stream, 0,true);
			stream.close();
		} catch (Exception ex) {
			System.out.println("Exception in Loading File!");
			ex.printStackTrace();
		}
	}

	private void notifyProgress(int progressValue) {
		if(surahObserver!=null) 
			surahObserver.loadingProgress(progressValue);		
	}

	private void notifyFinished(int ErrCode,String ErrText) {
		if(surahObserver!=null) 
			surahObserver.loadingFinished(this,ErrCode,ErrText);		
	}
		
	public void run() {
		int partStartOffset=0;
		int retVal=0;
		boolean doneLoadingArabic=false;
		boolean foundTranslation=false;
		int currVerse=0;
		int currTransVerse=0;
		
		try {
			loadPart((byte)0);
			// Slot 0 holds the raw start offset of verse 1 until its newline is found.
			arabicVerseByteOffsets[currVerse]=partStartOffset=0;
			
			for(int i=partStartOffset;i<lastLoadedPartTotalSize;i++) {
				if(lastLoadedPartBytes[i]==(byte)0x0A) {
					if (!doneLoadingArabic) {
						// Replaces the raw start with start<<14 | length, where the length is the
						// newline position minus the start, without the newline.
						arabicVerseByteOffsets[currVerse]= (arabicVerseByteOffsets[currVerse]<<14)|(i-arabicVerseByteOffsets[currVerse]);
						currVerse++;
						if (currVerse<iVerseCount)
							arabicVerseByteOffsets[currVerse]=i+1;	
						// Later lines are treated as translation text only when a translation is
						// shown.
						if((currVerse==iVerseCount) && (showingTranslation)) {
							doneLoadingArabic=true;
							transVerseByteOffsets[currTransVerse]=i+1;
						}
					} else {
						foundTranslation=true;
						if(showingTranslation) {
							transVerseByteOffsets[currTransVerse]= (transVerseByteOffsets[currTransVerse]<<16)|(i-transVerseByteOffsets[currTransVerse]);
							currTransVerse++;
							if (currTransVerse<=iVerseCount)
								transVerseByteOffsets[currTransVerse]=i+1;
						}
					}
				}
				if(surahObserver!=null) {
					if (i%2000==0) {
						// Maps the scan position onto 15 to 90. At i=60000 of 120000, 75 times one
						// half truncates to 37, and adding 15 reports 52.
						retVal = (int)((i*75.0)/lastLoadedPartTotalSize);
						notifyProgress((retVal+15));
						Thread.sleep(3);
					}
				}
			}
			
			if(showingTranslation) {
				if(!foundTranslation)
					transVerseByteOffsets[0]=0;
			}
			
			notifyProgress(100);
		} catch(Exception ex) {
			ex.printStackTrace();
		}

		// Reached even after an exception, since the catch only prints, and the error code passed
		// is always 0.
		notifyFinished(0,null);
	}
		
	/**
	 * Reads into buff from offset until end of stream, or until MAX_PART_BYTES, or until ten
	 * zero-length reads in a row. It returns the final fill offset, or 0 after an unexpected
	 * exception.
	 */
	public int readFully(byte [] buff,InputStream is,int offset,boolean byteStream){
		DataInputStream dstream = null;
		int len=-1;
		int readOffset=offset;
		boolean firstTime=true;
		int zeroByteCount=0;
		try {
			dstream = new DataInputStream(is);
			len=-1;
			readOffset=offset;
			zeroByteCount=0;
			firstTime=true;
			// Once readOffset equals MAX_PART_BYTES, each read asks for 0 bytes and gets 0, so ten
			// such reads cause the break below.
			while(((readOffset)<=MAX_PART_BYTES) && ((len!=-1)||firstTime)){
				firstTime=false;
		        len=dstream.read(buff, readOffset, MAX_PART_BYTES-readOffset);
		        if (byteStream==false) {
		        	if( len != -1){
		        		readOffset+=len;
		        		if(len==0)
		        			zeroByteCount++;
		        		else
		        			zeroByteCount=0;
		        	}
		        }
		        else if(len!=-1) {
					readOffset+=len;
					if(surahObserver!=null) {
						if((len!=0) && ((readOffset % 500)==0)) {
							// Integer division keeps this at 0 until the buffer is full, and then
							// it is 15.
							int facVal=(readOffset/MAX_PART_BYTES)*15;
							notifyProgress((facVal));
							Thread.sleep(3);
						}
					}
					if (len==0)
						zeroByteCount++;
					else
						zeroByteCount=0;
				}
		        
		        if(zeroByteCount>=10)
		        	break;
			}
			
			notifyProgress((15));
			return readOffset;
		} catch(EOFException eof){
			eof.printStackTrace();
			return readOffset;
		}catch(Exception e){
			e.printStackTrace();
		}finally{
			try {
				// Closing the wrapper also closes the stream passed in.
				dstream.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return 0;
	}

}
