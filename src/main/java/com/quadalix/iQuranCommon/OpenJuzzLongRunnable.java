/*
 * Runnable built for a JuzzLongClickListener. When run, it hands the stored context, surah and
 * verse to JuzzListAdapter.openJuzz, which does the opening.
 */
package com.quadalix.iQuranCommon;

import android.content.Context;

class OpenJuzzLongRunnable implements Runnable
{
    private final Context context;
    private final int surah;
    private final int verse;
    private JuzzLongClickListener listener;

    OpenJuzzLongRunnable(
            JuzzLongClickListener listener,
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
