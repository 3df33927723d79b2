/*
 * Clears Radio43296's showingTrackInfo when the track-info dialog is cancelled, for example with
 * the back key, so the dialog no longer counts as open.
 */
package com.mivorio.dev315366.app302322;

import android.content.DialogInterface;

final class Radio43296TrackInfoCancelListener implements DialogInterface.OnCancelListener {
    final Radio43296 radio;

    Radio43296TrackInfoCancelListener(Radio43296 radio) {
        this.radio = radio;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        // Cancelling the dialog marks track info as no longer showing.
        this.radio.showingTrackInfo = false;
    }
}
