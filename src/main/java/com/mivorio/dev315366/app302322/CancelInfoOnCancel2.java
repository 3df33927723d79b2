package com.mivorio.dev315366.app302322;

import android.content.DialogInterface;

final class CancelInfoOnCancel2 implements DialogInterface.OnCancelListener {
    final Radio43302 radio;

    CancelInfoOnCancel2(Radio43302 radio2) {
        this.radio = radio2;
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
