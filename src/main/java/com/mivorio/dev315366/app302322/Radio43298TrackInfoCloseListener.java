/*
 * Button listener for the Radio43298 track-info dialog. It ends the showing state that the
 * metadata, stream-stats or fallback path set when opening the dialog.
 */
package com.mivorio.dev315366.app302322;

import android.content.DialogInterface;

/**
 * Clears showingTrackInfo on any button click. The which argument is ignored.
 */
final class Radio43298TrackInfoCloseListener implements DialogInterface.OnClickListener {
    final Radio43298 radio;

    Radio43298TrackInfoCloseListener(Radio43298 radio43298) {
        this.radio = radio43298;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        this.radio.showingTrackInfo = false;
    }
}
