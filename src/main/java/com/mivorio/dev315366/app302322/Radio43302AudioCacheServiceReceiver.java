/*
 * Broadcast receiver for Radio43302. It has no constructor, and its activity field is
 * package-visible and not final, so other classes in the package assign it directly.
 */
package com.mivorio.dev315366.app302322;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Holds an activity reference. onReceive takes no action on any broadcast.
 */
public class Radio43302AudioCacheServiceReceiver extends BroadcastReceiver{
   Radio43302 activity;

   @Override
   public void onReceive(Context context, Intent intent) {
   }
}
