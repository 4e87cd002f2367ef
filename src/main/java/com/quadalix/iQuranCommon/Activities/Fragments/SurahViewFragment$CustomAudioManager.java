/*
 * Puts audio focus handling behind requestFocus and abandonFocus, with a factory that picks the
 * implementation by platform level.
 */
package com.quadalix.iQuranCommon.Activities.Fragments;

import android.os.Build;

import com.actionbarsherlock.app.SherlockFragment;

public abstract class SurahViewFragment$CustomAudioManager {

    public static SurahViewFragment$CustomAudioManager create(SherlockFragment frag) {
        // Audio focus arrived with Android 2.2, so on older devices create returns null and
        // callers must check for it.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.FROYO) {
            return null;
        } else {
            return new SurahViewFragment$CustomAudioManager$FroyoAudioManager(frag);
        }
    }

    public abstract int requestFocus();

    public abstract int abandonFocus();
}
