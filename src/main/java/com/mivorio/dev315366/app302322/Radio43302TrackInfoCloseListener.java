/*
 * Click listener for Radio43302's track-info dialog buttons. It lowers showingTrackInfo and, with
 * the cancel listener, covers every way the dialog closes.
 */
package com.mivorio.dev315366.app302322;

import android.content.DialogInterface;

final class Radio43302TrackInfoCloseListener implements DialogInterface.OnClickListener {
    final Radio43302 radio;

    Radio43302TrackInfoCloseListener(Radio43302 radio) {
        this.radio = radio;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        // Any button clears the flag. The button index is ignored.
        this.radio.showingTrackInfo = false;
    }
}
