/*
 * Click handler for juz buttons that maps a button's tag to a surah and ayah through
 * getJuzzLocation. It then posts an OpenJuzzRunnable on IndexScreen's handler to open that
 * location.
 */
package com.quadalix.iQuranCommon;

import android.content.Context;
import android.view.View;

import com.quadalix.iQuranCommon.Helpers.ChapterHelper;

import java.util.StringTokenizer;

class JuzzClickListener implements View.OnClickListener
{
    private JuzzListAdapter adapter;

    JuzzClickListener(JuzzListAdapter ad) {
        this.adapter = ad;
    }

    @Override
    public void onClick(
            View v)
    {
        // The lookup happens only when audioDownloadPending is false. The flag is set true before
        // posting and reset to false at the end of every call.
        if (!adapter.screen.audioDownloadPending)
        {
            int text_to_highlight = new Integer(v.getTag().toString());
            // The location string is split on ":" into two integers, surah first, then ayah. A
            // missing second token throws NoSuchElementException.
            String value = ChapterHelper.getJuzzLocation(text_to_highlight);

            StringTokenizer tokenizer = new StringTokenizer(value,":");
            final int surah = new Integer(tokenizer.nextToken().toString()).intValue();
            final int ayah = new Integer(tokenizer.nextToken().toString()).intValue();

            adapter.screen.audioDownloadPending = true;

            final Context context = v.getContext();

            // Opening is deferred to the handler's queue and runs after this click returns.
            IndexScreen.handler.post(new OpenJuzzRunnable(this,context,surah,ayah));
        }

        adapter.screen.audioDownloadPending = false;
    }
}
