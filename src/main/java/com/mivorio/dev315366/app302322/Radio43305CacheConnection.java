/*
 * ServiceConnection for AudioCacheService that records the bound service and flag on the
 * Radio43305 activity and, on connect, switches the service to Radio43305_cache.dat.
 */
package com.mivorio.dev315366.app302322;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Binds this screen to AudioCacheService with its own cache file.
 */
final class Radio43305CacheConnection implements ServiceConnection {
	final Radio43305 radio;

	Radio43305CacheConnection(Radio43305 radio) {
		this.radio = radio;
	}

	@Override
	public final void onServiceConnected(ComponentName className, IBinder service) {
		radio.audioCacheService = (AudioCacheService) ((ServiceBinder) service).getService();
		radio.audioCacheBound = true;
		radio.audioCacheService.switchCache("Radio43305_cache.dat");
	}

	@Override
	public final void onServiceDisconnected(ComponentName className) {
		radio.audioCacheBound = false;
		// Disconnect clears the flag and cacheStore but keeps the audioCacheService reference.
		radio.cacheStore = null;
	}
}
