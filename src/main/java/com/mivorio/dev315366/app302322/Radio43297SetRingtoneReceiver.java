/*
 * Receiver for the ringtone service's result broadcasts on behalf of Radio43297.
 */
package com.mivorio.dev315366.app302322;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Registered in onStart for the ringtone-set and ringtone-error actions and unregistered in
 * onStop.
 */
public class Radio43297SetRingtoneReceiver extends BroadcastReceiver {
		final Radio43297 radio;
		
		public Radio43297SetRingtoneReceiver(Radio43297 activity) {
			this.radio = activity;
		}

		@Override
		public void onReceive(Context context, Intent intent) {
			final String action = intent.getAction();
			// Both recognized actions have empty branches, so receiving either one, or any other
			// action, changes nothing.
			if ("com.mivorio.dev315366.app302322.SetRingtoneService.RINGTONE_SET".equals(action)) {
			} else if ("com.mivorio.dev315366.app302322.SetRingtoneService.ERROR".equals(action)) {
			}
		}
		
		
	}
