/*
 * Clears showingTrackInfo when a track-info dialog button is clicked; it ignores which button was
 * clicked.
 */
package com.mivorio.dev315366.app302322;

import android.content.DialogInterface;

final class Radio43300TrackInfoCloseListener implements DialogInterface.OnClickListener {
    final Radio43300 radio;

    Radio43300TrackInfoCloseListener(Radio43300 radio) {
        this.radio = radio;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        radio.showingTrackInfo = false;
    }
}
