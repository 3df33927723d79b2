/*
 * Matches the set-ringtone service's success and error actions by their full strings. Any other
 * action, including a null one, matches neither branch.
 */
package com.mivorio.dev315366.app302322;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio43303SetRingtoneReceiver extends BroadcastReceiver {

    final Radio43303 radio;

    public Radio43303SetRingtoneReceiver(Radio43303 radio) {
        super();

        this.radio = radio;
    }

    /**
     * Registered in onStart for the ringtone-set and error broadcasts. Receiving either leaves the
     * activity unchanged.
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();

        // The constant on the left keeps a null action from throwing.
        if ("com.mivorio.dev315366.app302322.SetRingtoneService.RINGTONE_SET".equals(action)) {
        } else if ("com.mivorio.dev315366.app302322.SetRingtoneService.ERROR".equals(action)) {
        }
    }
}
