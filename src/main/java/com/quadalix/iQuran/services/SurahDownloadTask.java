/*
 * Describes one surah audio download identified by a "surah,reciter" key and supplies candidate
 * URLs from a mirror list. The constructor sets the context before initMirrors reads resources,
 * and then setKey parses the key. Each getDownloadUrl call uses the next mirror, counting down
 * from the last index until none remain.
 */
package com.quadalix.iQuran.services;

import android.content.Context;
import android.content.res.Resources;

import com.quadalix.iQuran.R;
import com.quadalix.iQuran.logging.Logger;
import com.quadalix.iQuran.util.AudioFiles;
import com.quadalix.iQuran.util.QuranUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.StringTokenizer;

public class SurahDownloadTask extends DownloadTask {

    private Context context;
    private int reciter;
    private int surah;
    private String key;
    private boolean singleSource;
    private boolean unpackRequired = false;
    /**
     * initMirrors replaces this with the last index of the host list, and it counts down as URLs
     * are handed out.
     */
    private int mirrorIndex = 6;
    private String mirrorUrl = null;
    private List<String> mirrorHosts = new ArrayList<String>();
    private List<String> mirrorPaths = new ArrayList<String>();

    /**
     * For example, buildKey(18, 5) gives "18,5", which setKey parses back into surah 18 and
     * reciter 5.
     */
    public static String buildKey(int surahID, int reciterID) {
        return String.format("%d,%d", surahID, reciterID);
    }

    public SurahDownloadTask(Context ctx, String keyword) {
        this.context = ctx;

        initMirrors();

        this.setKey(keyword);
    }

    private void initMirrors() {

        Resources resources = context.getResources();

        this.mirrorHosts.add(resources.getString(R.string.audiodatacont_themobilequran));
        this.mirrorPaths.add(resources.getString(R.string.audiodata_themobilequran));

        // Each list is shuffled on its own, so a host and a path at the same index need not belong
        // together.
        Collections.shuffle(this.mirrorHosts);
        Collections.shuffle(this.mirrorPaths);

        this.mirrorIndex = this.mirrorHosts.size() - 1;
    }

    @Override
    public String getMirrorUrl() {
        return (mirrorUrl == null ? "" : mirrorUrl);
    }

    @Override
    public String getKey() {
        return this.key;
    }

    @Override
    public String getTitle() {
        return context.getString(QuranUtils.getSurahNameResId(surah));
    }

    @Override
    public long getExpectedSize() {
        return 0;
    }


    /**
     * Gapped reciters draw from the host list, and other reciters from the path list. With one
     * mirror, the first call uses index 0 and leaves the index at -1, so the next call returns
     * null. The URL is the mirror base plus the mapped reciter folder, "/", the surah file name
     * and ".tar.gz". The log shows the index after the decrement.
     */
    @Override
    public String getDownloadUrl() {

        if (!singleSource) {
            mirrorUrl = null;

            if (mirrorIndex >= 0) {
                if (AudioFiles.isGappedReciter(reciter)) {
                    mirrorUrl = mirrorHosts.get(mirrorIndex);
                } else {
                    mirrorUrl = mirrorPaths.get(mirrorIndex);
                }

                mirrorIndex--;
            }

        }

        if (mirrorUrl != null) {
            mirrorUrl = mirrorUrl + AudioFiles.mapReciterFolder(reciter) + "/" + QuranUtils.getSurahFileName(surah) + ".tar.gz";
        }

        Logger.info("Audio", "Trying mirror #" + mirrorIndex + " : " + mirrorUrl);

        return mirrorUrl;
    }

    @Override
    public boolean usesMirrors() {
        return !singleSource;
    }

    @Override
    public boolean isResumable() {
        return true;
    }

    public int getReciter() {
        return reciter;
    }

    public int getSurah() {
        return surah;
    }

    public boolean isUnpackRequired() {
        return unpackRequired;
    }

    public void setUnpackRequired(boolean unpackRequired) {
        this.unpackRequired = unpackRequired;
    }

    /**
     * The key needs two comma-separated integers. Fewer tokens throw NoSuchElementException, and
     * non-numbers throw NumberFormatException.
     */
    public void setKey(String key) {

        StringTokenizer tok = new StringTokenizer(key, ",", false);

        this.surah = Integer.parseInt(tok.nextToken());
        this.reciter = Integer.parseInt(tok.nextToken());

        this.key = key;
    }
}
