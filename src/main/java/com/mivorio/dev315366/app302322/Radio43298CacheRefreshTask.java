/*
 * Runs in the background, walks the Radio43298 playlist and corrects each item's entry in the
 * audio cache service. It clears cached flags that the settings or local files no longer back,
 * starts downloads for queued entries, and sets play statuses to match the audio service.
 * doInBackground reports whether any entry changed. onPostExecute then uses that result on the
 * main thread to decide whether the list adapter redraws. The task reads the activity's playlist,
 * audioService and audioCacheService fields while it runs.
 */
package com.mivorio.dev315366.app302322;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

// Brings the cache entries of the playlist in line with the cache settings and the player state.
final class Radio43298CacheRefreshTask extends AsyncTask {
    /**
     * Must be set before execute, since doInBackground dereferences it without a null check.
     */
    Radio43298 radio;

    Radio43298CacheRefreshTask() {
    }

    /**
     * Runs off the main thread. Returns true when any cache entry changed, so onPostExecute knows
     * whether to redraw.
     */
    @Override
    protected final Object doInBackground(Object[] params) {
        boolean changed = false;
        // Without a playlist or cache service, nothing is touched and the result is false.
        if (!(this.radio.playlist == null || this.radio.audioCacheService == null)) {
            // Both settings are read once per run, so a change made while the loop is running
            // takes effect only on the next task.
            boolean cachingEnabled = CachePreferences.isCachingEnabled();
            boolean downloadQueued = CachePreferences.isAutoDownloadEnabled();
            if (this.radio.audioService != null) {
                // matchesCurrent only takes effect together with isContained, so the empty
                // placeholder's match result never changes a status.
                boolean isContained = this.radio.playlist.isSamePlaylist(this.radio.audioService.getPlaylist());
                AudioItem serviceItem = isContained ? this.radio.audioService.getCurrentItem() : AudioItem.empty();
                // The size is read once at the start, so only that many indexes are visited even
                // if the playlist changes during the run.
                int playlistSize = this.radio.playlist.size();
                // isCancelled is checked before each item, so cancelling stops the loop between
                // items. Null items are skipped.
                for (int index = 0; index < playlistSize && !isCancelled(); index++) {
                    AudioItem playlistItem = this.radio.playlist.getItem(index);
                    if (playlistItem != null) {
                        // The item's URI is the key for every cache lookup and status write below.
                        String playlistItemId = playlistItem.getUri();
                        boolean matchesCurrent = playlistItem.isSameItem(serviceItem);
                        boolean cacheContains = this.radio.audioCacheService.containsKey(playlistItemId);
                        if (cacheContains) {
                            // The entry is fetched only after containsKey has reported the key.
                            CacheItem cacheItem = this.radio.audioCacheService.getEntry(playlistItemId);
                            // With cachingEnabled off, every cached entry loses its cached flag.
                            // With it on, entries whose file isCachedLocally finds are kept.
                            if (cacheItem.isCached() && (!cachingEnabled || !this.radio.isCachedLocally(playlistItemId))) {
                                this.radio.audioCacheService.setCached(playlistItemId, false);
                                changed = true;
                            }
                            // The state comes from the same entry object fetched above, before any
                            // status write for this item.
                            CacheState cacheState = cacheItem.getState();
                            // Queued entries are downloaded only when downloadQueued is set, the
                            // item is downloadable and its source is not local.
                            if (downloadQueued && cacheState == CacheState.QUEUED) {
                                if (playlistItem.isDownloadable() && !playlistItem.getTrackType().isLocal()) {
                                    // No status is written here and changed is left as is, so
                                    // starting a download alone never causes a redraw.
                                    this.radio.audioCacheService.download(playlistItem.getUri(), false, false);
                                }
                            } else if (cacheState == CacheState.PLAYING || cacheState == CacheState.STREAMING) {
                                // A PLAYING or STREAMING entry that is not the service's current
                                // item in this playlist is reset to STOPPED.
                                if (!isContained || !matchesCurrent) {
                                    // For example, an entry still marked PLAYING from an earlier
                                    // track, while the service now plays a different item of this
                                    // playlist, is set to STOPPED here. The block below then marks
                                    // the real current item.
                                    this.radio.audioCacheService.setStatus(playlistItemId, CacheState.STOPPED);
                                    changed = true;
                                }
                            }
                        }
                        // Runs even when the cache had no entry for the item. If the service is
                        // neither playing nor paused, the status is left as is.
                        if (isContained && matchesCurrent) {
                            // This block and the STOPPED reset above never both apply to one item,
                            // since one needs the current item and the other needs a different
                            // one. changed is set on every write here even if the status was
                            // already the same, so while this playlist's item is playing or
                            // paused, each run redraws the list.
                            if (this.radio.audioService.isPlaying()) {
                                if (this.radio.audioService.isStreaming()) {
                                    this.radio.audioCacheService.setStatus(playlistItemId, CacheState.STREAMING);
                                    changed = true;
                                } else {
                                    this.radio.audioCacheService.setStatus(playlistItemId, CacheState.PLAYING);
                                    changed = true;
                                }
                            } else if (this.radio.audioService.isPaused()) {
                                this.radio.audioCacheService.setStatus(playlistItemId, CacheState.PAUSED);
                                changed = true;
                            }
                        }
                    }
                }
            } else {
                // With no audio service bound, only the cached-flag pass runs and statuses are
                // untouched.
                int size = this.radio.playlist.size();
                // Uses the same cached-flag rule as the other branch: with caching off every
                // cached entry is cleared, and with caching on only entries whose file
                // isCachedLocally no longer finds.
                for (int i = 0; i < size && !isCancelled(); i++) {
                    AudioItem item = this.radio.playlist.getItem(i);
                    if (item != null) {
                        String id = item.getUri();
                        if (this.radio.audioCacheService.containsKey(id)) {
                            CacheItem findItem = this.radio.audioCacheService.getEntry(id);
                            if (findItem.isCached() && (!cachingEnabled || !this.radio.isCachedLocally(id))) {
                                this.radio.audioCacheService.setCached(id, false);
                                changed = true;
                            }
                        }
                    }
                }
            }
        }
        // Boxed because the task is a raw AsyncTask. onPostExecute casts it back.
        return new Boolean(changed);
    }

    @Override
    protected final void onPostExecute(Object o) {
        // doInBackground returns a Boolean on every path, so this cast matches.
        Boolean result = (Boolean) o;
        // The list is redrawn only when something changed and the task was not cancelled. A
        // missing adapter is ignored.
        if (!isCancelled() && result.booleanValue()) {
            // The activity's list adapter has to extend BaseAdapter for this cast.
            BaseAdapter adapter = (BaseAdapter) this.radio.getListAdapter();
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * A cancelled task never reaches onPostExecute, so no redraw happens.
     */
    @Override
    protected final void onCancelled() {
    }
}
