/*
 * Pauses playback while a call rings or is active, and resumes it when the phone returns to idle.
 */
package com.quadalix.iQuranCommon;

import android.telephony.PhoneStateListener;

class SurahScreen$49 extends PhoneStateListener {

   private SurahScreen screen;

   SurahScreen$49(SurahScreen screen) {
      this.screen = screen;
   }

   public void onCallStateChanged(int state, String incomingNumber) {
      if(state == 1) {
         this.screen.pausePlayback();
      } else if(state == 0) {
         // State 0 is idle; playback resumes here only while setupComplete is false.
         if(!this.screen.setupComplete) {
            this.screen.resumePlayback();
         }
      } else if(state == 2) {
         this.screen.pausePlayback();
      }

      super.onCallStateChanged(state, incomingNumber);
   }
}
