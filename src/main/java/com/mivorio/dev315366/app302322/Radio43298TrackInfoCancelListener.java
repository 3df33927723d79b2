/*
 * Works with the track-info close listener: a cancel and a button click both end the track-info
 * state set by the metadata, stream-stats and fallback paths.
 */
package com.mivorio.dev315366.app302322;

import android.content.DialogInterface;

/**
 * Clears showingTrackInfo when the dialog it is attached to is cancelled.
 */
final class Radio43298TrackInfoCancelListener implements DialogInterface.OnCancelListener {
    final Radio43298 radio;

    Radio43298TrackInfoCancelListener(Radio43298 radio43298) {
        this.radio = radio43298;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        this.radio.showingTrackInfo = false;
    }
}
