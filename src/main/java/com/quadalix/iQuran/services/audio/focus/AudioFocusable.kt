package com.quadalix.iQuran.services.audio.focus

/**
 * Receives audio focus changes reported by [AudioFocusHelper].
 */
interface AudioFocusable {

  /**
   * Called when this app gains audio focus.
   */
  fun onFocusGained()

  /**
   * Called when this app loses audio focus.
   *
   * @param transient true if the loss of focus is temporary.
   * @param canDuck true if playback can continue at a decreased volume, otherwise playback should pause.
   */
  fun onFocusLost(transient: Boolean, canDuck: Boolean = false)
}
