package com.mivorio.dev315366.app302322;

import android.content.DialogInterface;

final class DialogCancelListener implements DialogInterface.OnCancelListener {
   final Radio43297 radio;

   DialogCancelListener(Radio43297 radio1) {
      this.radio = radio1;
   }

   public final void onCancel(DialogInterface dialog) {
      // Closing the info dialog by cancelling clears the showing flag.
      this.radio.showingTrackInfo = false;
   }
}
