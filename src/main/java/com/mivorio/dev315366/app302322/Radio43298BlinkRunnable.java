/*
 * Performs one step of blinking the Radio43298 elapsed-time label, and shares the blinkVisible
 * phase flag with the activity that owns the view.
 */
package com.mivorio.dev315366.app302322;

final class Radio43298BlinkRunnable implements Runnable {
   final Radio43298 radio;

   Radio43298BlinkRunnable(Radio43298 radio) {
      this.radio = radio;
   }

   /**
    * Each run toggles elapsedTimeView between VISIBLE (0) and INVISIBLE (4), so repeated posts
    * make it blink. blinkVisible holds the phase, and nothing happens if the view is null.
    */
   public final void run() {
      if (this.radio.elapsedTimeView != null) {
         if (this.radio.blinkVisible) {
            this.radio.elapsedTimeView.setVisibility(0);
         } else {
            this.radio.elapsedTimeView.setVisibility(4);
         }

         // The flag flips only after the view is updated, so a run that starts with true shows the
         // view and leaves false for the next run to hide it.
         this.radio.blinkVisible = !this.radio.blinkVisible;
      }

   }
}
