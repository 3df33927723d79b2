/*
 * Error route of a track-info lookup. Unlike the fallback, it leaves trackInfoTask and
 * pendingTrackInfoItem untouched and opens no dialog, and only ends the loading dialog.
 */
package com.mivorio.dev315366.app302322;

import android.widget.Toast;

/**
 * Removes dialog 3 and shows a long toast. The track-info fields are left unchanged.
 */
final class Radio43299TrackInfoErrorToast implements Runnable {
    final Radio43299 radio;

    Radio43299TrackInfoErrorToast(Radio43299 radio43299) {
        this.radio = radio43299;
    }

    @Override
    public final void run() {
        this.radio.removeDialog(3);
        Toast.makeText(this.radio, R.string.unable_to_get_track_info, 1).show();
    }
}
