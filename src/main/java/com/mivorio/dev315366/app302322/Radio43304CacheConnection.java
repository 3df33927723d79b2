/*
 * Connects the Radio43304 screen to the audio cache service. On connect it stores the service,
 * sets the bound flag and selects the screen's cache file. On disconnect it clears the flag and
 * then the cache store.
 */
package com.mivorio.dev315366.app302322;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Binds the audio cache service and points it at this screen's own cache file.
 */
final
class Radio43304CacheConnection implements ServiceConnection

{

	final Radio43304 radio;
	
	Radio43304CacheConnection
	(
		Radio43304 radio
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
		// casts throws ClassCastException.
		radio.audioCacheService = (AudioCacheService)((ServiceBinder)service).getService();
		radio.cacheServiceBound = true;
		
		// The file name is per screen class, so Radio43303 keeps a separate cache file.
		radio.audioCacheService.switchCache("Radio43304_cache.dat");
		
		Radio43304.defaultRepeatMode();
	}

	@Override
	public final void onServiceDisconnected
	(
		ComponentName name
	)
	
	{
		// Unlike the Radio43303 connection, the store is cleared through a static helper, and
		// audioCacheService keeps its last reference.
		radio.cacheServiceBound = false;
		
		// Cache states are cleared once the service is gone.
		Radio43304.clearCacheStore(radio);
		Radio43304.defaultRepeatMode();
	}

	
}
