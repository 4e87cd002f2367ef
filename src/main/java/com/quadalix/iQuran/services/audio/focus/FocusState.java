/*
 * The four focus states: held, lost, lost briefly, and lost briefly with ducking allowed.
 */
package com.quadalix.iQuran.services.audio.focus;

public enum FocusState {
    FOCUSED,
    NO_FOCUS,
    NO_FOCUS_TRANSIENT,
    NO_FOCUS_TRANSIENT_CAN_DUCK
}
