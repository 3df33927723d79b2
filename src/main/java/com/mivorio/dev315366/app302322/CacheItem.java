/*
 * Fields that AudioCacheMap reads and writes directly within the package. The empty-string
 * defaults keep localPath and title non-null for write's writeUTF.
 */
package com.mivorio.dev315366.app302322;

/**
 * One entry of an AudioCacheMap: where the file is kept, whether it is cached, and its state.
 */
public class CacheItem {
    String localPath = "";
    String title = "";
    boolean cached;
    CacheState state = CacheState.NONE;
    int position;
    int progress;

    /**
     * A neutral item, not cached and in state NONE, for keys the cache does not hold.
     */
    static CacheItem empty() {
        return new CacheItem();
    }

    public boolean isCached() {
        return cached;
    }

    public CacheState getState() {
        return state;
    }
}
