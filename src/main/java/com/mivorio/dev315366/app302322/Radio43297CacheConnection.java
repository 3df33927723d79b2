/*
 * Binding callbacks for the audio cache service. On connect they store the service in Radio43297,
 * mark it bound and point it at this activity's cache file; on disconnect they drop the bound flag
 * and cacheStore.
 */
package com.mivorio.dev315366.app302322;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class Radio43297CacheConnection implements ServiceConnection {
   final Radio43297 radio;

   Radio43297CacheConnection(Radio43297 radio) {
      this.radio = radio;
   }

   public final void onServiceConnected(ComponentName className, IBinder service) {
      // The binder must be a ServiceBinder that returns an AudioCacheService, otherwise one of the
      // casts throws ClassCastException.
      this.radio.audioCacheService = (AudioCacheService)((ServiceBinder)service).getService();
      this.radio.cacheServiceBound = true;
      // Each activity passes its own file name, so Radio43297 and Radio43298 keep separate cache
      // files.
      this.radio.audioCacheService.switchCache("Radio43297_cache.dat");
   }

   public final void onServiceDisconnected(ComponentName className) {
      // The audioCacheService reference is kept; only the bound flag changes.
      this.radio.cacheServiceBound = false;
      this.radio.cacheStore = null;
   }
}
