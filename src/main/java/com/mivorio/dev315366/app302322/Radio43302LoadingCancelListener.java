/*
 * Cancel listener for dialog 3. While an info lookup is running, it cancels infoTask, clears
 * infoTask and infoItem, and removes the dialog so that the next showDialog builds it fresh.
 */
package com.mivorio.dev315366.app302322;

import android.content.DialogInterface;

final class Radio43302LoadingCancelListener implements DialogInterface.OnCancelListener {
    final Radio43302 radio;

    Radio43302LoadingCancelListener(Radio43302 radio) {
        this.radio = radio;
    }

    @Override
    public final void onCancel(DialogInterface dialogInterface) {
        // With no info task, nothing happens, and dialog 3 stays.
        if (this.radio.infoTask != null) {
            // cancel(true) may interrupt the task's worker thread.
            this.radio.infoTask.cancel(true);
            this.radio.infoTask = null;
            this.radio.infoItem = null;
            this.radio.removeDialog(3);
        }
    }
}
