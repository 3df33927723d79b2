package com.mivorio.dev315366.app302322;

import android.content.DialogInterface;

final class DismissFlagOnCancel2 implements DialogInterface.OnCancelListener {
    final Radio43302 radio;

    DismissFlagOnCancel2(Radio43302 radio2) {
        this.radio = radio2;
    }

    @Override
    public final void onCancel(DialogInterface dialogInterface) {
        // Cancelling the dialog clears the flag, just as a button click does.
        this.radio.showingTrackInfo = false;
    }
}
