/*
 * On any broadcast it calls Radio43304.isCacheEnabled and discards the result; the intent's action
 * and extras are never read.
 */
package com.mivorio.dev315366.app302322;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio43304AudioCacheServiceReceiver extends BroadcastReceiver {
    Radio43304 radio;

    @Override
    public void onReceive(Context context, Intent intent) {
        Radio43304 activity = this.radio;
        Radio43304.isCacheEnabled();
    }
}
