/*
 * Button listener for the track info dialog; it marks the dialog as closed in Radio43297 whichever
 * button was pressed.
 */
package com.mivorio.dev315366.app302322;

import android.content.DialogInterface;

final class Radio43297TrackInfoCloseListener implements DialogInterface.OnClickListener {
   final Radio43297 radio;

   Radio43297TrackInfoCloseListener(Radio43297 radio) {
      this.radio = radio;
   }

   public final void onClick(DialogInterface dialog, int which) {
      // Any dialog button clears the flag, the same as cancelling.
      this.radio.showingTrackInfo = false;
   }
}
