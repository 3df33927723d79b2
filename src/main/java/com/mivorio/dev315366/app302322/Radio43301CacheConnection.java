package com.mivorio.dev315366.app302322;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class Radio43301CacheConnection implements ServiceConnection {
    final Radio43301 radio;

    Radio43301CacheConnection(Radio43301 radio) {
        this.radio = radio;
    }

    /**
     * Each screen passes its own file name to switchCache().
     */
    @Override
    public final void onServiceConnected(ComponentName className, IBinder service) {
        ServiceBinder binder = (ServiceBinder) service;
        radio.audioCacheService = (AudioCacheService) binder.getService();
        radio.cacheServiceBound = true;

        radio.audioCacheService.switchCache("Radio43301_cache.dat");
    }

    @Override
    public final void onServiceDisconnected(ComponentName className) {
        // Disconnecting clears the bound flag, then the screen's cache state.
        radio.cacheServiceBound = false;
        radio.cacheStore = null;
    }
}
