/*
 * Receiver for Radio43299 audio cache broadcasts. Every broadcast returns at once from an empty
 * onReceive.
 */
package com.mivorio.dev315366.app302322;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receiver for audio cache broadcasts; it takes no action.
 * 
 *
 */
public class Radio43299AudioCacheServiceReceiver extends BroadcastReceiver {
	/**
	 * Never assigned in this class. onReceive ignores every broadcast.
	 */
	Radio43299	radio;

	@Override
	public void onReceive(Context context, Intent intent) {
	}
}
