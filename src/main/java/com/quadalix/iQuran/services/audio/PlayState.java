package com.quadalix.iQuran.services.audio;

/**
 * Four playback phases: stopped, preparing, playing and paused.
 */
public enum PlayState {
    Stopped,
    Preparing,
    Playing,
    Paused
}
