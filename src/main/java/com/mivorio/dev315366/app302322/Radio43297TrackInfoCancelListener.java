/*
 * Cancel listener for the track info dialog; it marks the dialog as no longer showing in
 * Radio43297.
 */
package com.mivorio.dev315366.app302322;

import android.content.DialogInterface;

final class Radio43297TrackInfoCancelListener implements DialogInterface.OnCancelListener {
   final Radio43297 radio;

   Radio43297TrackInfoCancelListener(Radio43297 radio) {
      this.radio = radio;
   }

   public final void onCancel(DialogInterface dialog) {
      // Closing the info dialog by cancelling clears the showing flag.
      this.radio.showingTrackInfo = false;
   }
}
