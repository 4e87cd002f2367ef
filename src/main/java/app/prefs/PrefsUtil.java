/*
 * Reads and writes values in the app's default SharedPreferences. Each key is passed as a string
 * resource id and resolved through the Context, so one resource names the key everywhere.
 */
package app.prefs;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.preference.PreferenceManager;

public class PrefsUtil {
	public static SharedPreferences getPrefs(Context act) {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(act);
		return prefs;
	}

	public static void saveBoolean(Context context, int prefid, boolean value) {
		SharedPreferences prefs = getPrefs(context);
		String prefKey = context.getString(prefid);
		Editor editor = prefs.edit();
		editor.putBoolean(prefKey, value);
		// commit writes to storage synchronously before returning.
		editor.commit();
	}

	public static int getInt(Context context, int prefid, int defValue) {
		SharedPreferences prefs = getPrefs(context);
		String prefKey = context.getString(prefid);
		// Returns defValue when the key is absent. A stored value of another type makes getInt
		// throw ClassCastException.
		return prefs.getInt(prefKey, defValue);
	}

	public static boolean getBoolean(Context context, int prefid, boolean defValue) {
		SharedPreferences prefs = getPrefs(context);
		String prefKey = context.getString(prefid);
		return prefs.getBoolean(prefKey, defValue);
	}
}
