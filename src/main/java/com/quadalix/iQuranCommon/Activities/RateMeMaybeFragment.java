/*
 * Shows an alert dialog with positive, neutral and negative buttons, whose icon, texts and
 * callback come from configure(). Every button press and a cancel are forwarded to the
 * RMMFragInterface stored there. configure must run before the dialog is built, since
 * onCreateDialog reads those fields directly. The fragment retains its instance, so the configured
 * fields stay on the same object across a configuration change instead of going through a saved
 * bundle. onDestroyView clears the dismiss message so the dialog survives that change.
 */
package com.quadalix.iQuranCommon.Activities;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

public class RateMeMaybeFragment extends DialogFragment implements DialogInterface.OnCancelListener, DialogInterface.OnClickListener{

    private String title;
    private String message;
    private String positiveText;
    private String neutralText;
    private String negativeText;
    /**
     * Zero means no icon; onCreateDialog only calls setIcon for a non-zero resource id.
     */
    private int iconId = 0;

    /**
     * Callback that receives the button and cancel events; it is reached from both onClick and
     * onCancel.
     */
    private RMMFragInterface configure;

    public void configure(int iconId, String title, String message, String positiveText, String neutralText, String negativeText, RMMFragInterface configure)
    {
        this.iconId = iconId;
        this.title = title;
        this.message = message;
        this.positiveText = positiveText;
        this.neutralText = neutralText;
        this.negativeText = negativeText;
        this.configure = configure;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Retaining the instance is what keeps the fields set by configure() alive across
        // rotation, because none of them are written to the saved state.
        setRetainInstance(true);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        if (iconId != 0)
            builder.setIcon(iconId);
        builder.setTitle(title);
        builder.setMessage(message);
        builder.setPositiveButton(positiveText, this);
        builder.setNeutralButton(neutralText, this);
        builder.setNegativeButton(negativeText, this);
        builder.setOnCancelListener(this);
        return builder.create();
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        try
        {
            // Any exception thrown by the callback's cancel handler, including a null callback, is
            // swallowed here, unlike the button handlers in onClick.
            configure.onCancelled();
        }
        catch (Exception e)
        {
        }
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Only the three standard button constants are dispatched; any other value is ignored.
        switch (which)
        {
            case DialogInterface.BUTTON_POSITIVE:
                configure.onPositive();
                break;
            case DialogInterface.BUTTON_NEUTRAL:
                configure.onNeutral();
                break;
            case DialogInterface.BUTTON_NEGATIVE:
                configure.onNegative();
                break;
        }
    }

    @Override
    public void onDestroyView() {
        // Keep a retained dialog from being dismissed on rotation
        Dialog dialog = getDialog();
        if (dialog != null && getRetainInstance()) {
            dialog.setDismissMessage(null);
        }
        super.onDestroyView();
    }
}
