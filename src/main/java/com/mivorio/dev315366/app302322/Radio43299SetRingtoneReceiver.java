/*
 * Receives SetRingtoneService result broadcasts for Radio43299. onReceive compares the action with
 * RINGTONE_SET and ERROR, and no outcome calls the activity or changes state.
 */
package com.mivorio.dev315366.app302322;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receive broadcasts indicating that a ringtone, notification sound or
 * alarm sound has been set, or that setting it failed.
 * 
 *
 */
public class Radio43299SetRingtoneReceiver extends BroadcastReceiver {
	/**
	 * Registered for RINGTONE_SET and ERROR in Radio43299.onStart and released in onStop. The
	 * activity reference is held but never read.
	 */
	final Radio43299	radio;

	public Radio43299SetRingtoneReceiver(Radio43299 radio) {
		this.radio = radio;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		// A null action fails both comparisons, since the string literals are the receivers of
		// equals.
		String action = intent.getAction();
		// Neither broadcast triggers any action.
		if (!"com.mivorio.dev315366.app302322.SetRingtoneService.RINGTONE_SET".equals(action)) {
			"com.mivorio.dev315366.app302322.SetRingtoneService.ERROR".equals(action);
		}
	}
}
