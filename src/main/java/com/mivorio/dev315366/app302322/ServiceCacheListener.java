/*
 * Relays cache changes to an AudioCacheService: first to the service's status broadcast, then to
 * the service's own listener when one is set.
 */
package com.mivorio.dev315366.app302322;

final class ServiceCacheListener implements CacheListener {
	final AudioCacheService service;

	ServiceCacheListener(final AudioCacheService service) {
		this.service = service;
	}

	@Override
	public final void onCacheChanged(final String id, final CacheState cacheState) {
		this.service.broadcastStatusChange(id, cacheState);
		if (this.service.listener != null) {
			this.service.listener.onCacheChanged(id, cacheState);
		}
	}
}
