/*
 * Requests and abandons full audio focus through AudioManager, using the AudioFocusRequest API on
 * Android O and later and the older listener-based calls before that. The helper registers itself
 * as the focus listener, so AudioManager reports changes to onAudioFocusChange, which turns each
 * focus code into an AudioFocusable callback. On O and later those reports arrive on the supplied
 * Handler.
 */
package com.quadalix.iQuran.services.audio.focus

import android.content.Context
import android.media.AudioAttributes
import android.media.AudioFocusRequest
import android.media.AudioManager
import android.os.Handler
import android.support.v4.media.AudioAttributesCompat

class AudioFocusHelper(context: Context, private val audioFocusable: AudioFocusable, private val handler: Handler) : AudioManager.OnAudioFocusChangeListener {

  private val audioManager = context.getSystemService(Context.AUDIO_SERVICE) as AudioManager

  /**
   * Abandons audio focus.
   */
  fun abandonFocus(audioAttributesCompat: AudioAttributesCompat): Boolean {

    if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
      // Builds a new request with the same settings as requestFocus and reports true only when
      // AudioManager answers AUDIOFOCUS_REQUEST_GRANTED.
      return android.media.AudioManager.AUDIOFOCUS_REQUEST_GRANTED == audioManager.abandonAudioFocusRequest(AudioFocusRequest.Builder(AudioManager.AUDIOFOCUS_GAIN)
          .setAudioAttributes(audioAttributesCompat.unwrap() as AudioAttributes)
          .setAcceptsDelayedFocusGain(false)
          .setWillPauseWhenDucked(true)
          .setOnAudioFocusChangeListener(this, handler)
          .build())
    }

    // Before O the passed attributes are unused and the listener alone identifies the focus
    // holder.
    return AudioManager.AUDIOFOCUS_REQUEST_GRANTED == audioManager.abandonAudioFocus(this)
  }

  /**
   * Requests audio focus.
   */
  fun requestFocus(audioAttributesCompat: AudioAttributesCompat): Boolean {

    if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {

      val request = AudioFocusRequest.Builder(AudioManager.AUDIOFOCUS_GAIN)
          .setAudioAttributes(audioAttributesCompat.unwrap() as AudioAttributes)
          .setAcceptsDelayedFocusGain(false)
          .setWillPauseWhenDucked(true)
          .setOnAudioFocusChangeListener(this, handler)
          .build()

      // Delayed gain is turned off, so any result other than granted, including failed, returns
      // false.
      if (AudioManager.AUDIOFOCUS_REQUEST_GRANTED != audioManager.requestAudioFocus(request)) {
        return false
      }

    } else {
      // Before O the stream type STREAM_MUSIC is used in place of the attributes.
      if (AudioManager.AUDIOFOCUS_REQUEST_GRANTED != audioManager.requestAudioFocus(this,
              AudioManager.STREAM_MUSIC,
              AudioManager.AUDIOFOCUS_GAIN)) {
        return false
      }
    }

    return true
  }

  /**
   * Called by AudioManager on audio focus changes; forwards them to the [AudioFocusable].
   */
  override fun onAudioFocusChange(focusChange: Int) {
    // Only these four codes are forwarded; any other code, such as a transient gain, is ignored.
    when (focusChange) {
      AudioManager.AUDIOFOCUS_GAIN -> {
        this.audioFocusable.onFocusGained()
      }
      AudioManager.AUDIOFOCUS_LOSS -> {
        this.audioFocusable.onFocusLost(false)
      }
      AudioManager.AUDIOFOCUS_LOSS_TRANSIENT -> {
        this.audioFocusable.onFocusLost(true)
      }
      // For example, a duck request calls onFocusLost(true, true), while a plain transient loss
      // keeps canDuck at its default of false.
      AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK -> {
        this.audioFocusable.onFocusLost(true, true)
      }
    }
  }
}
