/*
 * Handles cancellation of the Radio43298 track-info loading dialog. It stops the pending lookup
 * and drops the item the lookup was for.
 */
package com.mivorio.dev315366.app302322;

import android.content.DialogInterface;

/**
 * Interrupts the running trackInfoLoader, then resets state, clears fields and removes dialog 3.
 * With no loader, nothing is done.
 */
final class Radio43298LoadingCancelListener implements DialogInterface.OnCancelListener {
    final Radio43298 radio;

    Radio43298LoadingCancelListener(Radio43298 radio43298) {
        this.radio = radio43298;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        if (this.radio.trackInfoLoader != null) {
            // The loader is cancelled with true before its reference is dropped, so a second
            // cancel finds null and skips everything.
            this.radio.trackInfoLoader.cancel(true);
            this.radio.trackInfoLoader = null;
            this.radio.infoItem = null;
            this.radio.removeDialog(3);
        }
    }
}
