/*
 * Receiver for SetRingtoneService results on behalf of Radio43305, holding the activity passed to
 * its constructor.
 */
package com.mivorio.dev315366.app302322;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Compares the action with the set and error actions, but changes no state for either.
 */
public class Radio43305SetRingtoneReceiver extends BroadcastReceiver {
		final Radio43305 activity;
		public Radio43305SetRingtoneReceiver(Radio43305 radio) {
			activity = radio;
		}
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			// The error comparison runs only for actions other than the set action, and its result
			// is discarded, so every action ends with no effect.
			if (!"com.mivorio.dev315366.app302322.SetRingtoneService.RINGTONE_SET".equals(action)) {
				"com.mivorio.dev315366.app302322.SetRingtoneService.ERROR".equals(action);
			}
		}
	}
