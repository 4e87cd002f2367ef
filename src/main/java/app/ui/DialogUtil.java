/*
 * Static helpers that build and show Android AlertDialogs and report the user's choice through
 * small callback interfaces. Each method shows its dialog at once and returns before the user
 * acts, and results arrive later on the listener. Text input goes through InputDialogBuilder, a
 * fluent builder whose setters store values. Its show method reads them when it finally builds the
 * dialog, then raises the soft keyboard over the EditText.
 */
package app.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.DialogInterface.OnClickListener;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.widget.EditText;

public class DialogUtil {

	public static interface ChoiceListener {
		void onSelect(int which);
		void onCancel();
	}

	/**
	 * Picking a row reports its index and closes the dialog with dismiss, which does not fire the
	 * cancel listener, so onCancel only follows a back press or a touch outside. A checkedItem of
	 * -1 preselects no row.
	 */
	public static void showSingleChoice(Context ctx, String title, String[] items, int checkedItem, final ChoiceListener listener) {
		AlertDialog.Builder dialog = new AlertDialog.Builder(ctx);
		dialog.setTitle(title);
		dialog.setSingleChoiceItems(items, checkedItem, new OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				listener.onSelect(which);
				dialog.dismiss();
			}
		});
		dialog.setOnCancelListener(new OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				listener.onCancel();
			}
		});
		dialog.show();
	}

	public static void showAlertRes(final Context act, int iconid, int titleid, int messageid) {
		showAlert(act, iconid, act.getString(titleid), act.getString(messageid));
	}

	public static void showAlert(final Context act, int iconid, final String title, final String message) {
		showAlertWithOk(act, iconid, title, message, null);
	}

	public static void showAlertWithOk(final Context act, int iconid, final String title, final String message, final OkListener listener) {
		AlertDialog.Builder dialog = new AlertDialog.Builder(act);
		dialog.setTitle(title);
		dialog.setIcon(iconid);
		dialog.setMessage(message);
		// Without a listener, the OK button gets a null handler, but AlertDialog buttons close the
		// dialog on their own, so OK still dismisses it.
		if (listener != null) {
			dialog.setPositiveButton("OK", new OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					listener.onOk();
					dialog.dismiss();
				}
			});
		} else {
			dialog.setPositiveButton("OK", null);
		}
		dialog.show();
	}

	public interface OkListener {
		void onOk();
	}

	public static interface ConfirmListener {
		void onPositive();

		void onNegative();
	}

	/**
	 * A null listener is allowed, and then each button only closes the dialog. No cancel listener
	 * is set, so leaving with a back press calls neither onPositive nor onNegative.
	 */
	public static void showConfirm(Context act, int iconId, String title, String message, String pos, String neg, final ConfirmListener listener) {
		AlertDialog.Builder dialog = new AlertDialog.Builder(act);

		dialog.setTitle(title);
		dialog.setMessage(message);
		dialog.setIcon(iconId);

		dialog.setPositiveButton(pos, new OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				if (listener != null)
					listener.onPositive();
			}
		});

		dialog.setNegativeButton(neg, new OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				if (listener != null)
					listener.onNegative();
			}
		});

		dialog.show();
	}

	public interface InputListener {
		void onInput(String s);

		void onCancel();
	}

	public static InputDialogBuilder newInputDialog(Context ctx) {
		return new InputDialogBuilder(ctx);
	}

	public static class InputDialogBuilder {
		private Context context;
		private String defaultText;
		private String title;
		private String message;
		private String positiveText = "OK";
		private String negativeText;

		public InputDialogBuilder(Context act) {
			this.context = act;
		}

		public InputDialogBuilder setDefaultText(String text) {
			this.defaultText = text;
			return this;
		}

		public InputDialogBuilder setMessage(int resid) {
			message = context.getString(resid);
			return this;
		}

		public InputDialogBuilder setTitle(int resid) {
			title = context.getString(resid);
			return this;
		}

		public InputDialogBuilder setIcon(int resid) {
			Drawable d = context.getResources().getDrawable(resid);
			return this;
		}

		public void show(final InputListener listener) {
			AlertDialog.Builder builder = new AlertDialog.Builder(context);

			// An empty or null title or message is left out entirely rather than shown blank.
			if (!TextUtils.isEmpty(title)) {
				builder.setTitle(title);
			}

			if (!TextUtils.isEmpty(message)) {
				builder.setMessage(message);
			}

			final EditText input = new EditText(context);
			input.setSingleLine(true);
			if (!TextUtils.isEmpty(defaultText)) {
				input.setText(defaultText);
				// Selects the whole default text so that the first keystroke replaces it.
				input.setSelection(0, input.getText().length());
			}
			builder.setView(input);
			builder.setCancelable(true);
			builder.setPositiveButton(positiveText, new OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					if (listener != null) {
						listener.onInput(input.getText().toString());
					}
					dialog.dismiss();
				}
			});

			// The negative button appears only when negativeText is non-empty. Either way, a back
			// press still cancels through the listener below.
			if (!TextUtils.isEmpty(negativeText)) {
				builder.setNegativeButton(negativeText, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						if (listener != null) {
							listener.onCancel();
						}
						dialog.dismiss();
					}
				});
			}
			// Cancel covers a back press or a touch outside, since the dialog is cancelable. With
			// a null listener the dialog simply closes.
			builder.setOnCancelListener(new DialogInterface.OnCancelListener() {

				@Override
				public void onCancel(DialogInterface dialog) {
					if (listener != null) {
						listener.onCancel();
					}
					dialog.dismiss();
				}
			});
			builder.show();
			// Called after show so that the EditText is on screen by the time KeyboardUtil's
			// delayed request runs.
			KeyboardUtil.showKeyboard(context, input);
		}
	}
}
