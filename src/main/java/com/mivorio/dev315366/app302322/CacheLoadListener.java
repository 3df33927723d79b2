/*
 * Builds one ServiceCacheListener for the service held by an AudioCacheLoaderReceiver, and passes
 * every cache change (id and state) straight to it.
 */
package com.mivorio.dev315366.app302322;

/**
 * Listener of a cache map that AudioCacheLoader brought back; it hands each change to a
 * ServiceCacheListener of the receiver's service.
 */
final class CacheLoadListener implements CacheListener {
    private final ServiceCacheListener serviceListener;

    CacheLoadListener(final AudioCacheService.AudioCacheLoaderReceiver receiver) {
        // The receiver's service is read once, at construction.
        this.serviceListener = new ServiceCacheListener(receiver.service);
    }

    @Override
    public final void onCacheChanged(final String id, final CacheState cacheState) {
        this.serviceListener.onCacheChanged(id, cacheState);
    }
}
