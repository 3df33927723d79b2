/*
 * Runnable that alternately shows and hides the Radio43297 time label, keeping in the activity's
 * blinkVisible flag which state the next run applies.
 */
package com.mivorio.dev315366.app302322;

import android.view.View;

final class Radio43297BlinkRunnable implements Runnable {
   final Radio43297 radio;

   Radio43297BlinkRunnable(Radio43297 radio) {
      this.radio = radio;
   }

   /**
    * Each run toggles timeText between VISIBLE (0) and INVISIBLE (4), so repeated posts
    * make it blink. It does nothing if the view is null.
    */
   public final void run() {
      if (this.radio.timeText != null) {
         if (this.radio.blinkVisible) {
            this.radio.timeText.setVisibility(View.VISIBLE);
         } else {
            this.radio.timeText.setVisibility(View.INVISIBLE);
         }

         // The flag holds the visibility the next run applies: a run with true shows the label and
         // stores false, so posts starting from true give shown, hidden, shown.
         this.radio.blinkVisible = !this.radio.blinkVisible;
      }

   }
}
