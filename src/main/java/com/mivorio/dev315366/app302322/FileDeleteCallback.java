/*
 * Holds the service, uri and local path of one deletion, so the task's boolean result can be
 * turned into cache updates and broadcasts. A true result clears the cached flag, sets READY and
 * broadcasts the deletion; false only broadcasts an error naming the path.
 */
package com.mivorio.dev315366.app302322;

/**
 * Applies the result of a FileDeleteTask that deleted a cached file to the AudioCacheService.
 */
final class FileDeleteCallback {
    private final AudioCacheService service;
    private final String uri;
    private final String localPath;

    FileDeleteCallback(final AudioCacheService service, final String uri, final String localPath) {
        this.service = service;
        this.uri = uri;
        this.localPath = localPath;
    }

    /**
     * A removed file leaves its entry not cached and READY, as deleteItem does when the file is
     * already gone.
     */
    void onFileDeleted(final boolean removed) {
        if (removed) {
            service.setCached(uri, false);
            service.setStatus(uri, CacheState.READY);
            service.broadcastDeleted(uri, localPath);
        } else {
            // For the path /x/y.mp3 the message reads "Could not delete /x/y.mp3", and the entry
            // is left unchanged.
            service.broadcastErrorMessage(localPath, "Could not delete " + localPath);
        }
    }
}
