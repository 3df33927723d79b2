package com.mivorio.dev315366.app302322;

/**
 * Listener of a cache map that AudioCacheLoader brought back; it acts like ServiceCacheListener.
 */
final class CacheLoadListener implements CacheListener {
    final AudioCacheService.AudioCacheLoaderReceiver receiver;

    CacheLoadListener(final AudioCacheService.AudioCacheLoaderReceiver receiver) {
        this.receiver = receiver;
    }

    @Override
    public final void onCacheChanged(final String id, final CacheState cacheState) {
        this.receiver.service.broadcastStatusChange(id, cacheState);
        if (this.receiver.service.listener != null) {
            this.receiver.service.listener.onCacheChanged(id, cacheState);
        }
    }
}
