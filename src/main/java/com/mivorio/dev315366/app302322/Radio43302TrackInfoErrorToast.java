/*
 * Runnable for a failed track-info lookup on Radio43302. It removes dialog 3 and then shows a long
 * unable_to_get_track_info toast on the activity.
 */
package com.mivorio.dev315366.app302322;

import android.widget.Toast;

final class Radio43302TrackInfoErrorToast implements Runnable {
    final Radio43302 radio;

    Radio43302TrackInfoErrorToast(Radio43302 radio) {
        this.radio = radio;
    }

    @Override
    public final void run() {
        this.radio.removeDialog(3);
        // Dialog 3 is removed first.
        Toast.makeText(this.radio, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
