/*
 * Tracks the binding to the audio cache service: on connect it stores the service, sets the bound
 * flag and switches the cache to this screen's file; on disconnect it clears the flag and drops
 * the cache store.
 */
package com.mivorio.dev315366.app302322;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class Radio43300CacheConnection implements ServiceConnection {
    final Radio43300 radio;

    Radio43300CacheConnection(Radio43300 radio) {
        this.radio = radio;
    }

    @Override
    public final void onServiceConnected(ComponentName className, IBinder service) {
        // Any IBinder other than a ServiceBinder throws ClassCastException here.
        ServiceBinder binder = (ServiceBinder) service;
        radio.cacheService = (AudioCacheService) binder.getService();
        radio.cacheServiceBound = true;

        // Each screen passes its own cache file name to switchCache().
        radio.cacheService.switchCache("Radio43300_cache.dat");
        Radio43300.defaultRepeatMode();
    }

    @Override
    public final void onServiceDisconnected(ComponentName className) {
        radio.cacheServiceBound = false;
        radio.cacheStore = null;
        Radio43300.defaultRepeatMode();
    }
}
