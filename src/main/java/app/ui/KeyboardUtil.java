/*
 * Asks the input method to show the soft keyboard for a view after a 200 ms delay, which gives a
 * freshly shown view time to be attached and focused; any failure is logged rather than thrown.
 */
package app.ui;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

/**
 * Keyboard
 * 
 */
public class KeyboardUtil {

	public static void showKeyboard(final Context ctx, final View view) {
		view.postDelayed(new Runnable() {
			@Override
			public void run() {
				try {
					InputMethodManager imm = (InputMethodManager) ctx.getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
				} catch (Throwable e) {
					Log.e(KeyboardUtil.class.getName(), e.getMessage(), e);
				}
			}
		}, 200);

	}
}
