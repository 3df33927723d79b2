/*
 * Connects the Radio43303 screen to the audio cache service. On connect it stores the service,
 * sets the bound flag and selects the screen's cache file. On disconnect it clears the flag and
 * the cache store.
 */
package com.mivorio.dev315366.app302322;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Binds the audio cache service and points it at this screen's own cache file.
 */
final
class Radio43303CacheConnection implements ServiceConnection

{

	final Radio43303 radio;
	
	Radio43303CacheConnection
	(
		Radio43303 radio
	)

	{
		this.radio = radio;
	}

	@Override
	public final void onServiceConnected
	(
		ComponentName name,
		IBinder service
	)
	
	{
		
		// The binder must be a ServiceBinder whose service is an AudioCacheService, or one of the
		// two casts throws ClassCastException.
		radio.audioCacheService = (AudioCacheService)((ServiceBinder)service).getService();
		radio.cacheServiceBound = true;
		
		// The file name is per screen class, so Radio43304 keeps a separate cache file.
		radio.audioCacheService.switchCache("Radio43303_cache.dat");
		
		Radio43303.defaultRepeatMode();
	}

	@Override
	public final void onServiceDisconnected
	(
		ComponentName name
	)
	
	{
		// audioCacheService keeps its last reference here; only the bound flag and cacheStore are
		// reset.
		radio.cacheServiceBound = false;
		
		// Cache states are cleared once the service is gone.
		radio.cacheStore = null;
		Radio43303.defaultRepeatMode();
	}

	
}
