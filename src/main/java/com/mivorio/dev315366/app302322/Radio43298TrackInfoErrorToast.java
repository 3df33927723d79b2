/*
 * Error path of the Radio43298 track-info lookup: it closes the loading dialog and tells the user
 * the info could not be fetched.
 */
package com.mivorio.dev315366.app302322;

import android.widget.Toast;

/**
 * Removes dialog 3 and shows a long toast. The track-info fields are left unchanged.
 */
final class Radio43298TrackInfoErrorToast implements Runnable {
    final Radio43298 radio;

    Radio43298TrackInfoErrorToast(Radio43298 radio43298) {
        this.radio = radio43298;
    }

    @Override
    public final void run() {
        // Unlike the other result paths, this one does not clear infoItem or trackInfoLoader.
        this.radio.removeDialog(3);
        Toast.makeText(this.radio, R.string.unable_to_get_track_info, 1).show();
    }
}
