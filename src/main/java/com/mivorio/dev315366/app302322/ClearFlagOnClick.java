package com.mivorio.dev315366.app302322;

import android.content.DialogInterface;

final class ClearFlagOnClick implements DialogInterface.OnClickListener {
    final Radio43301 radio;

    ClearFlagOnClick(Radio43301 radio2) {
        this.radio = radio2;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        // Any button clears the flag. The button index is ignored.
        this.radio.showingTrackInfo = false;
    }
}
