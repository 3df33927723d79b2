/*
 * Service connection for the cache service. On connect it stores the service, raises
 * cacheServiceBound and switches the service to the Radio43302_cache.dat file. On disconnect it
 * lowers the flag and stops cache tracking through a static helper on Radio43302.
 */
package com.mivorio.dev315366.app302322;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class Radio43302CacheConnection implements ServiceConnection {
    final Radio43302 radio;

    Radio43302CacheConnection(Radio43302 radio) {
        this.radio = radio;
    }

    @Override
    public final void onServiceConnected(ComponentName className, IBinder service) {
        // The binder must hand back an AudioCacheService, or the cast throws.
        this.radio.cacheService = (AudioCacheService) ((ServiceBinder) service).getService();
        this.radio.cacheServiceBound = true;
        // cacheServiceBound is set before playback starts with this screen's cache file name.
        this.radio.cacheService.switchCache("Radio43302_cache.dat");
        Radio43302.defaultRepeatMode();
    }

    @Override
    public final void onServiceDisconnected(ComponentName className) {
        // On disconnect, the flag is cleared and cache tracking stops.
        this.radio.cacheServiceBound = false;
        // The cacheService reference is kept after a disconnect. Only the flag and the tracking
        // change.
        Radio43302.stopCacheTracking(this.radio);
        Radio43302.defaultRepeatMode();
    }
}
