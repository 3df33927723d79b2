package com.mivorio.dev315366.app302322;

import android.content.DialogInterface;

final class CancelInfoOnCancel implements DialogInterface.OnCancelListener {
    final Radio43301 radio;

    CancelInfoOnCancel(Radio43301 radio2) {
        this.radio = radio2;
    }

    @Override
    public final void onCancel(DialogInterface dialogInterface) {
        // With no info task, nothing happens, and dialog 3 stays.
        if (this.radio.trackInfoTask != null) {
            // cancel(true) may interrupt the task's worker thread.
            this.radio.trackInfoTask.cancel(true);
            this.radio.trackInfoTask = null;
            this.radio.trackInfoItem = null;
            this.radio.removeDialog(3);
        }
    }
}
