/*
 * Runs on an AsyncTask worker, reading the radio's playlist, audioCacheService and audioService
 * fields and writing each change back through the cache service one playlist item at a time. With
 * audioService bound, every entry gets the cached-flag check, the queued-download start and the
 * stale-state reset, and then the current item gets the player's live state. Without audioService,
 * only the cached-flag check runs. onPostExecute then redraws the list on the main thread, but
 * only when doInBackground reported a change.
 */
package com.mivorio.dev315366.app302322;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

/**
 * Background pass that brings the cache service's per-item flags and states in line with the
 * playlist and player. Its Boolean result says whether anything changed, so the list is redrawn
 * only when needed.
 */
final class Radio43299CacheRefreshTask extends AsyncTask {
    /**
     * Nothing in this class assigns radio, so the caller must set it before execute(). A null
     * value makes doInBackground throw NullPointerException on the worker thread.
     */
    Radio43299 radio;

    @Override
    protected final Object doInBackground(Object[] params) {
        boolean updated = false;

        // Both the playlist and the cache service are needed. If either is missing, nothing is
        // touched and false is returned.
        if (radio.playlist != null && radio.audioCacheService != null) {
            // Both preferences are read once per pass, so a change made while the loop runs takes
            // effect only on the next pass.
            boolean cacheOfflinePlaylist = CachePreferences.isCachingEnabled();
            boolean downloadQueued = CachePreferences.isAutoDownloadEnabled();

            boolean isPlayingPlaylist = false;
            AudioItem currentlyPlayingItem = null;
            // The size is read once, so the loop covers the items that were present when the pass
            // began.
            int playlistLength = radio.playlist.size();

            if (radio.audioService != null) {
                // When the service is playing a different playlist, the current item is
                // AudioItem.empty(). Then no entry matches, and every PLAYING or STREAMING entry
                // below is reset.
                isPlayingPlaylist = radio.playlist.isSamePlaylist(radio.audioService.getPlaylist());
                if (isPlayingPlaylist) {
                    currentlyPlayingItem = radio.audioService.getCurrentItem();
                } else {
                    currentlyPlayingItem = AudioItem.empty();
                }

                // isCancelled() is checked on every step, so a cancel stops partway through.
                // Changes already made stay in place.
                for (int i = 0; i < playlistLength && !isCancelled(); i++) {
                    AudioItem audioItem = radio.playlist.getItem(i);

                    // Paranoid check
                    if (audioItem == null) continue;

                    String key = audioItem.getUri();
                    boolean isPlayingItem = audioItem.isSameItem(currentlyPlayingItem);

                    // If playlist has the item in cache
                    if (radio.audioCacheService.containsKey(key)) {
                        CacheItem cacheItem = radio.audioCacheService.getEntry(key);

                        if (cacheItem.isCached()) {
                            // The cached flag is kept only when offline caching is on and its file
                            // is still there. In every other case it is cleared.
                            if (!cacheOfflinePlaylist || !radio.isCachedFileAvailable(key)) {
                                radio.audioCacheService.setCached(key, false);
                                updated = true;
                            }
                        }

                        CacheState state = cacheItem.getState();
                        // Queued downloading skips local and non-cacheable items.
                        if (downloadQueued && state == CacheState.QUEUED) {
                            // A QUEUED entry whose item is local or not downloadable stays QUEUED
                            // and does not set updated.
                            if (audioItem.isDownloadable() && !audioItem.getTrackType().isLocal()) {
                                radio.audioCacheService.download(audioItem.getUri(), false, false);
                                updated = true;
                            }
                        } else if (state == CacheState.PLAYING || state == CacheState.STREAMING) {
                            // A leftover playing or streaming state becomes STOPPED unless this is
                            // the current item of the playlist being played.
                            if (!isPlayingPlaylist || !isPlayingItem) {
                                // Example: the playlist is playing item 3, and item 5's entry
                                // still says STREAMING. Item 5 fails isPlayingItem, so it is set
                                // to STOPPED and updated becomes true.
                                radio.audioCacheService.setStatus(key, CacheState.STOPPED);
                                updated = true;
                            }
                        }
                    }

                    // This runs after the reset above, so the live player state always wins for
                    // the current item. A player that is neither playing nor paused leaves the
                    // state unchanged.
                    if (isPlayingPlaylist && isPlayingItem) {
                        // This block sits outside the containsKey check, so the current item's
                        // status is set even when the cache had no entry for its key. While the
                        // player plays or is paused, every pass therefore returns true and redraws
                        // the list.
                        if (radio.audioService.isPlaying()) {
                            if (radio.audioService.isStreaming()) {
                                radio.audioCacheService.setStatus(key, CacheState.STREAMING);
                                updated = true;
                            } else {
                                radio.audioCacheService.setStatus(key, CacheState.PLAYING);
                                updated = true;
                            }
                        } else if (radio.audioService.isPaused()) {
                            radio.audioCacheService.setStatus(key, CacheState.PAUSED);
                            updated = true;
                        }
                    }
                }
            } else {
                // Without the audio service only the cached flags are checked
                for (int i = 0; i < playlistLength && !isCancelled(); i++) {
                    // In this branch no queued downloads are started and no play states are
                    // changed.
                    AudioItem audioItem = radio.playlist.getItem(i);

                    if (audioItem == null) continue;

                    String key = audioItem.getUri();
                    // The checks short-circuit left to right, so getEntry runs only for keys the
                    // service holds, and isCachedFileAvailable runs only when offline caching is
                    // on.
                    if (radio.audioCacheService.containsKey(key) && radio.audioCacheService.getEntry(key).isCached()
                            && (!cacheOfflinePlaylist || !radio.isCachedFileAvailable(key))) {
                        radio.audioCacheService.setCached(key, false);
                        updated = true;
                    }
                }
            }
        }

        // The result is boxed because the task's result type is Object.
        return new Boolean(updated);
    }

    @Override
    protected final void onPostExecute(Object result) {
        // doInBackground always returns a non-null Boolean, so unboxing in the condition below
        // cannot throw.
        Boolean updated = (Boolean) result;
        // Runs on the main thread. A cancelled task or an unchanged cache leaves the list as it
        // is.
        if (!isCancelled() && updated) {
            // Update layout
            BaseAdapter adapter = (BaseAdapter) radio.getListAdapter();
            if (adapter != null) adapter.notifyDataSetChanged();
        }
    }

    /**
     * Nothing is done on cancel, and the list keeps its current drawing until another refresh.
     */
    @Override
    protected final void onCancelled() {

    }
}
