/*
 * Receives cache-service broadcasts for Radio43297; onReceive only copies the radio field into a
 * local and changes nothing.
 */
package com.mivorio.dev315366.app302322;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

// service receiver
public class Radio43297AudioCacheServiceReceiver extends BroadcastReceiver {
		Radio43297 radio;

		@Override
		public void onReceive(Context context, Intent intent) {
			Radio43297 activity = radio;
		}

	}
