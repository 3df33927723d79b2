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
        ServiceBinder binder = (ServiceBinder) service;
        radio.audioCacheService = (AudioCacheService) binder.getService();
        radio.serviceStarted = true;

        // Each screen passes its own cache file name to play().
        radio.audioCacheService.play("Radio43300_cache.dat");
        Radio43300.getPlaylistKey();
    }

    @Override
    public final void onServiceDisconnected(ComponentName className) {
        // On disconnect, the started flag is cleared and then the screen's cache state.
        radio.serviceStarted = false;
        Radio43300.clearCacheState(radio);
        Radio43300.getPlaylistKey();
    }
}
