package com.mivorio.dev315366.app302322;

import android.content.DialogInterface;

final class DialogClickListener implements DialogInterface.OnClickListener {
   final Radio43297 radio;

   DialogClickListener(Radio43297 radio1) {
      this.radio = radio1;
   }

   public final void onClick(DialogInterface dialog, int which) {
      // Any dialog button clears the flag, the same as cancelling.
      this.radio.showingTrackInfo = false;
   }
}
