/*
 * Cancel listener for the track-info dialog. It lowers the activity's showingTrackInfo flag when
 * the dialog is cancelled by back or by a touch outside it.
 */
package com.mivorio.dev315366.app302322;

import android.content.DialogInterface;

final class Radio43301TrackInfoCancelListener implements DialogInterface.OnCancelListener {
    final Radio43301 radio;

    Radio43301TrackInfoCancelListener(Radio43301 radio) {
        this.radio = radio;
    }

    @Override
    public final void onCancel(DialogInterface dialogInterface) {
        // Cancelling the dialog clears the flag, just as a button click does.
        this.radio.showingTrackInfo = false;
    }
}
