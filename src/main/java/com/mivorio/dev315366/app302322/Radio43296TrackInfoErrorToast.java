/*
 * Error path for a track-info request: it closes the loading dialog and reports the failure in a
 * toast. Unlike the fallback, it opens no info dialog and leaves showingTrackInfo untouched.
 */
package com.mivorio.dev315366.app302322;

import android.widget.Toast;

/**
 * Removes Radio43296's dialog 3 and shows a long toast. The track-info fields are left unchanged.
 */
final class Radio43296TrackInfoErrorToast implements Runnable {
    final Radio43296 radio;

    Radio43296TrackInfoErrorToast(Radio43296 radio) {
        this.radio = radio;
    }

    @Override
    public final void run() {
        this.radio.removeDialog(Radio43296.DIALOG_GETTING_TRACK_INFO);
        Toast.makeText(this.radio, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
