/*
 * Removes the progress dialog and shows a long toast saying track info could not be obtained; the
 * track-info fields stay unchanged.
 */
package com.mivorio.dev315366.app302322;

import android.widget.Toast;

final class Radio43300TrackInfoErrorToast implements Runnable {
    final Radio43300 radio;

    Radio43300TrackInfoErrorToast(Radio43300 radio) {
        this.radio = radio;
    }

    @Override
    public final void run() {
        radio.removeDialog(Radio43300.DIALOG_ID_PROGRESS);
        Toast.makeText(radio, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
