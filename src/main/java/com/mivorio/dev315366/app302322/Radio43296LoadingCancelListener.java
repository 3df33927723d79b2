/*
 * Handles cancellation of the track-info loading dialog by tearing down Radio43296's shared loader
 * state.
 */
package com.mivorio.dev315366.app302322;

import android.content.DialogInterface;

/**
 * Interrupts Radio43296's running trackInfoLoader, clears it and the pending item, and removes
 * dialog 3. With no loader, nothing is done.
 */
final class Radio43296LoadingCancelListener implements DialogInterface.OnCancelListener {
    final Radio43296 radio;

    Radio43296LoadingCancelListener(Radio43296 radio) {
        this.radio = radio;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        if (this.radio.trackInfoLoader != null) {
            // cancel(true) allows the loader's work to be interrupted; clearing both fields
            // afterwards lets a new request start from scratch.
            this.radio.trackInfoLoader.cancel(true);
            this.radio.trackInfoLoader = null;
            this.radio.pendingTrackInfoItem = null;
            this.radio.removeDialog(Radio43296.DIALOG_GETTING_TRACK_INFO);
        }
    }
}
