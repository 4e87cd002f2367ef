/*
 * Reads and writes app settings in the default SharedPreferences, using the string resource id the
 * caller passes as the key, resolved through Context.getString on every call. Getters either
 * return a fixed fallback when the key is absent (empty string, false or 0) or take the caller's
 * default. Setters open an editor per call and commit synchronously. Lists are kept as one
 * comma-joined string, written by setStringListSetting and split back by getStringListSetting.
 */
package com.quadalix.iQuranCommon.Helpers;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.preference.PreferenceManager;

import com.quadalix.iQuranCommon.data.FileManager;

import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

public class AppSettings {

    private static SharedPreferences getPreferences(Context c) {
        return PreferenceManager.getDefaultSharedPreferences(c);
    }

    private static boolean isStorageAvailable() {
        return FileManager.isExternalStorageAvailable();
    }

    public static boolean hasSetting(Context c, int res) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(c);

        // Lets callers tell an absent key from one stored with a getter's fallback value, since
        // both read back the same.
        return prefs.contains(c.getString(res));
    }

    private static String getStringSetting(Context c, int res) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(c);

        // Like the other SharedPreferences getters, this throws ClassCastException if the key
        // holds a value of another type.
        return prefs.getString(c.getString(res), "");
    }

    private static String getStringSettingOrDefault(Context c, int res, String defaultValue) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(c);

        return prefs.getString(c.getString(res), defaultValue);
    }

    private static boolean getBooleanSetting(Context c, int res) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(c);

        return prefs.getBoolean(c.getString(res), false);
    }

    private static boolean getBooleanSettingOrDefault(Context c, int res, boolean defaultValue) {
        boolean result = defaultValue;

        // Any exception, including a bad resource id or a key of another type, yields defaultValue
        // here, unlike the other getters.
        try {
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(c);
            result = prefs.getBoolean(c.getString(res), defaultValue);
        } catch (Exception e) {

        }

        return result;
    }


    private static int getIntSetting(Context c, int res) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(c);

        return prefs.getInt(c.getString(res), 0);
    }

    private static int getIntSettingOrDefault(Context c, int res, int defaultValue) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(c);

        return prefs.getInt(c.getString(res), defaultValue);
    }



    /**
     * Unlike the other types, floats have no variant with a built-in fallback of 0.
     */
    private static float getFloatSetting(Context c, int res, float defaultValue) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(c);

        return prefs.getFloat(c.getString(res), defaultValue);
    }


    private static long getLongSetting(Context c, int res) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(c);

        return prefs.getLong(c.getString(res), 0);
    }

    private static long getLongSettingOrDefault(Context c, int res, long defaultValue) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(c);

        return prefs.getLong(c.getString(res), defaultValue);
    }

    private static Editor getEditor(Context c) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(c);

        return prefs.edit();
    }

    private static void setLongSetting(Context c, int res, long value) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(c);

        Editor editor = prefs.edit();

        editor.putLong(c.getString(res), value);
        // commit writes synchronously; its boolean success result is ignored, as in every setter
        // below.
        editor.commit();
    }

    private static List getStringListSetting(Context c, int res) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(c);

        String resultList = prefs.getString(c.getString(res), "");

        // Delimiters are not returned and empty tokens are skipped, so "a,,b" yields [a, b] and an
        // empty or missing value yields an empty list; an element containing a comma comes back
        // split in two.
        StringTokenizer st = new StringTokenizer(resultList, ",", false);

        List result = new ArrayList();

        while (st.hasMoreTokens()) {
            result.add(st.nextToken());
        }

        return result;
    }

    private static void setStringListSetting(Context c, int res, List data) {
        StringBuffer sb = new StringBuffer("");
        int position;

        if (data != null) {

            for (String currentString : (List<String>) data) {
                // A comma is written before each element whose index is above 0, so ["x", "y"] is
                // stored as "x,y".
                position = data.indexOf(currentString);

                if (position > 0) {
                    sb.append(",");
                }
                sb.append(currentString);
            }

        }
        // A null or empty list stores the empty string, which getStringListSetting reads back as
        // an empty list.
        setStringSetting(c, res, sb.toString());
    }

    public static void setStringSetting(Context c, int res, String value) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(c);

        Editor editor = prefs.edit();

        editor.putString(c.getString(res), value);
        editor.commit();
    }

    private static void setIntSetting(Context c, int res, int value) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(c);

        Editor editor = prefs.edit();

        editor.putInt(c.getString(res), value);
        editor.commit();
    }

    private static void setFloatSetting(Context c, int res, float value) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(c);

        Editor editor = prefs.edit();

        editor.putFloat(c.getString(res), value);
        editor.commit();
    }


    private static void setBooleanSetting(Context c, int res, boolean value) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(c);

        Editor editor = prefs.edit();

        editor.putBoolean(c.getString(res), value);
        editor.commit();
    }

    private static void removeSetting(Context c, int res) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(c);

        Editor editor = prefs.edit();

        // After removal hasSetting returns false and the getters fall back to their defaults.
        editor.remove(c.getString(res));
        editor.commit();
    }

    private static String getResourceString(Context c, int id) {
        return c.getString(id);
    }
}
