/*
 * Click counterpart of the cancel listener. Either way out of the track-info dialog leaves
 * showingTrackInfo false, undoing what the listeners set before showDialog(2).
 */
package com.mivorio.dev315366.app302322;

import android.content.DialogInterface;

/**
 * Clears showingTrackInfo on any button click. The which argument is ignored.
 */
final class Radio43299TrackInfoCloseListener implements DialogInterface.OnClickListener {
    final Radio43299 radio;

    Radio43299TrackInfoCloseListener(Radio43299 radio43299) {
        this.radio = radio43299;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        this.radio.showingTrackInfo = false;
    }
}
