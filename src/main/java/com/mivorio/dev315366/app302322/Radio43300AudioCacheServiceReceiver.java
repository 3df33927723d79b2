/*
 * onReceive only copies the radio field into a local, so no broadcast changes anything, and
 * nothing in this class assigns radio.
 */
package com.mivorio.dev315366.app302322;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receiver holding a Radio43300 reference; onReceive takes no action.
 */
public class Radio43300AudioCacheServiceReceiver extends BroadcastReceiver {
    Radio43300 radio;

    @Override
    public void onReceive(Context context, Intent intent) {
        Radio43300 radio = this.radio;
    }
}
