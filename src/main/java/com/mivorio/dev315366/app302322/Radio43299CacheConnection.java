/*
 * Connects Radio43299 to the audio cache service. On connect it takes the service from the
 * ServiceBinder, sets cacheServiceBound and switches the service to this screen's cache file. On
 * disconnect it clears the flag and cacheStore. Both callbacks end with the static
 * Radio43299.defaultRepeatMode().
 */
package com.mivorio.dev315366.app302322;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class Radio43299CacheConnection implements ServiceConnection {
    final Radio43299 radio;

    Radio43299CacheConnection(Radio43299 radio43299) {
        this.radio = radio43299;
    }

    @Override
    public final void onServiceConnected(ComponentName className, IBinder service) {
        // The binder must be a ServiceBinder whose getService() returns an AudioCacheService, or
        // this line throws ClassCastException.
        this.radio.audioCacheService = (AudioCacheService) ((ServiceBinder) service).getService();
        // cacheServiceBound tracks the cache connection. It is set here and cleared on disconnect.
        this.radio.cacheServiceBound = true;
        // Each screen passes its own cache file name.
        this.radio.audioCacheService.switchCache("Radio43299_cache.dat");
        Radio43299.defaultRepeatMode();
    }

    @Override
    public final void onServiceDisconnected(ComponentName className) {
        this.radio.cacheServiceBound = false;
        // The cache state is cleared, but the audioCacheService reference is kept.
        this.radio.cacheStore = null;
        Radio43299.defaultRepeatMode();
    }
}
