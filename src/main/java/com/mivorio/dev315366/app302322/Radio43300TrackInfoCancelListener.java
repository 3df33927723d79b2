/*
 * Clears showingTrackInfo when the track-info dialog is cancelled, so the screen no longer treats
 * the dialog as shown.
 */
package com.mivorio.dev315366.app302322;

import android.content.DialogInterface;

final class Radio43300TrackInfoCancelListener implements DialogInterface.OnCancelListener {
    final Radio43300 radio;

    Radio43300TrackInfoCancelListener(Radio43300 radio) {
        this.radio = radio;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        radio.showingTrackInfo = false;
    }
}
