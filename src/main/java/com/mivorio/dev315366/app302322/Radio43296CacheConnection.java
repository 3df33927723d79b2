package com.mivorio.dev315366.app302322;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Cache service connection typed for Radio43296 (CacheServiceConnection2's body). Radio43296
 * never binds it.
 */
final class Radio43296CacheConnection implements ServiceConnection {
    final Radio43296 radio;

    Radio43296CacheConnection(Radio43296 radio) {
        this.radio = radio;
    }

    @Override
    public final void onServiceConnected(ComponentName className, IBinder service) {
        this.radio.audioCacheService = (AudioCacheService) ((ServiceBinder) service).getService();
        // Each screen passes its own cache file name.
        this.radio.audioCacheService.play("Radio43296_cache.dat");
    }

    @Override
    public final void onServiceDisconnected(ComponentName className) {
        // Radio43296 keeps no cache state to clear; the audioCacheService reference is kept.
    }
}
