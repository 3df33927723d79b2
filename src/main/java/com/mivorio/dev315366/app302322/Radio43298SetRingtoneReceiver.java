/*
 * Receives the ringtone service's result broadcasts for Radio43298 and keeps the owning activity
 * given at construction.
 */
package com.mivorio.dev315366.app302322;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio43298SetRingtoneReceiver extends BroadcastReceiver {
	/** The owner */
	final Radio43298 radio;

	public Radio43298SetRingtoneReceiver(Radio43298 radio) {
		this.radio = radio;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		// Both ringtone broadcasts arrive here, and neither changes anything in the activity.
		final String action = intent.getAction();
		if (!"com.mivorio.dev315366.app302322.SetRingtoneService.RINGTONE_SET".equals(action)) {
			"com.mivorio.dev315366.app302322.SetRingtoneService.ERROR".equals(action);
		}
	}
}
