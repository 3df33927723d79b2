/*
 * Receiver tied to the audio cache service for Radio43305; this class never assigns its activity
 * field.
 */
package com.mivorio.dev315366.app302322;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * onReceive returns without acting on any intent.
 */
public class Radio43305AudioCacheServiceReceiver extends BroadcastReceiver {
		Radio43305 activity;
		@Override
		public void onReceive(Context context, Intent intent) {
		}
	}
