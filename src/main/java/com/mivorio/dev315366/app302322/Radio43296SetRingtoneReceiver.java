/*
 * Listens for the ringtone service's RINGTONE_SET and ERROR broadcasts for the Radio43296 passed
 * to its constructor. No action, matched or not, changes the activity.
 */
package com.mivorio.dev315366.app302322;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio43296SetRingtoneReceiver extends BroadcastReceiver {
		final Radio43296 activity;

		public Radio43296SetRingtoneReceiver(Radio43296 activity) {
			this.activity = activity;
		}

		@Override
		public void onReceive(Context context, Intent intent) {
			String intentAction = intent.getAction();
			// Both branches are empty, so a ringtone result or error gives no feedback in this
			// activity.
			if ("com.mivorio.dev315366.app302322.SetRingtoneService.RINGTONE_SET".equals(intentAction)) {
			} else if ("com.mivorio.dev315366.app302322.SetRingtoneService.ERROR".equals(intentAction)) {
			}
		}
	}
