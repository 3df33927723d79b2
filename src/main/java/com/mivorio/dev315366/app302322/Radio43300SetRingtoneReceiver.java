/*
 * Listens for the two SetRingtoneService result actions on behalf of one Radio43300. Both branches
 * leave every piece of state untouched, so neither broadcast changes anything.
 */
package com.mivorio.dev315366.app302322;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Registered in onStart for the SetRingtoneService result broadcasts. Both actions are received
 * and take no action.
 */
public class Radio43300SetRingtoneReceiver extends BroadcastReceiver {
    final Radio43300 radio;

    @Override
    public void onReceive(Context context, Intent intent) {
        // A null action matches neither constant and falls through with no effect.
        String action = intent.getAction();
        if ("com.mivorio.dev315366.app302322.SetRingtoneService.RINGTONE_SET".equals(action)) {
            // Nothing to do
        } else if ("com.mivorio.dev315366.app302322.SetRingtoneService.ERROR".equals(action)) {
            // Nothing to do
        }
    }

    /**
     * Keeps the screen reference in the final radio field.
     */
    public Radio43300SetRingtoneReceiver(Radio43300 radio) {
        super();
        this.radio = radio;
    }
}
