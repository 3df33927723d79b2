/*
 * Binds Radio43296 to the cache service. On connect it unwraps the ServiceBinder, stores the
 * service on the activity and points it at this screen's cache file before any lookup uses it.
 */
package com.mivorio.dev315366.app302322;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Hands Radio43296 the AudioCacheService, started with the screen's own cache file.
 */
final class Radio43296CacheConnection implements ServiceConnection {
    final Radio43296 radio;

    Radio43296CacheConnection(Radio43296 radio) {
        this.radio = radio;
    }

    @Override
    public final void onServiceConnected(ComponentName className, IBinder service) {
        // The binder must be a ServiceBinder wrapping an AudioCacheService, or the casts throw
        // ClassCastException.
        this.radio.audioCacheService = (AudioCacheService) ((ServiceBinder) service).getService();
        // Each screen passes its own cache file name.
        this.radio.audioCacheService.switchCache("Radio43296_cache.dat");
    }

    @Override
    public final void onServiceDisconnected(ComponentName className) {
        // Radio43296 keeps no cache state to clear; the audioCacheService reference is kept.
    }
}
