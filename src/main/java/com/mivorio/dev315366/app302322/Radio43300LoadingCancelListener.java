/*
 * When the loading dialog is cancelled, cancels any pending track-info task, clears the task and
 * its item, and removes the progress dialog; with no task, the cancel does nothing.
 */
package com.mivorio.dev315366.app302322;

import android.content.DialogInterface;

final class Radio43300LoadingCancelListener implements DialogInterface.OnCancelListener {
    final Radio43300 radio;

    Radio43300LoadingCancelListener(Radio43300 radio) {
        this.radio = radio;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        if (radio.trackInfoTask != null) {
            radio.trackInfoTask.cancel(true);

            radio.trackInfoTask = null;
            radio.trackInfoItem = null;
            radio.removeDialog(Radio43300.DIALOG_ID_PROGRESS);
        }
    }
}
