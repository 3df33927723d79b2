/*
 * Cancel listener for Radio43302's track-info dialog. It lowers showingTrackInfo when the dialog
 * is cancelled by back or by a touch outside it.
 */
package com.mivorio.dev315366.app302322;

import android.content.DialogInterface;

final class Radio43302TrackInfoCancelListener implements DialogInterface.OnCancelListener {
    final Radio43302 radio;

    Radio43302TrackInfoCancelListener(Radio43302 radio) {
        this.radio = radio;
    }

    @Override
    public final void onCancel(DialogInterface dialogInterface) {
        // Cancelling the dialog clears the flag, just as a button click does.
        this.radio.showingTrackInfo = false;
    }
}
