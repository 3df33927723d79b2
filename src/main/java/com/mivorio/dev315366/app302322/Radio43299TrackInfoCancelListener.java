/*
 * Cancel counterpart of the close-button listener. Both reset the showingTrackInfo flag that the
 * track-info listeners set just before showDialog(2).
 */
package com.mivorio.dev315366.app302322;

import android.content.DialogInterface;

/**
 * Clears showingTrackInfo when the dialog it is attached to is cancelled.
 */
final class Radio43299TrackInfoCancelListener implements DialogInterface.OnCancelListener {
    final Radio43299 radio;

    Radio43299TrackInfoCancelListener(Radio43299 radio43299) {
        this.radio = radio43299;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        this.radio.showingTrackInfo = false;
    }
}
