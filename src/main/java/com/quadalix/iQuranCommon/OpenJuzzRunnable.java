/*
 * Runnable posted by JuzzClickListener through IndexScreen's handler. When run, it passes the
 * stored context, surah and verse to JuzzListAdapter.openJuzz.
 */
package com.quadalix.iQuranCommon;

import android.content.Context;

class OpenJuzzRunnable implements Runnable
{
    private final Context context;
    private final int surah;
    private final int verse;
    private JuzzClickListener listener;

    OpenJuzzRunnable(
            JuzzClickListener listener,
            Context context,
            int surah,
            int verse
    )
    {
        this.listener = listener;
        this.context = context;
        this.surah = surah;
        this.verse = verse;
    }

    @Override
    public void run()
    {
        JuzzListAdapter.openJuzz(context,surah,verse);
    };
};
