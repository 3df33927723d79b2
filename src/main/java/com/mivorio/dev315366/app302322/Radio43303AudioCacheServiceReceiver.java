/*
 * Broadcast receiver holding a Radio43303 reference. With no constructor, other classes in the
 * package assign that field directly. onReceive reads neither the intent nor the field.
 */
package com.mivorio.dev315366.app302322;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio43303AudioCacheServiceReceiver extends BroadcastReceiver {

    Radio43303 radio;

    @Override
    public void onReceive(Context context, Intent intent) {
        // Its only work on receipt is the static Radio43303.isCachingEnabled() check.
        Radio43303.isCachingEnabled();
    }
}
