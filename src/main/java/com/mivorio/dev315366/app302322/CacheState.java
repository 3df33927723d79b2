/*
 * States of one cache entry, from NONE through queueing and download to playback. AudioCacheMap
 * stores them by name and restores them with valueOf, so a renamed constant fails to load from
 * saved files.
 */
package com.mivorio.dev315366.app302322;

/**
 * State of one audio cache entry. Broadcasts carry it by name().
 */
public enum CacheState {
    NONE,
    QUEUED,
    DOWNLOADING,
    DOWNLOADED,
    READY,
    CANCELLED,
    ERROR,
    STOPPED,
    PLAYING,
    STREAMING,
    PAUSED
}
