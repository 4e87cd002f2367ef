/*
 * Declares the callbacks for losing and regaining audio focus. The nested helper fills in a
 * default for the duck flag from a bit mask, then forwards the loss to the implementer.
 */
package com.quadalix.iQuran.services.audio.focus;

public interface AudioFocusable {
    void onLostAudioFocus(boolean transientLoss, boolean canDuck);

    void onGainedAudioFocus();

    final class DefaultImpls {
        // Applies the default value of canDuck (false) when bit 1 of the mask is set
        public static void onLostAudioFocus(com.quadalix.iQuran.services.audio.focus.AudioFocusable audioFocusable, boolean transientLoss, boolean canDuck, int i, Object o) {
            // A non-null last argument is rejected first, so the forwarding call below runs only
            // when it is null.
            if (o != null) {
                throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: onLostAudioFocus");
            }
            if ((i & 2) != 0) {
                canDuck = false;
            }
            audioFocusable.onLostAudioFocus(transientLoss, canDuck);
        }
    }
}
