/*
 * Receiver for SetRingtoneService result broadcasts on behalf of the Radio43304 activity.
 */
package com.mivorio.dev315366.app302322;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio43304SetRingtoneReceiver extends BroadcastReceiver {
    final Radio43304 activity;

    public Radio43304SetRingtoneReceiver(Radio43304 activity) {
        this.activity = activity;
    }

    /**
     * Both SetRingtoneService result actions are matched, but neither changes anything in the
     * activity.
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        // The constant is on the left of equals, so a null action matches neither branch instead
        // of throwing.
        if ("com.mivorio.dev315366.app302322.SetRingtoneService.RINGTONE_SET".equals(action)) {
        }
        else if ("com.mivorio.dev315366.app302322.SetRingtoneService.ERROR".equals(action)) {
        }
    }
}
