/*
 * Runnable for a failed track info request: it removes the loading dialog and shows a long error
 * toast in place of the info dialog.
 */
package com.mivorio.dev315366.app302322;

import android.widget.Toast;

final class Radio43297TrackInfoErrorToast implements Runnable {
   final Radio43297 radio;

   Radio43297TrackInfoErrorToast(Radio43297 radio) {
      this.radio = radio;
   }

   public final void run() {
      // Unlike the fallback runnable, this one leaves pendingTrack and trackInfoLoader as they
      // are.
      this.radio.removeDialog(3);
      // Duration 1 is Toast.LENGTH_LONG. Dialog 2 is not opened on this path.
      Toast.makeText(this.radio, R.string.unable_to_get_track_info, 1).show();
   }
}
