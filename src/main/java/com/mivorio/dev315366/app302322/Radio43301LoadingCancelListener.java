/*
 * Cancel listener for the track-info loading dialog. When it is cancelled, it stops the pending
 * track-info task, clears the activity's task and item fields and removes dialog 3.
 */
package com.mivorio.dev315366.app302322;

import android.content.DialogInterface;

final class Radio43301LoadingCancelListener implements DialogInterface.OnCancelListener {
    final Radio43301 radio;

    Radio43301LoadingCancelListener(Radio43301 radio) {
        this.radio = radio;
    }

    @Override
    public final void onCancel(DialogInterface dialogInterface) {
        // With no info task, nothing happens, and dialog 3 stays.
        if (this.radio.trackInfoTask != null) {
            // cancel(true) may interrupt the task's worker thread.
            this.radio.trackInfoTask.cancel(true);
            // Both fields are cleared together, which matches the reset Radio43301MetadataListener
            // does when metadata arrives.
            this.radio.trackInfoTask = null;
            this.radio.trackInfoItem = null;
            this.radio.removeDialog(3);
        }
    }
}
