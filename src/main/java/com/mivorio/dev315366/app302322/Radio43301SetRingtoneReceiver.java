/*
 * Broadcast receiver tied to one Radio43301 activity. Its onReceive reads the intent's action,
 * compares it with the RINGTONE_SET and ERROR action names, and then returns.
 */
package com.mivorio.dev315366.app302322;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Registered in onStart for SetRingtoneService's RINGTONE_SET and ERROR broadcasts, and
 * unregistered in onStop; neither changes the activity.
 */
public class Radio43301SetRingtoneReceiver extends BroadcastReceiver {

	/**
	 * Set once by the constructor. The shown onReceive never reads it.
	 */
	final Radio43301 activity;


	public Radio43301SetRingtoneReceiver(Radio43301 activity) {
		super();
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if (!"com.mivorio.dev315366.app302322.SetRingtoneService.RINGTONE_SET".equals(action)) {
			"com.mivorio.dev315366.app302322.SetRingtoneService.ERROR".equals(action);
		}

	}

}
