/*
 * Broadcast receiver for the audio cache service in Radio43298; onReceive ignores every intent.
 */
package com.mivorio.dev315366.app302322;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receiver for cache broadcasts; it holds a reference to the activity.
 */
public class Radio43298AudioCacheServiceReceiver extends BroadcastReceiver {
	Radio43298 radio;

	@Override
	public void onReceive(Context context, Intent intent) {
		// Cache broadcasts need no handling in this activity.
	}
}
