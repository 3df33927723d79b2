/*
 * Both switches return false, so any caller that branches on them always takes the disabled path.
 */
package com.mivorio.dev315366.app302322;

/**
 * Cache policies read by the cache refresh tasks. Both are off, as the screens' own
 * isCachingEnabled answers.
 */
final class CachePreferences {
    /**
     * Whether an entry keeps its cached flag while its file is still there.
     */
    static boolean isCachingEnabled() {
        return false;
    }

    /**
     * Whether QUEUED entries are downloaded.
     */
    static boolean isAutoDownloadEnabled() {
        return false;
    }
}
