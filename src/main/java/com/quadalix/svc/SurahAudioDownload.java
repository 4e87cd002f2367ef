/*
 * Describes one download task: the audio archive for one surah by one reciter, identified by a
 * "surah,reciter" key. The constructor loads two mirror lists from string resources, shuffles them
 * and parses the key. Each later getDownloadUrl call takes the next mirror, counting down. It
 * picks the primary or secondary list by reciter type and appends the archive path. A private
 * constructor instead pins a single given URL and turns mirror rotation off.
 */
package com.quadalix.svc;

import android.content.Context;

import com.quadalix.iQuranCommon.Helpers.AudioHelper;
import com.quadalix.iQuranCommon.Helpers.ChapterHelper;
import com.quadalix.iQuranCommon.IO.Log;
import com.quadalix.iQuranCommon.R$string;

import eu.branebex.labs.android.robotools.services.download.RTDownloadTask;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.StringTokenizer;

public class SurahAudioDownload extends RTDownloadTask
{
    private int surahNumber;
    private int reciterId;
    private boolean tarArchive = false;
    private boolean fixedUrl;
    /**
     * Counts down through the mirror lists. The initial 6 is replaced in loadMirrors with the last
     * valid index.
     */
    private int mirrorIndex = 6;
    /**
     * Last URL handed out, also shown as the download description. It stays null once the mirrors
     * run out.
     */
    private String currentUrl = null;
    private String downloadKey;
    
    private List primaryMirrors = new ArrayList();
    private List secondaryMirrors = new ArrayList();

    private Context context;

    /**
     * The key must be in the "surah,reciter" form that toKey produces. Mirrors are loaded first,
     * so the task is ready to hand out URLs.
     */
    public SurahAudioDownload(Context context, String downloadId)
    {
        this.context = context;
        loadMirrors();
        parseDownloadKey(downloadId);
    }

    private SurahAudioDownload(Context context, String downloadId, String downloadUrl)
    {
        this.context = context;
        loadMirrors();
        fixedUrl = true;
        currentUrl = downloadUrl;
        parseDownloadKey(downloadId);
    }

    /**
     * For example, toKey(2, 7) gives "2,7", which parseDownloadKey splits back into surah 2 and
     * reciter 7.
     */
    public static String toKey(int chapterNumber, int reciterId)
    {
        return String.format("%d,%d", chapterNumber, reciterId);
    }

    private void loadMirrors()
    {
        boolean usePlaidly = ChapterHelper.isProVersion;

        primaryMirrors.add(context.getResources().getString(R$string.audio_v2_mirror_1));
        primaryMirrors.add(context.getResources().getString(R$string.audio_v2_mirror_2));
        primaryMirrors.add(context.getResources().getString(R$string.audio_v2_mirror_1));

        primaryMirrors.add(context.getResources().getString(R$string.audio_v2_mirror_3));
        primaryMirrors.add(context.getResources().getString(R$string.audio_v2_mirror_4));
        primaryMirrors.add(context.getResources().getString(R$string.audio_v2_mirror_5));

        secondaryMirrors.add(context.getResources().getString(R$string.audio_mirror_1));
        secondaryMirrors.add(context.getResources().getString(R$string.audio_mirror_2));
        secondaryMirrors.add(context.getResources().getString(R$string.audio_mirror_1));


        secondaryMirrors.add(context.getResources().getString(R$string.audio_mirror_3));
        secondaryMirrors.add(context.getResources().getString(R$string.audio_mirror_4));
        secondaryMirrors.add(context.getResources().getString(R$string.audio_mirror_5));

        // Shuffling gives each task its own random mirror order. Starting the index at size - 1 (5
        // for six entries) means the first call uses the last shuffled entry.
        Collections.shuffle(primaryMirrors);
        Collections.shuffle(secondaryMirrors);      
        mirrorIndex = primaryMirrors.size() - 1;
    }

    @Override
    public String getDownloadId() 
    {
        return downloadKey;
    }

    @Override
    public String getDownloadUrl() 
    {
        if (!fixedUrl)
        {
            // Cleared first, so once mirrorIndex drops below 0 the method returns null and no
            // mirror is left to try.
            currentUrl = null;

            // Each call moves on to the next mirror
            if (mirrorIndex >= 0)
            {

                // Both lists are read with the same index, which is only in range because each
                // list holds six entries. For example, calls use indexes 5 down to 0, and the
                // seventh call returns null.
                if ((ChapterHelper.isEnabled) && (AudioHelper.isGappedReciter(reciterId)))
                {
                    currentUrl = (String) primaryMirrors.get(mirrorIndex);
                }
                else
                {
                    currentUrl = (String) secondaryMirrors.get(mirrorIndex);
                }

                mirrorIndex--;
            }
        }

        if (currentUrl != null)
        {
            // Appends the reciter's fallback id, a slash, the surah number formatted by
            // formatThreeDigits, and ".tar.gz" to the mirror base.
            currentUrl += AudioHelper.getFallbackReciterId(reciterId) + "/" + ChapterHelper.formatThreeDigits(surahNumber) + ".tar.gz";
        }
        // The index logged here has already been decremented past the mirror just chosen.
        Log.d("Audio", "Trying mirror #" + mirrorIndex + " : " + currentUrl);
        return currentUrl;
    }

    @Override
    public String getDownloadName() 
    {
        return ChapterHelper.getSurahName(surahNumber);
    }

    @Override
    public String getDownloadDescription() 
    {
        return currentUrl != null ? currentUrl : "";
    }

    @Override
    public long getDownloadSize() 
    {
        return 0;
    }

    @Override
    public boolean isCancellable() 
    {
        return true;
    }

    @Override
    public boolean supportsMirrors() 
    {
        // Rotation is only offered for tasks built from a key alone. A fixed-URL task has just the
        // one address.
        return !fixedUrl;
    }

    public final int getReciterId() 
    {
        return reciterId;
    }

    private void setReciterId(int reciterId) 
    {
        this.reciterId = reciterId;
    }

    public final int getSurahNumber() 
    {
        return surahNumber;
    }

    private void setSurahNumber(int surahNumber) 
    {
        this.surahNumber = surahNumber;
    }
    
    private void parseDownloadKey(String key)
    {
        // A key with only one token throws NoSuchElementException. A non-numeric token throws
        // NumberFormatException. Any tokens past the second are ignored.
        StringTokenizer tk = new StringTokenizer(key, ",", false);
        setSurahNumber(Integer.parseInt(tk.nextToken()));
        setReciterId(Integer.parseInt(tk.nextToken()));
        downloadKey = key;
    }

    public final boolean isTarArchive()
    {
        return tarArchive;
    }

    public final void setTarArchive(boolean b)
    {
        tarArchive = b;
    }
}
