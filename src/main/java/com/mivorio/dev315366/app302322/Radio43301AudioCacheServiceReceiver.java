/*
 * Broadcast receiver tied to one Radio43301 through its activity field; onReceive reads that field
 * and changes nothing.
 */
package com.mivorio.dev315366.app302322;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receiver tied to one Radio43301; onReceive changes nothing.
 */
public class Radio43301AudioCacheServiceReceiver extends BroadcastReceiver {

	/**
	 * Not final, and the class has only the default constructor, so the field is assigned after
	 * construction.
	 */
	Radio43301 activity;


	@Override
	public void onReceive(Context context, Intent intent) {
		Radio43301 tmpActivity = activity;
	}

}
