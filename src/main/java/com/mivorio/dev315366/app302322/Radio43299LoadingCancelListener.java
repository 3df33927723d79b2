/*
 * Aborts a pending track-info lookup when its dialog is cancelled. cancel(true) lets the task's
 * running thread be interrupted, and the fields are cleared the same way the completion listeners
 * clear them.
 */
package com.mivorio.dev315366.app302322;

import android.content.DialogInterface;

/**
 * Interrupts the running trackInfoTask, then resets state, clears fields and removes dialog 3.
 * With no task, nothing is done.
 */
final class Radio43299LoadingCancelListener implements DialogInterface.OnCancelListener {
    final Radio43299 radio;

    Radio43299LoadingCancelListener(Radio43299 radio43299) {
        this.radio = radio43299;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        // A second cancel does nothing, because the first one nulls trackInfoTask.
        if (this.radio.trackInfoTask != null) {
            this.radio.trackInfoTask.cancel(true);
            this.radio.trackInfoTask = null;
            this.radio.pendingTrackInfoItem = null;
            this.radio.removeDialog(3);
        }
    }
}
