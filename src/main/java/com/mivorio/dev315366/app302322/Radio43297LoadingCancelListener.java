/*
 * Cancel listener for the loading dialog (id 3) that abandons a pending track info request.
 */
package com.mivorio.dev315366.app302322;

import android.content.DialogInterface;

final class Radio43297LoadingCancelListener implements DialogInterface.OnCancelListener {
   final Radio43297 radio;

   Radio43297LoadingCancelListener(Radio43297 radio) {
      this.radio = radio;
   }

   /**
    * Cancelling dialog 3 stops the loader with interrupt allowed. With no loader, nothing happens.
    */
   public final void onCancel(DialogInterface dialog) {
      if (this.radio.trackInfoLoader != null) {
         this.radio.trackInfoLoader.cancel(true);
         // Clearing the loader and pendingTrack leaves the same state that the track info
         // callbacks leave when they finish.
         this.radio.trackInfoLoader = null;
         this.radio.pendingTrack = null;
         this.radio.removeDialog(3);
      }

   }
}
