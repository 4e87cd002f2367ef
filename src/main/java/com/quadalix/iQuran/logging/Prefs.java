/*
 * Wraps a SharedPreferences store with string and boolean getters, a string setter, and variants
 * that take a string resource ID as the key. A shared instance, built from iQuran.getInstance()
 * when the class loads, uses the default preferences. Writes go through getEditor, which reuses
 * pendingEditor when it is set.
 */
package com.quadalix.iQuran.logging;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import com.quadalix.iQuran.iQuran;

public class Prefs {
    public static final Prefs instance = new Prefs(iQuran.getInstance());


    protected Context context;
    protected SharedPreferences preferences;
    SharedPreferences.Editor pendingEditor;

    private SharedPreferences.Editor getEditor()
    {
        SharedPreferences.Editor editor;
        if (pendingEditor != null)
            editor = pendingEditor;
        else
            editor =  preferences.edit();

        return editor;
    }

    public void putStringResource(int resourceID, String value) {
        putString(context.getString(resourceID), value);
    }

    public Prefs( Context context ) {
        this(context, null, false);
    }

    public Prefs(Context context, String prefsKey, boolean privateMode) {
        this.context = context;

        // A null or empty key selects the default preferences, and privateMode then has no effect.
        if (TextUtils.isEmpty(prefsKey))
            preferences = PreferenceManager.getDefaultSharedPreferences(context);
        else
            preferences = context.getSharedPreferences(prefsKey, Prefs.modeFor(privateMode));
    }

    public void putString( String key, String value ) {
        SharedPreferences.Editor editor = getEditor();
        editor.putString(key, value);
        // The value is applied here only when no pending editor is in use; otherwise it waits in
        // pendingEditor until whoever set that editor applies or commits it.
        if (editor != pendingEditor) {
            editor.apply();
        }
    }

    public String getStringResource(int resourceID, String defValue) {
        return getString(context.getString(resourceID), defValue);
    }

    public String getString( String key, String defValue ) {
        return preferences.getString( key, defValue );
    }

    public boolean getBooleanResource(int resourceID, boolean defValue) {
        return getBoolean(context.getString(resourceID), defValue);
    }

    public boolean getBoolean( String key, boolean defValue ) {
        return preferences.getBoolean( key, defValue );
    }

    protected static int modeFor( boolean privateMode ) {
        // Non-private stores on API 11 and later get MODE_MULTI_PROCESS; all others get
        // MODE_PRIVATE.
        if ( Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB && privateMode == false )
            return Context.MODE_MULTI_PROCESS;

        return Context.MODE_PRIVATE;
    }
}
