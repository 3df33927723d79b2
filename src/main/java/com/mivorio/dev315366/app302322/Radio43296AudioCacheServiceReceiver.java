/*
 * A receiver that holds a Radio43296 field but does no work, so registering it has no visible
 * effect.
 */
package com.mivorio.dev315366.app302322;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * onReceive is empty, so any broadcast delivered here is ignored.
 */
public class Radio43296AudioCacheServiceReceiver extends BroadcastReceiver {
		Radio43296 activity;

		@Override
		public void onReceive(Context context, Intent intent) {
		}
	}
