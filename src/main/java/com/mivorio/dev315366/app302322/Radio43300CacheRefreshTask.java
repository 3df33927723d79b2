/*
 * Works on an AsyncTask worker over Radio43300's playlist, cacheService and audioService fields,
 * and writes each change back through the cache service item by item. If audioService is bound,
 * every entry gets the cached-flag check, the queued-download start and the stale-state reset, and
 * the current item then gets the player's live state. If it is not bound, only the cached flags
 * are checked. onPostExecute redraws the list on the main thread when the pass reported a change.
 */
package com.mivorio.dev315366.app302322;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

/**
 * Same cache reconciliation as the track-info load task: it clears cached flags and fixes stale
 * play states, and returns whether anything changed.
 */
final class Radio43300CacheRefreshTask extends AsyncTask {
    /**
     * The caller sets this before execute(), because nothing here assigns it. A null value throws
     * NullPointerException as soon as doInBackground runs.
     */
    Radio43300 radio;

    @Override
    protected final Object doInBackground(Object[] params) {
        boolean updated = false;

        // Without both the playlist and the cache service, the result is false and nothing is
        // changed.
        if (radio.playlist != null && radio.cacheService != null) {
            // Read once per pass, so a preference change made during the loop applies to the next
            // pass.
            boolean cacheOfflinePlaylist = CachePreferences.isCachingEnabled();
            boolean downloadQueued = CachePreferences.isAutoDownloadEnabled();

            boolean isPlayingPlaylist = false;
            AudioItem currentlyPlayingItem = null;
            // Fixed at the start, so the loop visits the items that existed when the pass began.
            int playlistLength = radio.playlist.size();

            if (radio.audioService != null) {
                // When another playlist is playing, the empty item matches nothing. Every PLAYING
                // or STREAMING entry is then treated as stale.
                isPlayingPlaylist = radio.playlist.isSamePlaylist(radio.audioService.getPlaylist());
                if (isPlayingPlaylist) {
                    currentlyPlayingItem = radio.audioService.getCurrentItem();
                } else {
                    currentlyPlayingItem = AudioItem.empty();
                }

                // Cancelling stops the loop between items. Entries already updated keep their new
                // values.
                for (int i = 0; i < playlistLength && !isCancelled(); i++) {
                    AudioItem audioItem = radio.playlist.getItem(i);

                    // Paranoid check
                    if (audioItem == null) continue;

                    String key = audioItem.getUri();
                    boolean isPlayingItem = audioItem.isSameItem(currentlyPlayingItem);

                    // If playlist has the item in cache
                    if (radio.cacheService.containsKey(key)) {
                        CacheItem cacheItem = radio.cacheService.getEntry(key);

                        if (cacheItem.isCached()) {
                            // Unpinned items lose their cached flag, and so do all items when
                            // offline caching is off.
                            if (!cacheOfflinePlaylist || !radio.isCached(key)) {
                                // The condition short-circuits, so radio.isCached is consulted
                                // only while offline caching is on.
                                radio.cacheService.setCached(key, false);
                                updated = true;
                            }
                        }

                        CacheState state = cacheItem.getState();
                        // Only cacheable, non-local queued items are taken off the queue.
                        if (downloadQueued && state == CacheState.QUEUED) {
                            if (audioItem.isDownloadable() && !audioItem.getTrackType().isLocal()) {
                                // Starting a download here does not set updated, so a pass whose
                                // only change is a started download returns false and skips the
                                // redraw. Items that are local or not downloadable stay QUEUED.
                                radio.cacheService.download(audioItem.getUri(), false, false);
                            }
                        } else if (state == CacheState.PLAYING || state == CacheState.STREAMING) {
                            // Anything but the current item of the playing playlist drops to
                            // STOPPED.
                            if (!isPlayingPlaylist || !isPlayingItem) {
                                // Example: the entry for item 2 says PLAYING while item 4 is
                                // current. Item 2 fails isPlayingItem, so it becomes STOPPED and
                                // updated turns true.
                                radio.cacheService.setStatus(key, CacheState.STOPPED);
                                updated = true;
                            }
                        }
                    }

                    // This comes after the reset, so the current item ends up with the player's
                    // live state. A stopped player leaves it as is.
                    if (isPlayingPlaylist && isPlayingItem) {
                        // This sits outside the containsKey check, so setStatus also runs for a
                        // current item that has no cache entry. While the player plays or is
                        // paused, every pass sets updated and redraws the list.
                        if (radio.audioService.isPlaying()) {
                            if (radio.audioService.isStreaming()) {
                                radio.cacheService.setStatus(key, CacheState.STREAMING);
                                updated = true;
                            } else {
                                radio.cacheService.setStatus(key, CacheState.PLAYING);
                                updated = true;
                            }
                        } else if (radio.audioService.isPaused()) {
                            radio.cacheService.setStatus(key, CacheState.PAUSED);
                            updated = true;
                        }
                    }
                }
            } else {
                // Without the audio service only the cached flags are checked
                for (int i = 0; i < playlistLength && !isCancelled(); i++) {
                    // In this branch no downloads are started and no states are changed.
                    AudioItem audioItem = radio.playlist.getItem(i);

                    if (audioItem == null) continue;

                    String key = audioItem.getUri();
                    // getEntry runs only for keys the service contains, and isCached runs only
                    // when offline caching is on.
                    if (radio.cacheService.containsKey(key) && radio.cacheService.getEntry(key).isCached()
                            && (!cacheOfflinePlaylist || !radio.isCached(key))) {
                        radio.cacheService.setCached(key, false);
                        updated = true;
                    }
                }
            }
        } else {
            if (radio.playlist != null) {
                AudioCacheService service = radio.cacheService;
            }
        }

        // Boxed, since the task's result type is Object.
        return new Boolean(updated);
    }

    @Override
    protected final void onPostExecute(Object result) {
        // doInBackground always returns a non-null Boolean, so unboxing here cannot throw.
        Boolean updated = (Boolean) result;
        // Runs on the main thread. No refresh happens after a cancel or when nothing changed.
        if (!isCancelled() && updated) {
            // Update layout
            BaseAdapter adapter = (BaseAdapter) radio.getListAdapter();
            if (adapter != null) adapter.notifyDataSetChanged();
        }
    }

    /**
     * No cleanup or redraw happens on cancel.
     */
    @Override
    protected final void onCancelled() {

    }
}
